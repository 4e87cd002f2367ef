/*
 * Fluent builder that produces SELECT, COUNT, DELETE and UPDATE statements for one entity table,
 * optionally projected through a view. The statement is held as separate clause fragments that
 * getQueryString concatenates. A condition is built in two calls: where/and/or append a connector
 * and column name, then a comparison method appends the operator and an inline literal. Strings
 * are quoted with single quotes doubled, booleans become 1/0, enums their name and dates epoch
 * milliseconds. load, loadSingle and loadCount temporarily replace the select or limit fragment
 * and restore it afterwards. delete and update reuse the where fragment inside a transaction.
 */
package eu.branebex.labs.android.sorm.core.query;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import eu.branebex.labs.android.sorm.EntityManager;
import eu.branebex.labs.android.sorm.MojormException;
import eu.branebex.labs.android.sorm.core.db.SQLiteUtils;
import eu.branebex.labs.android.sorm.core.meta.EntityColumnMetadata;
import eu.branebex.labs.android.sorm.core.meta.EntityMetadata;
import eu.branebex.labs.android.sorm.core.meta.ViewMetadata;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public final class Query
{

    private EntityManager mEntityManager;
    private EntityMetadata entity;
    private ViewMetadata view;
    /**
     * Each fragment carries its own keyword and spacing and stays empty when unused, so it adds
     * only blanks to the final string.
     */
    private String mSelect = "";
    private String mLimit = "";
    private String mFrom = "";
    private String mJoin = "";
    private String mWhere = "";
    private String mOrderBy = "";
    private String mGroupBy = "";

    public Query(EntityManager entityManager, EntityMetadata entityMetadata)
    {
        mEntityManager = entityManager;
        entity = entityMetadata;
        mSelect = "SELECT * ";
        mFrom = String.format("FROM %s ", entity.getTableName());
    }

    /**
     * With a view the select list comes from the view's columns, but FROM always names the entity
     * table.
     */
    public Query(EntityManager entityManager, EntityMetadata entityMetadata, ViewMetadata viewMetadata)
    {
        mEntityManager = entityManager;
        entity = entityMetadata;
        view = viewMetadata;
        if (view != null)
        {
            mSelect = String.format("SELECT %s ", SQLiteUtils.buildSqlFieldsListFromView(view));
            mFrom = String.format("FROM %s ", entity.getTableName());
        } else
        {
            mSelect = "SELECT * ";
            mFrom = String.format("FROM %s ", entity.getTableName());
        }
    }


    /**
     * Inserts DISTINCT once after the first "SELECT "; the contains check makes repeated calls
     * no-ops.
     */
    public final synchronized Query distinct()
    {
        if (!mSelect.contains("DISTINCT"))
        {
            mSelect = mSelect.replace("SELECT ", "SELECT DISTINCT ");
        }

        return this;
    }

    /**
     * Produces " operator a AND b " through the two-value addComparison.
     */
    public final synchronized Query between(Object value1, Object value2)
    {
        return addComparison(Comparison.Between, value1, value2);
    }

    public final synchronized Query in(Object[] args)
    {
        return addComparison(Comparison.In, args);
    }

    public final synchronized Query isEqualTo(Object value)
    {
        return addComparison(Comparison.IsEqualTo, value);
    }

    public final synchronized Query isGreaterThan(Object value)
    {
        return addComparison(Comparison.IsGreaterThan, value);
    }

    public final synchronized Query isGreaterThanOrEqualTo(Object value)
    {
        return addComparison(Comparison.IsGreaterThanOrEqualTo, value);
    }

    public final synchronized Query isLessThan(Object value)
    {
        return addComparison(Comparison.IsLessThan, value);
    }

    public final synchronized Query isLessThanOrEqualTo(Object value)
    {
        return addComparison(Comparison.IsLessThanOrEqualTo, value);
    }

    public final synchronized Query isNotEqualTo(Object value)
    {
        return addComparison(Comparison.IsNotEqualTo, value);
    }

    /**
     * The value is converted to a string first so it is always quoted; any wildcards must already
     * be in the caller's pattern.
     */
    public final synchronized Query like(Object value)
    {
        return addComparison(Comparison.Like, value.toString());
    }

    public final synchronized Query notBetween(Object value1, Object value2)
    {
        return addComparison(Comparison.NotBetween, value1, value2);
    }

    public final synchronized Query notIn(Object... args)
    {
        return addComparison(Comparison.NotIn, args);
    }

    public final synchronized Query notIn(List args)
    {
        return addComparison(Comparison.NotIn, args.toArray());
    }

    public final synchronized Query notLike(Object value)
    {
        return addComparison(Comparison.NotLike, value);
    }


    /**
     * The first call emits " WHERE  column ", later calls " AND  column ", decided by whether
     * mWhere already contains WHERE. Field names go through entity.getColumn to get the column
     * name. Example: where("age").isGreaterThan(3).and("name").isEqualTo("x") yields "WHERE age op
     * 3 AND name op 'x'" with extra blanks.
     */
    public final synchronized Query where(String field)
    {
        String operation = " WHERE ";

        if (mWhere.contains("WHERE"))
        {
            operation = " AND ";
        }

        mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format("%s %s ", operation, entity.getColumn(field).getColumnName())).toString();

        return this;
    }

    public final synchronized Query and(String field)
    {
        return where(field);
    }

    /**
     * Adds no parentheses, so SQL's higher precedence of AND over OR decides how mixed conditions
     * group.
     */
    public final synchronized Query or(String field)
    {
        String operation = " WHERE ";

        if (mWhere.contains("WHERE"))
        {
            operation = " OR ";
        }

        mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format("%s %s ", operation, entity.getColumn(field).getColumnName())).toString();

        return this;
    }

    /**
     * The first call creates " GROUP BY column ", and later calls append ", column".
     */
    public final synchronized Query groupBy(String field)
    {

        if (field == null) field = "";

        if (mGroupBy.contains("GROUP BY"))
        {
            mGroupBy = SQLiteUtils.getStaticStringBuilder().append(mGroupBy).append(String.format(", %s", entity.getColumn(field).getColumnName())).toString();
        } else
        {
            mGroupBy = String.format(" GROUP BY %s ", entity.getColumn(field).getColumnName());
        }

        return this;
    }

    /**
     * The order string is inserted verbatim after the column, e.g. "DESC".
     */
    public final synchronized Query orderBy(String field, String order)
    {

        if (field == null) field = "";

        if (mOrderBy.contains("ORDER BY"))
        {
            mOrderBy = SQLiteUtils.getStaticStringBuilder().append(mOrderBy).append(String.format(", %s %s ", entity.getColumn(field).getColumnName(), order)).toString();
        } else
        {
            mOrderBy = String.format(" ORDER BY %s %s ", entity.getColumn(field).getColumnName(), order);
        }

        return this;
    }

    /**
     * Replaces any earlier limit rather than combining with it.
     */
    public final synchronized Query limit(int max)
    {
        mLimit = " LIMIT " + max + " ";
        return this;
    }

    /**
     * Uses SQLite's "LIMIT offset, count" form, so limit(20, 10) skips 20 rows and returns up to
     * 10.
     */
    public final synchronized Query limit(int offset, int max)
    {
        mLimit = " LIMIT " + offset + ", " + max + " ";
        return this;
    }

    /**
     * Maps rows to the view class when a view is set; the SQL text comes from the synchronized
     * getQueryString.
     */
    public final List load(boolean loadFullyLazyLoadedColumns)
    {
        List result = mEntityManager.executeRawQuery((view == null ? entity.getEntityClass() : view.getViewClass()), getQueryString(loadFullyLazyLoadedColumns), loadFullyLazyLoadedColumns);
        return result;
    }

    public final List load()
    {
        return load(false);
    }

    /**
     * Swaps in SELECT COUNT(*) only while the SQL string is built, restoring the saved select
     * before execution; simpleQueryForLong reads the single result value.
     */
    public final synchronized long loadCount()
    {
        SQLiteDatabase database = mEntityManager.getDatabase();
        String oldSelect = mSelect;

        mSelect = "SELECT COUNT(*) ";

        SQLiteStatement countStatement = database.compileStatement(getQueryString(false));
        mSelect = oldSelect;
        long count = countStatement.simpleQueryForLong();
        countStatement.close();

        return count;
    }

    public final synchronized Object loadSingle()
    {
        return loadSingle(false);
    }

    /**
     * Forces LIMIT 1 for this load and restores the previous limit afterwards; returns null when
     * no row matches.
     */
    public final synchronized Object loadSingle(boolean loadFullyLazyLoadedColumns)
    {
        String oldLimit = mLimit;
        limit(1);

        List result = load(loadFullyLazyLoadedColumns);

        mLimit = oldLimit;
        return result.size() > 0 ? result.get(0) : null;
    }

    /**
     * SQLiteDatabase.delete takes the condition without its keyword, so the first WHERE is
     * stripped from mWhere. endTransaction in finally rolls back if setTransactionSuccessful was
     * not reached.
     */
    public final synchronized int delete()
    {

        int result = 0;
        SQLiteDatabase database = mEntityManager.getDatabase();

        try
        {
            database.beginTransaction();

            result = database.delete(entity.getTableName(), mWhere.replaceFirst("WHERE", ""), null);

            database.setTransactionSuccessful();
        } finally
        {
            database.endTransaction();
        }

        return result;
    }

    /**
     * Arguments alternate field name and value, e.g. update("name", "x", "age", 3). Keys are
     * converted to strings and mapped to columns by SQLiteUtils. An odd count throws
     * ArrayIndexOutOfBoundsException when reading the last value. The changes are applied to rows
     * matching mWhere inside a transaction.
     */
    public final synchronized int update(Object... keyValuePairs)
    {

        int result;

        if (entity == null)
        {
            throw new MojormException("Query.update() is not supported for views. Please use for entities only.");
        }

        SQLiteDatabase database = mEntityManager.getDatabase();
        ContentValues values = new ContentValues();

        for (int idx = 0; idx < keyValuePairs.length; idx += 2)
        {
            String k = "" + keyValuePairs[idx];
            Object v = keyValuePairs[idx + 1];

            SQLiteUtils.putColumnDataToContentValues(values, entity.getColumn(k), v);
        }


        try
        {
            database.beginTransaction();


            result = database.update(entity.getTableName(), values, mWhere.replaceFirst("WHERE", ""), null);

            database.setTransactionSuccessful();
        } finally
        {
            database.endTransaction();
        }

        return result;
    }


    /**
     * Chooses the literal format by runtime type. For example, isEqualTo(true) appends " operator
     * 1 " and a Date appends its getTime() milliseconds. Any other value uses its string form, so
     * null becomes the text null.
     */
    private synchronized Query addComparison(String operator, Object value)
    {
        if (value instanceof String)
        {
            mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format(" %s '%s' ", operator, ((String) value).replace("'", "''"))).toString();
        } else if (value instanceof Boolean)
        {
            mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format(" %s %s ", operator, (((Boolean) value) ? 1 : 0))).toString();
        } else if (value instanceof Enum)
        {
            mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format(" %s '%s' ", operator, ((Enum) value).name())).toString();
        } else if (value instanceof Date || value instanceof java.sql.Date)
        {
            // java.sql.Date extends java.util.Date, so the cast is valid for both checks.
            mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format(" %s %s ", operator, ((Date) value).getTime())).toString();
        } else
        {
            mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format(" %s %s ", operator, value)).toString();
        }

        return this;
    }

    /**
     * Writes " operator (", then each element followed by ", ", then drops the trailing two
     * characters when there was at least one element. Example: {1, "a"} yields " operator (1, 'a')
     * ", and an empty array yields " operator () ".
     */
    private synchronized Query addComparison(String operator, Object[] args)
    {
        mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format(" %s (", operator)).toString();
        for (Object arg : args)
        {
            if (arg instanceof String)
            {
                mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format("'%s', ", ((String) arg).replace("'", "''"))).toString();
            } else if (arg instanceof Date || arg instanceof java.sql.Date)
            {
                mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format("%s, ", ((Date) arg).getTime())).toString();
            } else if (arg instanceof Enum)
            {
                mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format("'%s', ", ((Enum) arg).name())).toString();
            } else
            {
                mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format("%s, ", arg)).toString();
            }
        }
        if (args.length > 0)
        {
            mWhere = mWhere.substring(0, mWhere.length() - 2);
        }
        mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(") ").toString();

        return this;
    }

    /**
     * The first value follows the operator and the second is prefixed with AND, giving the BETWEEN
     * x AND y shape.
     */
    private synchronized Query addComparison(String operator, Object value1, Object value2)
    {
        if (value1 instanceof String)
        {
            mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format(" %s '%s' ", operator, ((String) value1).replace("'", "''"))).toString();
        } else if (value1 instanceof Enum)
        {
            mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format(" %s '%s' ", operator, ((Enum) value1).name())).toString();
        } else if (value1 instanceof Date || value1 instanceof java.sql.Date)
        {
            mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format(" %s %s ", operator, ((Date) value1).getTime())).toString();
        } else
        {
            mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format(" %s %s ", operator, value1)).toString();
        }

        if (value2 instanceof String)
        {
            mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format("AND '%s' ", ((String) value2).replace("'", "''"))).toString();
        } else if (value2 instanceof Enum)
        {
            mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format("AND '%s' ", ((Enum) value2).name())).toString();
        } else if (value2 instanceof Date || value2 instanceof java.sql.Date)
        {
            mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format("AND %s ", ((Date) value2).getTime())).toString();
        } else
        {
            mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format("AND %s ", value2)).toString();
        }

        return this;
    }

    /**
     * When loadFullyLazyLoadedColumns is true and there is no view, the select list is replaced
     * for this call by every column not marked lazy. The saved select is restored before
     * returning. The seven fragments are joined with single spaces, so empty ones only add blanks.
     */
    private synchronized String getQueryString(boolean loadFullyLazyLoadedColumns)
    {
        String oldSelect = mSelect;

        if (loadFullyLazyLoadedColumns && view == null)
        {
            StringBuffer sb = new StringBuffer();
            for (EntityColumnMetadata ecm : (Collection<EntityColumnMetadata>) entity.getColumns().values())
            {
                if (!ecm.isLazy())
                {
                    if (sb.length() > 0)
                    {
                        sb.append(", ");
                    }

                    sb.append(ecm.getColumnName());
                }
            }

            mSelect = "SELECT " + sb.toString() + " ";
        }

        String result = String.format("%s %s %s %s %s %s %s ", mSelect, mFrom, mJoin, mWhere, mGroupBy, mOrderBy, mLimit);

        mSelect = oldSelect;
        return result;
    }


}
