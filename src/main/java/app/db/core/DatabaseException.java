/*
 * Keeps both a message and the underlying cause, so setup errors carry context and a stack trace.
 */
package app.db.core;

/**
 * Unchecked failure while setting up a database, such as reading its configuration.
 */
public class DatabaseException extends RuntimeException {

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
