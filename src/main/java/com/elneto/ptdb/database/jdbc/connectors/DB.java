package com.elneto.ptdb.database.jdbc.connectors;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This is the access contract for one database connection. open() must succeed before the query,
 * update, commit and metadata methods are meaningful. The prefix and type getters come from
 * configuration and work without a connection. checkSchema reports 0 for success, and callers
 * should treat any other value as a failed check. Statements and result sets returned here belong
 * to the caller unless an implementation shares them.
 */
public interface DB {

    /**
     * open database; reconnect if necessary
     */
    public boolean open();

    /**
     * close the connection to the database
     */
    public void close();

    /**
     * @return true if connection is closed
     */
    public boolean isClosed();

    /**
     * return the jdbc connector object for the database
     *
     * @return database connection
     */
    public Connection getConnection();

    /**
     * execute the query
     *
     * @param query SQL query
     * @return java.sql.ResultSet for the SQL query
     * @throws java.sql.SQLException in case of somethings wrong with the query
     */
    public ResultSet executeQuery(String query) throws SQLException;

    /**
     * execute an update
     *
     * @param sql SQL update
     * @return number of rows affected by update
     * @throws java.sql.SQLException in case of somethings wrong with the update
     */
    public int executeUpdate(String sql) throws SQLException;

    /**
     * execute the query
     *
     * @param statement SQL statement
     * @return true if the first result is a ResultSet
     * @throws java.sql.SQLException in case of somethings wrong with the
     * statement
     */
    public boolean execute(String statement) throws SQLException;

    /**
     * get a single data item from the database
     *
     * @param query SQL query for single element
     * @return String with the result
     * @throws java.sql.SQLException in case of somethings wrong with the query
     */
    public String getDataItem(String query) throws SQLException;

    /**
     * get prepared statement for statement object
     *
     * @param query SQL template
     * @return java.sql.PreparedStatement for the statement
     * @throws java.sql.SQLException in case of somethings wrong with the
     * statement
     */
    public PreparedStatement prepareStatement(String query) throws SQLException;

    /**
     * set autocommit of database
     *
     * @param auto autocommit to be set (true for autocommit)
     * @throws java.sql.SQLException in case of a problem with setting autocommit
     */
    public void setAutoCommit(boolean auto) throws SQLException;

    /**
     * do a commit on database connection
     */
    public void commit() throws SQLException;

    /**
     * do a rollback on database connection
     */
    public void rollback() throws SQLException;

    /**
     * return type of DBMS
     *
     * @return DBMS type
     */
    public String getDBMSType();

    /**
     * return prefix for schema
     *
     * @return prefix name
     */
    public String getSchemaPrefix();

    /**
     * return prefix for each table
     *
     * @return table prefix name
     */
    public String getTablePrefix();

    /**
     * return meta data information
     *
     * @return Database meta data
     */
    public DatabaseMetaData getMetaData() throws SQLException;

    /**
     * check the database schema
     *
     * @return 0 on success
     */
    public int checkSchema(String schemaFile) throws SQLException;
}
