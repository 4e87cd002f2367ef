/*
 * Carries either a message or a caught cause, such as the reflection errors the helpers rethrow.
 */
package app.db;

/**
 * Unchecked failure of the database library while mapping entities to rows.
 */
public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(Throwable cause) {
        super(cause);
    }
}
