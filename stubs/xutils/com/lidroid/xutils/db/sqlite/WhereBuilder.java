// Stand-in for xUtils 2 (com.lidroid.xutils): a WHERE clause of "col op ?" terms joined by AND; null values become IS [NOT] NULL.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<Object> args = new ArrayList<Object>();

	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder().and(column, op, value);
	}

	public WhereBuilder and(String column, String op, Object value) {
		if (sql.length() > 0) {
			sql.append(" AND ");
		}
		sql.append('"').append(column).append("\" ");
		String o = op.trim().toUpperCase();
		if (value == null) {
			boolean not = o.equals("!=") || o.equals("<>") || o.contains("NOT");
			sql.append(not ? "IS NOT NULL" : "IS NULL");
		} else {
			sql.append(o).append(" ?");
			args.add(value);
		}
		return this;
	}

	public String getSql() {
		return sql.toString();
	}

	public List<Object> getArgs() {
		return args;
	}
}
