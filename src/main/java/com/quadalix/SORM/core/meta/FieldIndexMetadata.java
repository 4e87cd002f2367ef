/*
 * Copies an @Index annotation's name and unique flag into plain fields, so later readers need not
 * touch the annotation.
 */
package com.quadalix.SORM.core.meta;

import app.db.annotation.Index;

/**
 * One index on a column, read from the field's @Index annotation.
 */
public class FieldIndexMetadata {
    private final String indexName;
    private final boolean unique;

    public FieldIndexMetadata(Index index) {
        this.indexName = index.name();
        this.unique = index.unique();
    }

    public String getIndexName() {
        return indexName;
    }

    public boolean isUnique() {
        return unique;
    }
}
