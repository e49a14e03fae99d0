// Stand-in for xUtils 2 (com.lidroid.xutils): stores annotated entities in SQLite (android.database.sqlite), values bound as parameters.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DbUtils {
	private final SQLiteDatabase db;
	private final Set<String> tables = Collections.synchronizedSet(new HashSet<String>());
	private static final Map<Class<?>, TableInfo> INFOS = new ConcurrentHashMap<Class<?>, TableInfo>();

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static DbUtils create(Context context) {
		return new DbUtils(context.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null));
	}

	public void createTableIfNotExist(Class<?> type) throws DbException {
		TableInfo t = info(type);
		if (tableExists(t)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(t.name).append("\" (\"")
				.append(t.idColumn).append("\" ").append(sqlType(t.id.getType())).append(" PRIMARY KEY")
				.append(t.autoIncrement ? " AUTOINCREMENT" : "");
		for (Map.Entry<String, Field> c : t.columns.entrySet()) {
			if (c.getValue() != t.id) {
				sql.append(", \"").append(c.getKey()).append("\" ").append(sqlType(c.getValue().getType()));
			}
		}
		try {
			db.execSQL(sql.append(')').toString());
		} catch (Exception e) {
			throw new DbException(e);
		}
		tables.add(t.name);
	}

	public void saveOrUpdate(Object entity) throws DbException {
		TableInfo t = info(entity.getClass());
		createTableIfNotExist(entity.getClass());
		try {
			Object idValue = t.id.get(entity);
			boolean assign = t.autoIncrement && (idValue == null || ((Number) idValue).longValue() == 0);
			StringBuilder cols = new StringBuilder();
			StringBuilder marks = new StringBuilder();
			List<Object> args = new ArrayList<Object>();
			for (Map.Entry<String, Field> c : t.columns.entrySet()) {
				if (assign && c.getValue() == t.id) {
					continue;
				}
				cols.append(cols.length() > 0 ? ", \"" : "\"").append(c.getKey()).append('"');
				marks.append(marks.length() > 0 ? ", ?" : "?");
				args.add(c.getValue().get(entity));
			}
			db.execSQL((assign ? "INSERT" : "INSERT OR REPLACE") + " INTO \"" + t.name + "\" (" + cols + ") VALUES ("
					+ marks + ")", args.toArray());
			if (assign) {
				long rowId = DatabaseUtils.longForQuery(db, "SELECT last_insert_rowid()", null);
				t.id.set(entity, t.id.getType() == int.class ? (Object) (int) rowId : (Object) rowId);
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void saveOrUpdateAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		createTableIfNotExist(entities.get(0).getClass());
		db.beginTransaction();
		try {
			for (Object e : entities) {
				saveOrUpdate(e);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void delete(Object entity) throws DbException {
		TableInfo t = info(entity.getClass());
		if (!tableExists(t)) {
			return;
		}
		try {
			db.execSQL("DELETE FROM \"" + t.name + "\" WHERE \"" + t.idColumn + "\" = ?",
					new Object[] { t.id.get(entity) });
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		db.beginTransaction();
		try {
			for (Object e : entities) {
				delete(e);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void delete(Class<?> type, WhereBuilder where) throws DbException {
		TableInfo t = info(type);
		if (!tableExists(t)) {
			return;
		}
		try {
			db.execSQL("DELETE FROM \"" + t.name + "\" WHERE " + where.getSql(), where.getArgs().toArray());
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public <T> T findById(Class<T> type, Object id) throws DbException {
		TableInfo t = info(type);
		List<T> rows = query(type, "\"" + t.idColumn + "\" = ?", Collections.singletonList(id), null, true);
		return rows == null || rows.isEmpty() ? null : rows.get(0);
	}

	public <T> T findFirst(Selector selector) throws DbException {
		List<T> rows = find(selector, true);
		return rows == null || rows.isEmpty() ? null : rows.get(0);
	}

	public <T> List<T> findAll(Selector selector) throws DbException {
		return find(selector, false);
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> find(Selector s, boolean first) throws DbException {
		WhereBuilder w = s.getWhere();
		return query((Class<T>) s.getEntityType(), w == null ? null : w.getSql(), w == null ? null : w.getArgs(),
				s.getOrderBy(), first);
	}

	private <T> List<T> query(Class<T> type, String where, List<Object> whereArgs, String orderBy, boolean first)
			throws DbException {
		TableInfo t = info(type);
		if (!tableExists(t)) {
			return null;
		}
		StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(t.name).append('"');
		if (where != null && where.length() > 0) {
			sql.append(" WHERE ").append(where);
		}
		if (orderBy != null) {
			sql.append(" ORDER BY \"").append(orderBy).append('"');
		}
		if (first) {
			sql.append(" LIMIT 1");
		}
		String[] args = new String[whereArgs == null ? 0 : whereArgs.size()];
		for (int i = 0; i < args.length; i++) {
			args[i] = String.valueOf(whereArgs.get(i));
		}
		List<T> result = new ArrayList<T>();
		Cursor c = null;
		try {
			c = db.rawQuery(sql.toString(), args);
			Constructor<T> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			while (c.moveToNext()) {
				T entity = ctor.newInstance();
				for (Map.Entry<String, Field> col : t.columns.entrySet()) {
					int idx = c.getColumnIndex(col.getKey());
					if (idx >= 0) {
						read(c, idx, col.getValue(), entity);
					}
				}
				result.add(entity);
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	private boolean tableExists(TableInfo t) throws DbException {
		if (tables.contains(t.name)) {
			return true;
		}
		try {
			if (DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
					new String[] { t.name }) > 0) {
				tables.add(t.name);
				return true;
			}
			return false;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private static void read(Cursor c, int idx, Field f, Object entity) throws IllegalAccessException {
		Class<?> ft = f.getType();
		if (c.isNull(idx)) {
			if (!ft.isPrimitive()) {
				f.set(entity, null);
			}
			return;
		}
		f.set(entity, ft == int.class ? (Object) c.getInt(idx) : ft == long.class ? (Object) c.getLong(idx)
				: ft == double.class ? (Object) c.getDouble(idx) : c.getString(idx));
	}

	private static String sqlType(Class<?> ft) {
		return ft == double.class ? "REAL" : ft == String.class ? "TEXT" : "INTEGER";
	}

	// The entities' column types: int, long, double, String.
	private static boolean persistable(Class<?> ft) {
		return ft == int.class || ft == long.class || ft == double.class || ft == String.class;
	}

	private static TableInfo info(Class<?> type) throws DbException {
		TableInfo t = INFOS.get(type);
		if (t == null) {
			t = new TableInfo(type);
			INFOS.put(type, t);
		}
		return t;
	}

	private static final class TableInfo {
		final String name;
		final Map<String, Field> columns = new LinkedHashMap<String, Field>();
		Field id;
		String idColumn;
		boolean autoIncrement;

		TableInfo(Class<?> type) throws DbException {
			Table table = type.getAnnotation(Table.class);
			name = table != null && table.name().length() > 0 ? table.name() : type.getName().replace('.', '_');
			Field byName = null;
			for (Class<?> k = type; k != null && k != Object.class; k = k.getSuperclass()) {
				for (Field f : k.getDeclaredFields()) {
					int mod = f.getModifiers();
					// Fields of types other than int, long, double and String are skipped without
					// error. xUtils instead also stores types such as boolean, float and Date
					// through its column converters, so such fields get no column in this stub.
					if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || !persistable(f.getType())) {
						continue;
					}
					Column col = f.getAnnotation(Column.class);
					Id idAnn = f.getAnnotation(Id.class);
					String column = idAnn != null && idAnn.column().length() > 0 ? idAnn.column()
							: col != null ? col.column() : f.getName();
					if (columns.containsKey(column)) {
						continue;
					}
					f.setAccessible(true);
					columns.put(column, f);
					if (idAnn != null && id == null) {
						id = f;
						idColumn = column;
					} else if (byName == null && (f.getName().equals("id") || f.getName().equals("_id"))) {
						byName = f;
					}
				}
			}
			if (id == null && byName != null) {
				id = byName;
				for (Map.Entry<String, Field> c : columns.entrySet()) {
					if (c.getValue() == byName) {
						idColumn = c.getKey();
					}
				}
			}
			if (id == null) {
				throw new DbException("no id field in " + type.getName());
			}
			Class<?> it = id.getType();
			autoIncrement = id.getAnnotation(NoAutoIncrement.class) == null && (it == int.class || it == long.class);
		}
	}
}
