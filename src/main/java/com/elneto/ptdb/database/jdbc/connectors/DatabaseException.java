/*
 * Unchecked exception that stores its own message string and the SQLException given to it;
 * getMessage returns that string and getException returns the stored SQLException.
 */
package com.elneto.ptdb.database.jdbc.connectors;

import java.sql.SQLException;

/**
 * Runtime exception carrying a message and the underlying SQLException.
 */

public class DatabaseException extends RuntimeException
{
    private String message;
    private SQLException exception;

    public DatabaseException(String s, SQLException sqlException)
    {
        message = s;
        exception = sqlException;
    }

    public String getMessage()
    {
        return message;
    }

    public Exception getException()
    {
        return exception;
    }
}
