/*
 * CREATE drops and recreates tables; UPDATE keeps existing tables, creating missing ones and
 * adding missing columns.
 */
package app.db.config;

public enum MigrationMode {
    CREATE,
    UPDATE
}
