/*
 * Wraps a DBConnector built from a DBMS setting and forwards each connection, statement,
 * transaction, metadata and schema call to it. Each forwarding method catches what the connector
 * throws, writes an error line to PTDBOutput's ERR pipe, and returns a fixed fallback instead:
 * false, null or -1. Only setAutoCommit, commit and rollback pass a driver SQLException on to the
 * caller after logging it. The other methods log the failing statement text and the driver
 * message, then return the fallback. Each instance also takes a numeric ID from a static counter
 * that all instances share.
 */
package com.elneto.ptdb.database.jdbc.connectors;

import com.elneto.ptdb.PTDBOutput;
import com.elneto.ptdb.database.configure.DBMS;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Maintains a JDBC connection to a database, and provides utility
 * methods to insert/update/select and inquire about database
 * status.
 *
 */

public class Database implements Serializable, DB
{
    /**
     * Shared by every instance. The constructor reads the counter before incrementing it, so IDs
     * start at -1: the first Database gets -1, the second 0 and the third 1.
     */
    private static int sIDCounter = -1;
    private String     mName      = null;
    private int        mID        = -1;
    private DBMS       mDBMS      = null;
    /**
     * Built once in the constructor and never reassigned in this class. Every public operation
     * below forwards to it, so its state (open, closed, auto-commit mode) is this object's state.
     */
    private DBConnector mDBConnector  = null;
    
    
    public String getName()
    {
        return mName;
    }
    
    /**
     * Stores the name as given, takes the next ID, and builds the connector from dbms straight
     * away. The connector therefore exists before open() is called.
     */
    public Database(String name, DBMS dbms)
    {
        mName = name;
        
        // The ID is read before the increment, which is why the first instance receives the
        // counter's starting value of -1.
        mID = sIDCounter;
        sIDCounter++;
        
        mDBMS = dbms;
        
        mDBConnector = new DBConnector( mDBMS );
    }
    
    public Database(DBMS dbms)
    {
        // Gives the instance the literal name "???" when the caller supplies none; the ID and
        // connector are set up exactly as in the two-argument constructor.
        this("???", dbms );
    }
    
    public int getID()
    {
        return mID;
    }
    
    private static Database createDatabase(String name, DBMS dbms)
    {
        return new Database(name, dbms);
    }
    
    public static List getDatabases()
    {
        return null;
    }
    
    
    
    /**
     * Returns whatever the connector reports. On any exception it returns false, so false covers
     * both a refused open and a thrown failure. The log line tells the two exception branches
     * apart.
     */
    public boolean open()
    {
        boolean rVal = false;
        try
        {
            rVal = mDBConnector.open();
        }
        catch (NullPointerException exp) 
        { 
            // The NullPointerException branch comes before the general Exception branch so that it
            // gets its own message; swapping the order would not compile.
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable open database, null connector");
        }
        catch (Exception exp) 
        { 
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable open database");
        }
        return rVal;
    }
    
    /**
     * Failures are logged and absorbed. Because there is no return value, a caller cannot tell
     * from the call alone whether the connection was actually closed.
     */
    public void close()
    {
        try
        {
            mDBConnector.close();
        }
        catch (NullPointerException exp) 
        { 
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to close database, null connector");
        }
        catch (Exception exp) 
        { 
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to close database");
        }
    }
    
    /**
     * Falls back to false when the check throws, so a failed check reads the same as "not closed".
     * A caller can only tell the two apart through the ERR log.
     */
    public boolean isClosed()
    {
        boolean rVal = false;
        try
        {
            rVal = mDBConnector.isClosed();
        }
        catch (NullPointerException exp) 
        { 
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: test for closed failed, null connector");
        }
        catch (Exception exp) 
        { 
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: test for closed failed");
        }
        return rVal;
    }
    
    /**
     * Hands out the connector's Connection itself, or null if obtaining it throws.
     */
    public Connection getConnection()
    {
        Connection rVal = null;
        try
        {
            rVal = mDBConnector.getConnection();
        }
        catch (NullPointerException exp) 
        { 
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to get connection, null connector");
        }
        catch (Exception exp) 
        { 
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to get connection");
        }
        return rVal;
    }
    
    
    
    // SQL Interface
    
    /**
     * Executes a sql query and returns a ResultSet with the data.
     */
    
    public ResultSet executeQuery(String statement)
            throws SQLException
    {
        // Stays null unless the connector returns a result. A SQLException is logged with the full
        // statement text and the driver message and is not passed on, so a failed query reaches
        // the caller as null.
        ResultSet rVal = null;
        try
        {
            rVal = mDBConnector.executeQuery(statement);
        }
        catch (NullPointerException exp) 
        { 
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to execute query, null connector");
        }
        catch (SQLException exp) 
        { 
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to execute query: " + statement);
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: message: " + exp.getMessage());
        }
        catch (Exception exp) 
        { 
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to execute query");
        }
        return rVal;
    }
    
    /**
     * Executes a SQL statement like an insert or update, and
     * returns the count of lines affected.
     */
    
    public int executeUpdate(String statement)
            throws SQLException
    {
        // -1 marks failure and keeps it distinct from a valid count of zero. For example, an
        // UPDATE that matches no rows returns 0, while a driver error returns -1.
        int rVal = -1;
        try
        {
            rVal = mDBConnector.executeUpdate(statement);
        }
        catch (NullPointerException exp) 
        { 
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to execute update, null connector");
        }
        catch (SQLException exp) 
        { 
            // The statement text is logged together with the driver message so that the exact SQL
            // that failed can be found in the ERR output.
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to execute update: " + statement);
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: message: " + exp.getMessage());
        }
        catch (Exception exp) 
        { 
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to execute update");
        }
        return rVal;
    }
    
    /**
     *  Executes a SQL statement against the database and returns true if there
     *  is a ResultSet, else returns false and your program should call
     *  getUpdateCount. See the javadoc for java.sql.Statement for details.
     */
    
    public boolean execute(String statement)
            throws SQLException
    {
        // false is both the failure fallback and the normal result for a statement that produced
        // an update count rather than a ResultSet. After a false result, only the ERR log shows
        // which case occurred.
        boolean rVal = false;
        try
        {
            rVal = mDBConnector.execute(statement);
        }
        catch (NullPointerException exp) 
        { 
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to execute statement, null connector");
        }
        catch (SQLException exp) 
        { 
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to execute statement: " + statement);
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: message: " + exp.getMessage());
        }
        catch (Exception exp) 
        { 
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to execute statement");
        }
        return rVal;
    }
    
    /**
     * Gets a single data item from the database as a string.
     */
    
    public String getDataItem(String query)
            throws SQLException
    {
        // The query is passed through unchanged, and the connector decides which single value it
        // returns. Any caught failure leaves the result null.
        String rVal = null;
        try
        {
            rVal = mDBConnector.getDataItem(query);
        }
        catch (NullPointerException exp) 
        { 
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to get data item, null connector");
        }
        catch (SQLException exp) 
        { 
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to get data item: " + query);
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: message: " + exp.getMessage());
        }
        catch (Exception exp) 
        { 
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to get data item");
        }
        return rVal;
    }
    
    /**
     * Returns the connector's PreparedStatement, or null if preparing it throws. The SQLException
     * branch logs the statement text so the failing SQL can be found.
     */
    public PreparedStatement prepareStatement(String statement)
            throws SQLException
    {
        PreparedStatement rVal = null;
        try
        {
            rVal = mDBConnector.prepareStatement(statement);
        }
        catch (NullPointerException exp) 
        { 
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to prepare statement, null connector");
        }
        catch (SQLException exp) 
        { 
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to prepare statement: " + statement);
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: message: " + exp.getMessage());
        }
        catch (Exception exp) 
        { 
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to prepare statement");
        }
        return rVal;
    }
    
    public void setAutoCommit(boolean auto)
            throws SQLException
    {
        // A failure at the driver is logged and rethrown, so the caller knows the auto-commit
        // mode may be unchanged.
        try
        {
            mDBConnector.setAutoCommit(auto);
        }
        catch (NullPointerException exp) 
        { 
            // Only the SQLException branch below rethrows. This branch and the general Exception
            // branch return normally after logging, so the caller gets no signal that the mode may
            // be unchanged.
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to set autocommit, null connector");
        }
        catch (SQLException exp) 
        { 
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to set autocommit");
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: message: " + exp.getMessage());
            throw exp;
        }
        catch (Exception exp) 
        { 
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to set autocommit");
        }
    }
    
    public void commit()
        throws SQLException
    {
        // A failed commit at the driver is logged and rethrown, so the caller can roll back.
        try
        {
            mDBConnector.commit();
        }
        catch (NullPointerException exp) 
        { 
            // As in setAutoCommit, only the driver SQLException is rethrown. A
            // NullPointerException or any other exception here is logged, and commit() then
            // returns normally.
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to commit, null connector");
        }
        catch (SQLException exp) 
        { 
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to commit");
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: message: " + exp.getMessage());
            throw exp;
        }
        catch (Exception exp) 
        { 
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to commit");
        }
    }
    
    public void rollback()
            throws SQLException
    {
        // A failed rollback at the driver is likewise logged and rethrown.
        try
        {
            mDBConnector.rollback();
        }
        catch (NullPointerException exp) 
        { 
            // Only the driver SQLException leaves this method. Other exceptions are logged, and
            // rollback() then returns as if it had succeeded.
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to rollback, null connector");
        }
        catch (SQLException exp) 
        { 
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to rollback");
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: message: " + exp.getMessage());
            throw exp;
        }
        catch (Exception exp) 
        { 
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to rollback");
        }
    }
    
    /**
     * Returns the connector's report of the DBMS type, or null if obtaining it throws.
     */
    public String getDBMSType()
    {
        String rVal = null;
        try
        {
            rVal = mDBConnector.getDBMSType();
        }
        catch (NullPointerException exp) 
        { 
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to get dbms type, null connector");
        }
        catch (Exception exp) 
        { 
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to get dbms type");
        }
        return rVal;
    }
    
    /**
     * Returns the connector's schema prefix, or null if obtaining it throws. A caller that builds
     * names from this prefix receives null rather than an exception when it fails.
     */
    public String getSchemaPrefix()
    {
        String rVal = null;
        try
        {
            rVal = mDBConnector.getSchemaPrefix();
        }
        catch (NullPointerException exp) 
        { 
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to get schema prefix, null connector");
        }
        catch (Exception exp) 
        { 
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to get schema prefix");
        }
        return rVal;
    }

    /**
     * Returns the connector's table prefix, or null on failure, following the same pattern as
     * getSchemaPrefix.
     */
    public String getTablePrefix()
    {
        String rVal = null;
        try
        {
            rVal = mDBConnector.getTablePrefix();
        }
        catch (NullPointerException exp) 
        { 
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to get table prefix, null connector");
        }
        catch (Exception exp) 
        { 
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to get table prefix");
        }
        return rVal;
    }
    
    
    
    /**
     * Returns the connector's DatabaseMetaData, or null if it throws. A SQLException is logged
     * with the driver message but, unlike in commit(), is not rethrown.
     */
    public DatabaseMetaData getMetaData()
            throws SQLException
    {
        DatabaseMetaData rVal = null;
        try
        {
            rVal = mDBConnector.getMetaData();
        }
        catch (NullPointerException exp) 
        { 
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to get meta data, null connector");
        }
        catch (SQLException exp) 
        { 
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to get meta data");
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: message: " + exp.getMessage());
        }
        catch (Exception exp) 
        { 
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to get meta data");
        }
        return rVal;
    }
    
    public int checkSchema(String schemaFile)
            throws SQLException
    {
        // -1 stays as the result when the check throws, so a caller can tell a failed check apart
        // from any value the connector returns.
        int rVal = -1;
        try
        {
            // The schema file argument is passed to the connector unchanged, and this class
            // neither reads nor checks it.
            rVal = mDBConnector.checkSchema(schemaFile);
        }
        catch (NullPointerException exp) 
        { 
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to check schema, null connector");
        }
        catch (SQLException exp) 
        { 
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to check schema");
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: message: " + exp.getMessage());
        }
        catch (Exception exp) 
        { 
            PTDBOutput.println(PTDBOutput.Pipe.ERR,
                               getClass().getName() + ": error: unable to check schema");
        }
        return rVal;
    }
    
}
