/*
 * Operator keywords QueryBuilder places between a column and its value.
 */
package app.db.query;

public final class SqlOperators {

	public static String inOperator = "IN";
	public static String equalsOperator = "=";
	public static String likeOperator = "LIKE";
	
}
