/*
 * Wraps one JDBC connection described by a DBMS configuration entry. connect loads the configured
 * driver class, builds a URL for the dbms type and opens the connection through DriverManager;
 * open calls it only when isClosed reports no live connection. Queries and updates share one
 * lazily created Statement, and getDataItem reads through it, so a new query closes the result set
 * of the previous one. checkSchema reads an XML schema description and, for the entry matching
 * this dbms type, has checkTable confirm through database metadata that each listed column exists
 * with a readable type. Transaction and metadata calls need a successful connect first.
 */
package com.elneto.ptdb.database.jdbc.connectors;

import com.elneto.ptdb.PTDBOutput;
import com.elneto.ptdb.database.configure.DBMS;
import com.elneto.ptdb.database.jdbc.loaders.DatabaseSchema;
import com.elneto.ptdb.database.jdbc.loaders.DatabaseSchemata;
import com.elneto.ptdb.database.jdbc.loaders.Table;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Jdbc Connector class
 */
public class DBConnector implements DB {

    /**
     * Created by whichever of executeQuery, execute or executeUpdate runs first after a connect,
     * and reused by all three until connect opens a new connection and drops it; the creator
     * decides the result set type, which is scrollable only when executeQuery created it.
     */
    private Statement statement = null;
    /**
     * Null until the first successful connect; a failed reconnect leaves the previous, closed
     * connection here.
     */
    private Connection mConnection = null;
    /**
     * Read afresh on every connect, so changes to the bean take effect at the next reconnect.
     */
    private DBMS mDBMS = null;

    /**
     * Forwards every Driver method unchanged to the wrapped driver.
     */
    public static class DriverShim implements Driver {

        private Driver driver;

        DriverShim(Driver d) {
            this.driver = d;
        }

        public boolean acceptsURL(String u) throws SQLException {
            return this.driver.acceptsURL(u);
        }

        public Connection connect(String u, java.util.Properties p) throws SQLException {
            return this.driver.connect(u, p);
        }

        public int getMajorVersion() {
            return this.driver.getMajorVersion();
        }

        public int getMinorVersion() {
            return this.driver.getMinorVersion();
        }

        public Logger getParentLogger() throws SQLFeatureNotSupportedException {
            return driver.getParentLogger();
        }

        public DriverPropertyInfo[] getPropertyInfo(String u, java.util.Properties p) throws SQLException {
            return this.driver.getPropertyInfo(u, p);
        }

        public boolean jdbcCompliant() {
            return this.driver.jdbcCompliant();
        }
    }

    /**
     * Opens nothing; the bean must be non-null before connect, which dereferences it without a
     * check.
     */
    public DBConnector(DBMS dbms) {
        mDBMS = dbms;
    }

    /**
     * open a database connection
     *
     * @return true if a connection to the database could be established
     */
    public boolean open() {
        boolean rVal = false;

        // A live connection is kept as is, so repeated open calls neither reconnect nor reset the
        // shared statement.
        if (isClosed()) {
            rVal = connect();
        } else {
            rVal = true;
        }
        return rVal;
    }

    /**
     * close a database connection, do nothing if already closed
     *
     */
    public void close() {
        try {
            // Closing a connection never made, or already closed, does nothing.
            if (mConnection == null || mConnection.isClosed()) {
                return;
            } else {
                mConnection.close();
            }
        } catch (SQLException ex) {
            // Failures are printed, not thrown, so callers can't tell whether the close succeeded.
            ex.printStackTrace();
        }
    }

    /**
     * check if database is closed
     *
     */
    public boolean isClosed() {
        if (mConnection == null) {
            return true;
        }
        try {
            return mConnection.isClosed();
        } catch (SQLException ex) {
            ex.printStackTrace();
            // A failing status check is also reported as closed, which makes open try a fresh
            // connection.
            return true;
        }
    }

    @Override
    public void setAutoCommit(boolean auto) throws SQLException {
        // This, commit and rollback dereference the connection without a check, so they require a
        // prior successful connect.
        mConnection.setAutoCommit(auto);
    }

    @Override
    public void commit() throws SQLException {
        mConnection.commit();
    }

    @Override
    public void rollback() throws SQLException {
        mConnection.rollback();
    }

    /**
     * Basically a connect and open
     *
     */
    public boolean connect() {
        // Returns false, with the cause printed, for an unknown dbms type, a missing driver class
        // or a refused connection; none of these is thrown.
        boolean rVal = false;
        String connectionString = null;
        try {
            // A new connection is built when there is none or it has been closed; the shared
            // statement of a closed one is dropped with it.
            if (isClosed()) {
                statement = null;
                Properties connectionProperties = new Properties();
                // Username and password must be non-null: Properties is a Hashtable, which rejects
                // null values, and that exception isn't caught here.
                connectionProperties.put("user", mDBMS.getDatabaseUsername());
                connectionProperties.put("password", mDBMS.getDatabasePassword());

                String dbmsType = mDBMS.getDbmsType();
                String hostname = mDBMS.getDatabaseHostname();
                String port = mDBMS.getDatabasePort();
                String dbName = mDBMS.getDatabaseName();

                // Load JDBC driver
                Class.forName(mDBMS.getJdbcDriver());

                boolean error = false;

                if (dbmsType.equals("postgresql") || dbmsType.equals("mysql")) {
                    connectionString = "jdbc:" + dbmsType + "://" + hostname + ":" + port + "/" + dbName;
                } else if (dbmsType.equals("derby")) {
                    // Derby takes no host or port: ptdb gives jdbc:derby:ptdb;create=true.
                    connectionString = "jdbc:" + dbmsType + ":" + dbName + ";create=true";
                } else if (dbmsType.equals("h2")) {
                    // ptdb is appended after the platform file separator, e.g.
                    // jdbc:h2:ptdb/ptdb;CREATE=TRUE;AUTO_SERVER=TRUE where the separator is a
                    // slash.
                    connectionString = "jdbc:" + dbmsType + ":" + dbName + File.separator + "ptdb;CREATE=TRUE;AUTO_SERVER=TRUE";
                } else {
                    PTDBOutput.println(PTDBOutput.Pipe.ERR, this.getClass().getName() + ": error: invalid dbms type: " + dbmsType);
                    error = true;
                }

                if (!error) {
                    // mConnection changes only when this call succeeds.
                    mConnection = DriverManager.getConnection(connectionString, connectionProperties);
                    PTDBOutput.println(PTDBOutput.Pipe.OUT, this.getClass().getName() + ": connected to database");
                    rVal = true;
                }
            } else {
                PTDBOutput.println(PTDBOutput.Pipe.OUT, this.getClass().getName() + ": already connected to database");
                rVal = true;
            }
        } catch (SQLException ex) {
            PTDBOutput.println(PTDBOutput.Pipe.ERR, this.getClass().getName() + ": error: cannot connect to server");
            // The URL is always set by this point, since only getConnection can throw SQLException
            // in this block.
            PTDBOutput.println(PTDBOutput.Pipe.ERR, this.getClass().getName() + ": error: connection string: " + connectionString);
            PTDBOutput.println(PTDBOutput.Pipe.ERR, this.getClass().getName() + ": error: exception message: " + ex.getMessage());
        } catch (ClassNotFoundException ex) {
            PTDBOutput.println(PTDBOutput.Pipe.ERR, this.getClass().getName() + ": error: exception message: " + ex.getMessage());
        }

        return rVal;
    }

    /**
     * Return a result set for the input query
     *
     * @param query the SQL query
     */
    public ResultSet executeQuery(String query) throws SQLException {

        // Only a connection that was never made is checked here; in that case this prints the
        // query and returns null rather than throwing.
        if (statement == null) {
            if (mConnection == null) {
                PTDBOutput.println(PTDBOutput.Pipe.ERR, this.getClass().getName() + ": error: database is closed for query: " + query);
                return null;
            }
            // Scroll-insensitive and read-only, so callers can move freely through the returned
            // rows; running another statement through the shared statement closes this result set.
            statement = mConnection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        }
        return statement.executeQuery(query.trim());
    }

    /**
     * Executing a SQL query
     *
     * @param query the SQL query
     */
    public boolean execute(String query) throws SQLException {

        if (statement == null) {
            if (mConnection == null) {
                PTDBOutput.println(PTDBOutput.Pipe.ERR, this.getClass().getName() + ": error: database is closed for query: " + query);
                // false here is the same value as a statement whose first result is an update
                // count.
                return false;
            }
            statement = mConnection.createStatement();
        }
        return statement.execute(query.trim());
    }

    /**
     * Executing a SQL update
     *
     * @param sql the SQL update statement
     */
    public int executeUpdate(String sql) throws SQLException {

        if (statement == null) {
            if (mConnection == null) {
                PTDBOutput.println(PTDBOutput.Pipe.ERR, this.getClass().getName() + ": error: database is closed for update: " + sql);
                // 0 here looks the same as an update that touched no rows.
                return 0;
            }
            statement = mConnection.createStatement();
        }
        return statement.executeUpdate(sql.trim());
    }

    /**
     * Return connection to database
     *
     */
    public Connection getConnection() {
        return mConnection;
    }

    /**
     * return a data item in query string
     *
     * @param query the SQL query
     */
    public String getDataItem(String query) throws SQLException {
        // debug
        PTDBOutput.println(PTDBOutput.Pipe.OUT, query.toString());

        ResultSet resultSet = executeQuery(query);

        // Only the first column of the first row is read, and no row or no connection yields
        // null. This uses the shared statement, so it closes any result set a caller still holds.
        if (resultSet == null) {
            return null;
        }
        if (!resultSet.next()) {
            resultSet.close();
            return null;
        }

        // An SQL NULL in that cell also returns null, so it can't be told apart from an empty
        // result.
        String result = resultSet.getString(1);
        resultSet.close();
        return result;
    }

    /**
     * return meta information
     *
     * @return DBMS meta data
     */
    public DatabaseMetaData getMetaData() throws SQLException {
        // Requires a prior successful connect; checkSchema calls it once per table.
        return mConnection.getMetaData();
    }

    /**
     * return database server type
     *
     * @return DBMS type
     */
    public String getDBMSType() {

        // Null only when the constructor got no bean; checkTable calls compareTo on this result,
        // so it needs a non-null type.
        String rVal = null;

        if (mDBMS != null) {
            rVal = mDBMS.getDbmsType();
        }

        return rVal;
    }

    /**
     * return schema prefix
     *
     * @return schema prefix
     */
    public String getSchemaPrefix() {

        String rVal = null;

        if (mDBMS != null) {
            rVal = mDBMS.getDatabaseSchemaPrefix();
        }

        return rVal;
    }

    /**
     * return table prefix
     *
     * @return table prefix
     */
    public String getTablePrefix() {

        String rVal = null;

        if (mDBMS != null) {
            rVal = mDBMS.getDatabaseTablePrefix();
        }

        return rVal;
    }

    /**
     * get prepared statement
     *
     * @return PreparedStatement Prepared Statement from the connection
     */
    public PreparedStatement prepareStatement(String statement) throws SQLException {
        // The parameter hides the shared statement field; the prepared statement comes straight
        // from the connection and leaves the shared one untouched.
        return getConnection().prepareStatement(statement);
    }

    /**
     * Thirteen JDBC types count as readable; others such as CHAR, BIGINT, DATE or BOOLEAN return
     * false, so checkTable treats columns of those types as missing.
     */
    public static boolean isReadableType(int type) {
        if (type == Types.VARCHAR || type == Types.CLOB
                || type == Types.INTEGER || type == Types.DECIMAL
                || type == Types.DOUBLE || type == Types.FLOAT
                || type == Types.LONGVARCHAR || type == Types.TIME
                || type == Types.TIMESTAMP || type == Types.BINARY
                || type == Types.VARBINARY || type == Types.LONGVARBINARY
                || type == Types.BLOB) {
            return true;
        }
        return false;
    }

    /**
     * The readable set minus TIME and TIMESTAMP.
     */
    public static boolean isWritableType(int type) {
        if (type == Types.VARCHAR || type == Types.CLOB
                || type == Types.INTEGER || type == Types.DECIMAL
                || type == Types.DOUBLE || type == Types.FLOAT
                || type == Types.LONGVARCHAR || type == Types.BINARY
                || type == Types.VARBINARY || type == Types.LONGVARBINARY
                || type == Types.BLOB) {
            return true;
        }
        return false;
    }

    /**
     * Only INTEGER; SMALLINT and BIGINT return false.
     */
    public static boolean isIntegerType(int type) {
        if (type == Types.INTEGER) {
            return true;
        }
        return false;
    }

    /**
     * DECIMAL, DOUBLE and FLOAT only; REAL and NUMERIC return false.
     */
    public static boolean isFloatingPointType(int type) {
        if (type == Types.DECIMAL) {
            return true;
        }
        if (type == Types.DOUBLE) {
            return true;
        }
        if (type == Types.FLOAT) {
            return true;
        }
        return false;
    }

    /**
     * Returns 0 when every requested column shows up in the table's metadata with a readable type;
     * otherwise prints the first missing one and returns -1. With an empty columns array it
     * returns 0 whatever the metadata holds.
     */
    public int checkTable(DatabaseMetaData dbMeta, String tableName, String[] columns) throws SQLException {
        // Entry i is set once any reported column matches columns[i]; duplicates in columns are
        // each marked by the same match.
        boolean[] checks = new boolean[columns.length];
        ResultSet resultSet = null;

        // Oracle, Derby, DB2 and H2 store unquoted identifiers in upper case, so the table name is
        // upper-cased for them. getColumns takes a pattern, so "_" and "%" in tableName act as
        // wildcards.
        if (getDBMSType().compareTo("oracle") != 0
                && getDBMSType().compareTo("derby") != 0
                && getDBMSType().compareTo("db2") != 0
                && getDBMSType().compareTo("h2") != 0) {
            // For e.g. postgres
            resultSet = dbMeta.getColumns(null, null, tableName, "%");
        } else {
            resultSet = dbMeta.getColumns(null, null, tableName.toUpperCase(), "%");
        }

        // Catalog and schema are null, so same-named tables in any schema add their columns to the
        // check.
        while (resultSet.next()) {
            int ctype = resultSet.getInt("DATA_TYPE");
            String cname = resultSet.getString("COLUMN_NAME");
            resultSet.getString("TYPE_NAME");

            // A column whose type is outside isReadableType is skipped, as if the table lacked it.
            if (isReadableType(ctype)) {
                for (int i = 0; i < columns.length; i++) {
                    // Names compare case-insensitively, e.g. requested id matches reported ID.
                    if (columns[i].toUpperCase().compareTo(cname.toUpperCase()) == 0) {
                        checks[i] = true;
                    }
                }
            }
        }
        resultSet.close();

        for (int i = 0; i < columns.length; i++) {
            if (checks[i] == false) {
                PTDBOutput.println(PTDBOutput.Pipe.OUT, "Couldn't find column \"" + columns[i] + "\" in table \"" + tableName + "\"");
                // Stops at the first missing column, so later ones go unreported.
                return -1;
            }
        }

        return 0; // no errors
    }

    /**
     * Checks every table of the schema file's entry for this DBMS type with checkTable. Returns
     * -1 at the first table that fails, or when the file can't be read or has no such entry.
     */
    @Override
    public int checkSchema(String schemaFile) throws SQLException {
        // A matching entry with no tables still yields 0.
        int rVal = -1;
        try {
            // The unmarshaller maps the file onto the classes of the loaders package, with
            // DatabaseSchemata as the root.
            JAXBContext jaxbContext = JAXBContext.newInstance("com.elneto.ptdb.database.jdbc.loaders");
            DatabaseSchemata databaseSchemata = (DatabaseSchemata) jaxbContext.createUnmarshaller().unmarshal(new File(schemaFile));
            for (DatabaseSchema databaseSchema : databaseSchemata.getDatabaseSchema()) {
                // Only the first entry whose dbms text equals getDBMSType exactly is checked; the
                // break below skips any later entries for the same type.
                if (databaseSchema.getDbms().equals(getDBMSType())) {
                    rVal = 0;
                    for (Table table : databaseSchema.getTable()) {
                        List<String> column = table.getColumn();
                        // E.g. an entry of "  id INTEGER NOT NULL" yields the column name id.
                        String[] columns = new String[column.size()];
                        for (int i = 0; i < columns.length; i++) {
                            // a column's name is the first word of its entry
                            columns[i] = column.get(i).trim().split("\\s+")[0];
                        }
                        // E.g. prefix iqb and table users are looked up as iqb_users.
                        if (checkTable(getMetaData(), getTablePrefix() + "_" + table.getName(), columns) != 0) {
                            return -1;
                        }
                    }
                    break;
                }
            }
        } catch (JAXBException ex) {
            // Only JAXB failures are caught and printed; SQLExceptions from the metadata lookups
            // propagate to the caller.
            PTDBOutput.println(PTDBOutput.Pipe.ERR, this.getClass().getName() + ": error: cannot read schema file: " + schemaFile);
        }
        return rVal;
    }
}
