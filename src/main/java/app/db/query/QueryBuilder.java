/*
 * Builds a SELECT from separate clause strings that chained calls on one instance fill in, then
 * runs it as an entity list, a single row or a count. Delete reuses only the where text. A
 * condition takes two calls in order: startWhere, orWhere or whereColumn appends the column name,
 * then whereEquals, whereLike or whereIn appends the operator and an inlined literal. Literals
 * follow the same encoding SqlUtils uses when storing: strings quoted with doubled quotes,
 * booleans as 1 or 0, dates as epoch milliseconds and enums by name. Most methods synchronize on
 * the instance, and buildSql swaps the select clause only for the duration of one call.
 */
package app.db.query;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;

import app.db.schema.SqlUtils;

import app.db.DatabaseHelper;

import com.quadalix.SORM.core.meta.EntityColumnMetadata;
import com.quadalix.SORM.core.meta.EntityMetadata;

import java.util.Date;
import java.util.List;

public final class QueryBuilder<T> {

	private String selectClause;
	private String limitClause;

	private String fromClause;
	private String joinClause;
	private String whereClause;
	private String orderByClause;
	private String groupByClause;

	private EntityMetadata entityMetadata;
	private DatabaseHelper dbHelper;
	
	public QueryBuilder(DatabaseHelper dbHelper, EntityMetadata entityMetadata) {
		super();
		// Every clause starts as an empty string so that the format in buildSql never prints
		// "null". Select then defaults to all columns, and from is taken from the entity's table
		// name.
		this.limitClause = 
				this.selectClause = this.fromClause = this.joinClause = this.whereClause = this.orderByClause = this.groupByClause = "";
				
		this.dbHelper = dbHelper;
		this.entityMetadata = entityMetadata;
		this.selectClause = "SELECT * ";
		this.fromClause = String.format("FROM %s ", this.entityMetadata.getTableName());
	}

	/**
	 * Appends " IN (...)" after a column already named by startWhere or orWhere.
	 */
	public synchronized QueryBuilder<T> whereIn(Object[] objects) {
		return appendInClause(SqlOperators.inOperator, objects);
	}

	/**
	 * The argument is converted with toString and quoted like any string, so "%ab%" becomes LIKE
	 * '%ab%'.
	 */
	public synchronized QueryBuilder<T> whereLike(Object likeString) {
		return appendCondition(SqlOperators.likeOperator, likeString.toString());
	}

	public synchronized QueryBuilder<T> startWhere(String field) {
		// The first condition opens the clause with WHERE and later ones are joined with AND. The
		// test looks for the text "WHERE" anywhere in the clause so far.
		String predicate = whereClause.contains("WHERE") ? " AND " : " WHERE ";
		// The field name is mapped to its column name through the entity metadata.
		whereClause = SqlUtils.obtainBuilder().append(whereClause).append(String.format("%s %s ", predicate, entityMetadata.getColumn(field).getColumnName())).toString();
		return this;
	}

	public synchronized T first() {
		// The caller's limit is saved and restored, so first() leaves any earlier limit in place
		// for later list calls.
		String oldLimit = limitClause;
		limit(1);
		List<T> list = list();
		limitClause = oldLimit;
		// Returns null when no row matches.
		if(list.size() > 0) return list.get(0);	
		else return null;
	}

	private synchronized QueryBuilder<T> appendInClause(String operator,
			Object[] objects) {
		// A null array produces " IN NULL ".
		if (objects == null) {
			this.whereClause = SqlUtils.obtainBuilder().append(whereClause).append(String.format(" %s NULL ", operator)).toString();
			return this;
		}
		
		// For objects {"a", 3} this appends " IN ('a', 3) ". Each element is followed by ", ", and
		// the last separator is trimmed afterwards.
		this.whereClause = SqlUtils.obtainBuilder().append(whereClause).append(String.format(" %s (", operator)).toString();
		// Each append is finished with toString, because obtainBuilder hands back the same cleared
		// per-thread builder every time it is called.
		for (Object object : objects) {
			if (object instanceof String) {
				String insanStr = (String) object;
				this.whereClause = SqlUtils.obtainBuilder().append(whereClause).append(String.format("'%s', ", insanStr.replace("'", "''"))).toString();
			} else if (object instanceof Date || object instanceof java.sql.Date) {
				this.whereClause = SqlUtils.obtainBuilder().append(whereClause).append(String.format("%s, ", ((Date) object).getTime())).toString();
			} else if (object instanceof Enum<?>) { 
				this.whereClause = SqlUtils.obtainBuilder().append(whereClause).append(String.format("'%s', ", ((Enum) object).name())).toString();
			} else {
				this.whereClause = SqlUtils.obtainBuilder().append(whereClause).append(String.format("%s, ", object)).toString();
			}
		}
		
		// The two characters removed are the trailing ", ". An empty array skips this trim and
		// yields " IN () ".
		if (objects.length > 0) this.whereClause = whereClause.substring(0, this.whereClause.length() - 2);
		this.whereClause = SqlUtils.obtainBuilder().append(whereClause).append(") ").toString();
		
		return this;
	}

	public synchronized QueryBuilder<T> orWhere(String field) {
		// Same as startWhere, except that later conditions are joined with OR instead of AND.
		String predicate = whereClause.contains("WHERE") ? " OR " : " WHERE ";
		whereClause = SqlUtils.obtainBuilder().append(whereClause).append(String.format("%s %s ", predicate, entityMetadata.getColumn(field).getColumnName())).toString();
		return this;
	}

	private synchronized String buildSql(boolean skipLazyColumns) {		
		String oldSelect = selectClause;
		
		// Lists every column not marked load-lazily, in the metadata map's iteration order, in
		// place of "*".
		if (skipLazyColumns) {
			StringBuffer sb = new StringBuffer();
			for (EntityColumnMetadata cm : entityMetadata.getColumns().values()) {
				if (cm.isLoadLazily()) continue;
				if (sb.length() > 0) sb.append(", ");
				sb.append(cm.getColumnName());
			}
				
			selectClause = "SELECT " + sb.toString() + " "; 
		}
		
		// Empty clauses only leave extra spaces in the assembled statement.
		String sql = String.format("%s %s %s %s %s %s %s ", 
				selectClause, fromClause, joinClause, whereClause, groupByClause, orderByClause,
				limitClause);
		
		// Restoring the saved select keeps later calls from inheriting the lazy-column list.
		selectClause = oldSelect;
		
		return sql;
	}

	public synchronized long count() {
		SQLiteDatabase database = dbHelper.obtainReadableDatabase();

		String oldSelect = selectClause;
		// Temporarily swapped so buildSql reuses the current from, join, where, group by, order by
		// and limit clauses.
		selectClause = "SELECT COUNT(*) ";
		SQLiteStatement statement = database.compileStatement(buildSql(false));
		selectClause = oldSelect;

		long count = 0;
		try {
			count = statement.simpleQueryForLong();
		} catch(SQLiteDoneException e) {
			// simpleQueryForLong throws this when the query returns no row, which is counted as
			// zero.
			count = 0; // Statement done without having read any value
		}  finally {
			if (statement != null)
				statement.close();
			// The statement is closed and the database released whether or not the query succeeds.
			dbHelper.releaseDatabase(database);
		}
		return count;
	}

	public List<T> list() {
		// Delegates with the flag false.
		return queryEntities(false);
	}

	public synchronized QueryBuilder<T> whereEquals(Object value) {
		// A null value yields " IS NULL " instead of "= NULL", because SQL equality with NULL
		// never matches any row.
		if (value == null) {
			this.whereClause = SqlUtils.obtainBuilder().append(whereClause).append(" IS NULL ").toString();
			return this;
		}
		return appendCondition(SqlOperators.equalsOperator, value);
	}

	/**
	 * Inlines the value after the operator: whereEquals(true) appends " = 1 ", and a Date appends
	 * its getTime milliseconds, the same form putColumn stores.
	 */
	private synchronized QueryBuilder<T> appendCondition(String operator, Object value) {
		if (value == null) {
			this.whereClause = SqlUtils.obtainBuilder().append(whereClause).append(String.format(" %s NULL ", operator)).toString();
		} else if (value instanceof String) {
			this.whereClause = SqlUtils.obtainBuilder().append(whereClause).append(String.format(" %s '%s' ", operator, ((String) value).replace("'", "''"))).toString();
		} else if (value instanceof Boolean) {
			this.whereClause = SqlUtils.obtainBuilder().append(whereClause).append(String.format(" %s %s ", operator, ((Boolean)value) ? 1 : 0)).toString();
		} else if (value instanceof Enum<?>) {
			this.whereClause = SqlUtils.obtainBuilder().append(whereClause).append(String.format(" %s '%s' ", operator, ((Enum) value).name())).toString();
		} else if (value instanceof Date || value instanceof java.sql.Date) {
			this.whereClause = SqlUtils.obtainBuilder().append(whereClause).append(String.format(" %s %s ", operator, ((Date) value).getTime())).toString();
		} else {
			this.whereClause = SqlUtils.obtainBuilder().append(whereClause).append(String.format(" %s %s ", operator, value)).toString();
		}
		
		return this;
	}

	public synchronized QueryBuilder<T> whereColumn(String name) {
		// Alias for startWhere, so conditions are joined with AND.
		return startWhere(name);
	}

	public synchronized QueryBuilder<T> orderBy(String fieldName, String direction) {
		if (fieldName == null) fieldName = "";
		
		// The first call creates the ORDER BY clause, and later calls append ", column direction".
		// The direction text is inserted exactly as given, for example DESC.
		if (orderByClause.contains("ORDER BY")) {
			this.orderByClause = SqlUtils.obtainBuilder().append(orderByClause).append(String.format(", %s %s ", entityMetadata.getColumn(fieldName).getColumnName(), direction)).toString();	
		} else {
			this.orderByClause = String.format(" ORDER BY %s %s ", entityMetadata.getColumn(fieldName).getColumnName(), direction);
		}
		return this;
	}

	public synchronized QueryBuilder<T> limit(int count) {
		// Replaces any earlier limit rather than adding to it.
		this.limitClause = " LIMIT " + count + " ";
		return this;
	}

	/**
	 * The same flag decides which select list buildSql uses and is also passed on to the query
	 * helper.
	 */
	public List<T> queryEntities(boolean shouldLoadLazyFields) {
		String sql = buildSql(shouldLoadLazyFields);
		return dbHelper.query(entityMetadata.getEntityClass(), sql, true, shouldLoadLazyFields, new String[] {});
	}

	public synchronized int delete() {
		SQLiteDatabase database = dbHelper.obtainWritableDatabase();
		int deleted = 0;
		
		try {
			database.beginTransaction();
			// SQLiteDatabase.delete expects the condition without its keyword, so the first
			// "WHERE" is removed. The call runs inside a transaction and returns the number of
			// rows the database reports as deleted.
			deleted = database.delete(entityMetadata.getTableName(), whereClause.replaceFirst("WHERE", ""), null);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
			dbHelper.releaseDatabase(database);
		}
		
		return deleted;
	}
	
}
