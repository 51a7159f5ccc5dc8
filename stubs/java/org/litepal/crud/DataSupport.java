// Stand-in for LitePal's org.litepal.crud.DataSupport (LitePal is not served): a small ORM over
// android.database.sqlite. Every model listed in assets/litepal.xml (<dbname>, <version>, <list><mapping class>)
// is a table named after its class, with an "id" key and one column per field that is neither static nor
// transient (String text; int, long, boolean integer; float, double real). Conditions are a where clause
// with ? marks followed by its values, which go to SQLite as parameters.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.LitePalApplication;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataSupport {

	private static SQLiteDatabase database;
	private static Context databaseContext;

	/** 该对象所在行的id，0为尚未保存 */
	private transient long baseObjId;

	/**
	 * 未保存时插入一行，已保存（或由find读出）时更新它自己那一行。
	 */
	public boolean save() {
		ContentValues values = toValues(this);
		if (baseObjId > 0) {
			return getDatabase().update(table(getClass()), values, "id = ?", new String[] { String.valueOf(baseObjId) }) > 0;
		}
		baseObjId = getDatabase().insert(table(getClass()), null, values);
		return baseObjId > 0;
	}

	public static ClusterQuery where(String... conditions) {
		return new ClusterQuery(conditions);
	}

	/**
	 * @return 更新的行数
	 */
	public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
		return getDatabase().update(table(modelClass), values, whereOf(conditions), argsOf(conditions));
	}

	/**
	 * @return 删除的行数
	 */
	public static int deleteAll(Class<?> modelClass, String... conditions) {
		return getDatabase().delete(table(modelClass), whereOf(conditions), argsOf(conditions));
	}

	static <T> List<T> query(Class<T> modelClass, String[] conditions) {
		List<T> models = new ArrayList<T>();
		Cursor cursor = getDatabase().query(table(modelClass), null, whereOf(conditions), argsOf(conditions), null, null, "id");
		try {
			List<Field> fields = fields(modelClass);
			while (cursor.moveToNext()) {
				T model = modelClass.getDeclaredConstructor().newInstance();
				for (Field field : fields) {
					int i = cursor.getColumnIndex(field.getName());
					if (i >= 0 && !cursor.isNull(i)) {
						field.set(model, read(cursor, i, field.getType()));
					}
				}
				((DataSupport) model).baseObjId = cursor.getLong(cursor.getColumnIndex("id"));
				models.add(model);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return models;
	}

	private static Object read(Cursor cursor, int i, Class<?> type) {
		if (type == int.class || type == Integer.class) {
			return cursor.getInt(i);
		} else if (type == long.class || type == Long.class) {
			return cursor.getLong(i);
		} else if (type == double.class || type == Double.class) {
			return cursor.getDouble(i);
		} else if (type == float.class || type == Float.class) {
			return cursor.getFloat(i);
		} else if (type == boolean.class || type == Boolean.class) {
			return cursor.getInt(i) != 0;
		}
		return cursor.getString(i);
	}

	/**
	 * 数值以文本写入，由列的类型（integer/real）转换回数值。
	 */
	private static ContentValues toValues(Object model) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : fields(model.getClass())) {
				Object value = field.get(model);
				if (value instanceof Boolean) {
					value = (Boolean) value ? 1 : 0;
				}
				values.put(field.getName(), value == null ? null : String.valueOf(value));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}

	/**
	 * 模型类（及其父类，到DataSupport为止）的字段，除去static、transient和名为id的字段（id是表的主键）。
	 */
	private static List<Field> fields(Class<?> modelClass) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = modelClass; c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				// A model field named id (in any case) is neither written nor filled in by query,
				// whereas LitePal fills such a field with the row id.
				if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()
						&& !field.getName().equalsIgnoreCase("id")) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	private static String table(Class<?> modelClass) {
		return modelClass.getSimpleName();
	}

	private static String whereOf(String[] conditions) {
		return conditions == null || conditions.length == 0 ? null : conditions[0];
	}

	private static String[] argsOf(String[] conditions) {
		return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
	}

	/**
	 * 按assets/litepal.xml打开数据库；应用（context）换了就重新打开。
	 */
	private static synchronized SQLiteDatabase getDatabase() {
		Context context = LitePalApplication.getContext();
		if (database != null && databaseContext == context) {
			return database;
		}
		String name = null;
		int version = 1;
		final List<Class<?>> models = new ArrayList<Class<?>>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(context.getAssets().open("litepal.xml"), "UTF-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if ("dbname".equals(parser.getName())) {
					name = parser.getAttributeValue(null, "value");
				} else if ("version".equals(parser.getName())) {
					version = Integer.parseInt(parser.getAttributeValue(null, "value"));
				} else if ("mapping".equals(parser.getName())) {
					models.add(Class.forName(parser.getAttributeValue(null, "class")));
				}
			}
		} catch (Exception e) {
			throw new RuntimeException("assets/litepal.xml", e);
		}
		if (database != null) {
			database.close();
		}
		database = new SQLiteOpenHelper(context, name.endsWith(".db") ? name : name + ".db", null, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				createTables(db, models);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// On a version change no table or column is ever dropped or retyped, unlike
				// LitePal's upgrade, which also removes the tables and columns taken out of the
				// model.
				createTables(db, models);
			}
		}.getWritableDatabase();
		databaseContext = context;
		return database;
	}

	/**
	 * 建表，已有的表只补上缺少的列（升级时保留数据）。
	 */
	private static void createTables(SQLiteDatabase db, List<Class<?>> models) {
		for (Class<?> model : models) {
			String table = table(model);
			db.execSQL("create table if not exists " + table + " (id integer primary key autoincrement)");
			Set<String> columns = new HashSet<String>();
			Cursor cursor = db.rawQuery("pragma table_info(" + table + ")", null);
			while (cursor.moveToNext()) {
				columns.add(cursor.getString(cursor.getColumnIndex("name")).toLowerCase());
			}
			cursor.close();
			for (Field field : fields(model)) {
				if (!columns.contains(field.getName().toLowerCase())) {
					Class<?> type = field.getType();
					String columnType = type == String.class ? "text"
							: type == double.class || type == Double.class || type == float.class || type == Float.class ? "real" : "integer";
					db.execSQL("alter table " + table + " add column " + field.getName() + " " + columnType);
				}
			}
		}
	}
}
