/*
 * Builds and runs a SQLite full-text search over a companion table named FTS_ plus the entity's
 * table name. Terms are collected through where, and and or, and rendered as column MATCH 'term'
 * clauses joined by AND or OR. Each stored term carries the connector that joins it to the next
 * term, so and/or rewrite the previous term's connector before appending the new one. load returns
 * entity rows, or view objects, whose primary key is among the matched docids; loadCount counts
 * matches in the FTS table alone. Every column name is validated against the entity's
 * fulltext-indexed columns before a term is stored.
 */
package eu.branebex.labs.android.sorm.core.query;

import android.database.Cursor;

import eu.branebex.labs.android.sorm.EntityManager;
import eu.branebex.labs.android.sorm.MojormException;
import eu.branebex.labs.android.sorm.core.db.SQLiteUtils;
import eu.branebex.labs.android.sorm.core.log.Logger;
import eu.branebex.labs.android.sorm.core.meta.EntityColumnMetadata;
import eu.branebex.labs.android.sorm.core.meta.EntityMetadata;
import eu.branebex.labs.android.sorm.core.meta.ViewMetadata;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FulltextQuery
{

    private EntityManager em;

    private EntityMetadata entity;

    private ViewMetadata view;

    private List<FulltextTerm> terms = new ArrayList<FulltextTerm>();


    public FulltextQuery(EntityManager em, EntityMetadata entityMetadata, ViewMetadata viewMetadata)
    {
        this.em = em;
        this.view = viewMetadata;
        this.entity = entityMetadata;
    }

    /**
     * Lowercases the term and looks for a fulltext-indexed column whose index field name matches
     * case-insensitively, storing the metadata's spelling. If none matches it throws
     * MojormException. A new term defaults to AND, which a following or() may overwrite.
     */
    protected FulltextQuery addTerm(String fullTextColumnName, String term)
    {

        term = term.toLowerCase();

        boolean fullTextColumnFound = false;
        String foundFulltextColumnName = null;

        Map<String, EntityColumnMetadata> fulltextIndexCols = entity.getFulltextIndexedColumns();

        for (EntityColumnMetadata ecm : fulltextIndexCols.values())
        {
            if (ecm.isFulltextIndexed())
            {
                String ftname = ecm.getFulltextIndexFieldName();
                if (fullTextColumnName.equalsIgnoreCase(ftname))
                {
                    fullTextColumnFound = true;
                    foundFulltextColumnName = ftname;
                    break;
                }
            }
        }

        if (!fullTextColumnFound)
        {
            throw new MojormException(String.format("Field %s does not appear in fulltext index. Did you define it in @FulltextIndexed annotation ?", fullTextColumnName));
        } else
        {
            terms.add(new FulltextTerm(foundFulltextColumnName, term, FulltextComparison.AND));
        }

        return this;
    }

    /**
     * Uses the fixed column name "abstract", which must itself be a fulltext-indexed field or
     * addTerm throws.
     */
    protected FulltextQuery addTerm(String term)
    {
        return addTerm("abstract", term);
    }

    /**
     * Identical to and(), so calling where() on a query that already has terms just adds another
     * AND term.
     */
    public FulltextQuery where(String fullTextColumnName, String term)
    {
        return and(fullTextColumnName, term);
    }

    public FulltextQuery where(String term)
    {
        return where("abstract", term);
    }

    /**
     * Example: where("title","a").or("body","b") stores title/a with AND, then or() flips it to OR
     * and adds body/b, rendering "title MATCH 'a' OR body MATCH 'b' ".
     */
    public FulltextQuery and(String fullTextColumnName, String term)
    {

        if (terms.size() > 0)
        {
            terms.get(terms.size() - 1).setComparison(FulltextComparison.AND);
        }

        return addTerm(fullTextColumnName, term);
    }

    public FulltextQuery and(String term)
    {
        return and("abstract", term);
    }

    public FulltextQuery or(String fullTextColumnName, String term)
    {
        if (terms.size() > 0)
        {
            terms.get(terms.size() - 1).setComparison(FulltextComparison.OR);
        }

        return addTerm(fullTextColumnName, term);
    }

    public FulltextQuery or(String term)
    {
        return or("abstract", term);
    }

    /**
     * Assembles SELECT ... FROM table WHERE pk IN ( SELECT docid FROM FTS_table WHERE ... ); on
     * the builder from SQLiteUtils, relying on FTS docid equal to the entity primary key. With a
     * view, only the view's columns are selected.
     */
    public synchronized List load(boolean loadFullyLazyLoadedColumns)
    {
        StringBuilder query = SQLiteUtils.getStaticStringBuilder();
        if (view == null) query.append("SELECT * ");
        else query.append("SELECT ").append(SQLiteUtils.buildSqlFieldsListFromView(view)).append(" ");
        query.append("FROM ").append(entity.getTableName()).append(" WHERE ");
        query.append(entity.getPrimaryKey().getColumnName()).append(" IN ( SELECT docid ");
        // Supplies the subquery's FROM FTS_ clause and its MATCH conditions.
        query.append(generateFulltextSearchQueryLogicalPart());
        query.append(");");

        Logger.i(query.toString());

        // Rows are mapped to the view class when a view was given, otherwise to the entity class.
        List result = em.executeRawQuery((view == null ? entity.getEntityClass() : view.getViewClass()), query.toString(), loadFullyLazyLoadedColumns);
        return result;
    }

    /**
     * Counts matching rows in the FTS table directly without touching the entity table; returns 0
     * when the cursor has no first row.
     */
    public synchronized long loadCount()
    {
        StringBuilder query = SQLiteUtils.getStaticStringBuilder();
        query.append("SELECT COUNT(*) ");
        query.append(generateFulltextSearchQueryLogicalPart());
        query.append(";");

        Logger.i(query.toString());
        Cursor c = em.getDatabase().rawQuery(query.toString(), null);
        long count = 0;
        if (c.moveToFirst())
        {
            count = c.getLong(0);
        }

        c.close();

        return count;
    }

    /**
     * Renders the FROM/WHERE part shared by load and loadCount, appending each term's connector
     * after every term except the last.
     */
    private synchronized String generateFulltextSearchQueryLogicalPart()
    {

        StringBuilder query = new StringBuilder();
        query.append("FROM FTS_").append(entity.getTableName()).append(" WHERE ");

        for (FulltextTerm term : terms)
        {
            query.append(term.getFullTextColumn()).append(" MATCH '");
            // Doubling single quotes keeps the term inside the SQL string literal, e.g. o'neil
            // becomes 'o''neil'.
            query.append(term.getTerm().replaceAll("'", "''"));
            query.append("' ");

            if (terms.indexOf(term) != terms.size() - 1)
            {
                // The enum constant name, AND or OR, is written directly as the SQL keyword.
                query.append(term.getComparison().name()).append(" ");
            }
        }

        return query.toString();
    }
}
