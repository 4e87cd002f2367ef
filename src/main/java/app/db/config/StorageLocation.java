/*
 * Choices for where the database is stored; DatabaseConfig defaults to PHONE_MEMORY.
 */
package app.db.config;

public enum StorageLocation {
    PHONE_MEMORY,
    MEMORY_CARD,
    EXPLICIT,
    AUTOMATIC
}
