/*
 * Walks an entity class and, with inheritance, its superclasses, turning each persistent field
 * into an EntityColumnMetadata. Each column is filed by field name, by column name and, for
 * fulltext fields, in a separate ordered map. All maps are filled once in the constructor, and the
 * getters return these same map objects. The helpers and schema code read them to build SQL and to
 * look columns up.
 */
package com.quadalix.SORM.core.meta;

import app.db.annotation.Table;
import app.db.annotation.Transient;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The table of one entity class, read from its @Table annotation and its fields. Every instance
 * field is a column except static, transient and @Transient ones; with @Table(inheritance = true)
 * the fields of the superclasses come first. Columns keep the order of the fields.
 */
public class EntityMetadata {
    private final Class entityClass;
    private final String tableName;
    private final Collection<String> upgradeStatements;
    // Keyed by field name; byColumnName holds the same columns keyed by column name.
    private final Map<String, EntityColumnMetadata> columns = new LinkedHashMap<>();
    private final Map<String, EntityColumnMetadata> byColumnName = new HashMap<>();
    private final Map<String, EntityColumnMetadata> fulltextColumns = new LinkedHashMap<>();
    private EntityColumnMetadata primaryKey;

    public EntityMetadata(Class entityClass) {
        this.entityClass = entityClass;
        Table table = (Table) entityClass.getAnnotation(Table.class);
        // Example: a class Note with no @Table name gets the table Note.
        this.tableName = table != null && table.table().length() > 0 ? table.table() : entityClass.getSimpleName();
        // Taken straight from the annotation array; without @Table the list is empty.
        this.upgradeStatements = table != null ? Arrays.asList(table.upgradeStatements()) : new ArrayList<String>();

        List<Class> hierarchy = new ArrayList<>();
        // Each class is inserted at the front, so the root comes first. Without @Table or
        // inheritance the loop stops after the entity class itself. Example: C extends B extends A
        // with inheritance gives A, B, C.
        for (Class c = entityClass; c != null && c != Object.class; c = c.getSuperclass()) {
            hierarchy.add(0, c);
            if (table == null || !table.inheritance())
                break;
        }

        for (Class c : hierarchy) {
            for (Field f : c.getDeclaredFields()) {
                int modifiers = f.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || f.isAnnotationPresent(Transient.class))
                    continue;
                EntityColumnMetadata cm = new EntityColumnMetadata(f);
                // A field name repeated in a subclass replaces the superclass entry but keeps its
                // position in the LinkedHashMap.
                columns.put(f.getName(), cm);
                // If two fields share a column name, the later one is kept here.
                byColumnName.put(cm.getColumnName(), cm);
                if (cm.isFulltextIndexed())
                    fulltextColumns.put(f.getName(), cm);
                if (cm.isPrimaryKey())
                    primaryKey = cm;
            }
        }
    }

    /**
     * Comma-separated column names, each prefixed by "alias." when an alias is given.
     */
    public String buildFieldsListSkippingLazilyLoadedColumns(boolean skipLazyColumns, String tableAlias) {
        StringBuilder list = new StringBuilder();
        for (EntityColumnMetadata cm : columns.values()) {
            // Example: columns id, title and a lazy body, with skip true and alias t, give t.id,
            // t.title.
            if (skipLazyColumns && cm.isLoadLazily())
                continue;
            if (list.length() > 0)
                list.append(", ");
            if (tableAlias != null)
                list.append(tableAlias).append('.');
            list.append(cm.getColumnName());
        }
        return list.toString();
    }

    /**
     * Looks the name up as a field name first, then as a column name. Returns null if neither
     * matches.
     */
    public EntityColumnMetadata getColumn(String name) {
        EntityColumnMetadata cm = columns.get(name);
        // When a name matches one column's field name and another's column name, the field name
        // wins.
        return cm != null ? cm : byColumnName.get(name);
    }

    /**
     * This is the internal map, so changes to it change this metadata.
     */
    public Map<String, EntityColumnMetadata> getColumns() {
        return columns;
    }

    public Class getEntityClass() {
        return entityClass;
    }

    public Map<String, EntityColumnMetadata> getFulltextIndexedColumns() {
        return fulltextColumns;
    }

    public EntityColumnMetadata getPrimaryKey() {
        return primaryKey;
    }

    public String getTableName() {
        return tableName;
    }

    public Collection<String> getTableUpgradeStatements() {
        return upgradeStatements;
    }

    public boolean isFulltextIndexed() {
        return !fulltextColumns.isEmpty();
    }
}
