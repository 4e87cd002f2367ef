/*
 * Turns one field's annotations into the column facts the schema and mapping code ask for. The
 * column name and the index list are fixed in the constructor. Every other answer is read from the
 * field's annotations again on each call, so two annotations that mean the same thing, such as
 * @PrimaryKey and @Id, are treated alike.
 */
package com.quadalix.SORM.core.meta;

import app.db.annotation.Column;
import app.db.annotation.Fulltext;
import app.db.annotation.FulltextIndex;
import app.db.annotation.Id;
import app.db.annotation.Index;
import app.db.annotation.Lazy;
import app.db.annotation.NotNull;
import app.db.annotation.PrimaryKey;
import app.db.annotation.Required;
import app.db.schema.SqlUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One persistent field and its column, read from the field's annotations. Without @Column the
 * column takes the field name and its defaults (nullable, not unique, loaded eagerly).
 */
public class EntityColumnMetadata {
    private final Field field;
    private final Column column;
    private final String columnName;
    private final List<FieldIndexMetadata> indexes = new ArrayList<>();

    public EntityColumnMetadata(Field field) {
        this.field = field;
        // Made accessible once here, so every later reflective get and set works on private
        // fields.
        field.setAccessible(true);
        this.column = field.getAnnotation(Column.class);
        // Example: @Column(name = "title_text") on field title gives title_text, and an empty name
        // falls back to title.
        this.columnName = column != null && column.name().length() > 0 ? column.name() : field.getName();

        Index index = field.getAnnotation(Index.class);
        // Only one @Index per field is read, so the list holds zero or one entry.
        if (index != null)
            indexes.add(new FieldIndexMetadata(index));
    }

    public String getColumnName() {
        return columnName;
    }

    /**
     * An empty defaultValue in @Column means the column has no default.
     */
    public String getDefaultValue() {
        return column != null && column.defaultValue().length() > 0 ? column.defaultValue() : null;
    }

    public Field getField() {
        return field;
    }

    /**
     * The FTS column this field is indexed under: @FulltextIndex's field, else "abstract".
     */
    public String getFulltextIndexFieldName() {
        FulltextIndex index = field.getAnnotation(FulltextIndex.class);
        return index != null ? index.field() : "abstract";
    }

    public Collection<FieldIndexMetadata> getIndexes() {
        return indexes;
    }

    public long getSize() {
        // 0 without @Column, otherwise the annotation's defaultSize.
        return column != null ? column.defaultSize() : 0;
    }

    /**
     * An explicit @Column type wins; otherwise the type follows the field's Java type.
     */
    public String getSqlType() {
        return column != null && column.type().length() > 0 ? column.type() : SqlUtils.sqlTypeOf(field);
    }

    public boolean isFulltextIndexed() {
        return field.isAnnotationPresent(Fulltext.class) || field.isAnnotationPresent(FulltextIndex.class);
    }

    public boolean isLoadLazily() {
        return (column != null && column.loadLazily()) || field.isAnnotationPresent(Lazy.class);
    }

    public boolean isLob() {
        // Only byte arrays count; no other array type does.
        return field.getType().equals(byte[].class);
    }

    public boolean isNullable() {
        // Example: @Column(isNullable = true) combined with @Required gives false, because any one
        // of the three rules can make the column non-null.
        return (column == null || column.isNullable())
                && !field.isAnnotationPresent(NotNull.class) && !field.isAnnotationPresent(Required.class);
    }

    public boolean isPrimaryKey() {
        // Either annotation makes a key. EntityMetadata keeps the last such field it meets.
        return field.isAnnotationPresent(PrimaryKey.class) || field.isAnnotationPresent(Id.class);
    }

    public boolean isUnique() {
        return column != null && column.isUnique();
    }
}
