package com.dortefen.crm.qudao.logic.crm.addopp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dortefen.crm.qudao.MisApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of the beans kept in the app's local database (e.g. OppDbModle, the read marks of
 * public-pool opportunities). Each subclass is a table named after the class; its own
 * non-static, non-transient fields of type String, int, long, float, double or boolean are the
 * columns. Usage:
 * <pre>
 * bean.save();
 * List&lt;OppDbModle&gt; rows = DbHelper.query.where("oppId = ?", id).find(OppDbModle.class);
 * </pre>
 * Values always travel as ? parameters.
 */
public abstract class DbHelper {

	private static final String DB_NAME = "crm_local.db";
	private static final int DB_VERSION = 1;

	/** Entry point of queries. */
	public static final Query query = new Query();

	private static SQLiteOpenHelper openHelper;
	private static Context openedFor;
	private static final Set<String> createdTables = new HashSet<String>();

	/** Row id in the local table, 0 until the bean is saved or read back. */
	private transient long dbId;

	/** Inserts this bean as a new row, or updates its row if it came from the database. */
	public long save() {
		SQLiteDatabase db = database(getClass());
		ContentValues values = new ContentValues();
		for (Field field : columns(getClass())) {
			putValue(values, field);
		}
		if (dbId > 0) {
			db.update(getClass().getSimpleName(), values, "_id = ?", new String[] { String.valueOf(dbId) });
		} else {
			dbId = db.insert(getClass().getSimpleName(), null, values);
		}
		return dbId;
	}

	private void putValue(ContentValues values, Field field) {
		try {
			Object value = field.get(this);
			String name = field.getName();
			if (value == null) {
				values.putNull(name);
			} else if (value instanceof Boolean) {
				values.put(name, ((Boolean) value) ? 1 : 0);
			} else {
				values.put(name, value.toString());
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A query with its where clause and ? arguments, run by find(). */
	public static class Query {
		private final String selection;
		private final String[] args;

		private Query() {
			this(null, null);
		}

		private Query(String selection, String[] args) {
			this.selection = selection;
			this.args = args;
		}

		/** A new query restricted by the clause; each ? takes the matching argument. */
		public Query where(String clause, String... args) {
			return new Query(clause, args);
		}

		public <T extends DbHelper> List<T> find(Class<T> type) {
			SQLiteDatabase db = database(type);
			List<T> result = new ArrayList<T>();
			Cursor cursor = db.query(type.getSimpleName(), null, selection, args, null, null, "_id");
			try {
				List<Field> fields = columns(type);
				while (cursor.moveToNext()) {
					T bean = type.newInstance();
					((DbHelper) bean).dbId = cursor.getLong(cursor.getColumnIndex("_id"));
					for (Field field : fields) {
						readValue(cursor, bean, field);
					}
					result.add(bean);
				}
			} catch (InstantiationException e) {
				throw new IllegalStateException(e);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			} finally {
				cursor.close();
			}
			return result;
		}
	}

	private static void readValue(Cursor cursor, Object bean, Field field) throws IllegalAccessException {
		int index = cursor.getColumnIndex(field.getName());
		if (index < 0 || cursor.isNull(index)) {
			return;
		}
		Class<?> type = field.getType();
		if (type == String.class) {
			field.set(bean, cursor.getString(index));
		} else if (type == int.class || type == Integer.class) {
			field.set(bean, cursor.getInt(index));
		} else if (type == long.class || type == Long.class) {
			field.set(bean, cursor.getLong(index));
		} else if (type == float.class || type == Float.class) {
			field.set(bean, cursor.getFloat(index));
		} else if (type == double.class || type == Double.class) {
			field.set(bean, cursor.getDouble(index));
		} else if (type == boolean.class || type == Boolean.class) {
			field.set(bean, cursor.getInt(index) != 0);
		}
	}

	/** The column fields of a bean class: declared below DbHelper, of a storable type. */
	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != DbHelper.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
						|| sqlType(field.getType()) == null) {
					continue;
				}
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		return null;
	}

	/** The database, with the bean's table created on first use. */
	private static synchronized SQLiteDatabase database(Class<?> type) {
		Context context = MisApplication.getInstance().getApplicationContext();
		// A new application (each test under Robolectric has its own files) gets its own database.
		if (openHelper == null || openedFor != context) {
			if (openHelper != null) {
				openHelper.close();
			}
			openedFor = context;
			createdTables.clear();
			openHelper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
				@Override
				public void onCreate(SQLiteDatabase db) {
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		SQLiteDatabase db = openHelper.getWritableDatabase();
		String table = type.getSimpleName();
		if (!createdTables.contains(table)) {
			// Table and column names come from the bean class, never from user input.
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
					.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field field : columns(type)) {
				sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
			}
			db.execSQL(sql.append(')').toString());
			createdTables.add(table);
		}
		return db;
	}
}
