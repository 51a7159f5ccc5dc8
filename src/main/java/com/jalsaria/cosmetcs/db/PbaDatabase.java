/*
 * Gives read access to a bundled SQLite file: the constructor copies the raw resource into app
 * storage on first use and opens it, query runs raw SQL and turns each row into a map from column
 * name to text, and close releases the connection. Each instance owns its own connection, so close
 * affects only that instance.
 */
package com.jalsaria.cosmetcs.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalsaria.cosmetics.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PbaDatabase {
	private SQLiteDatabase database;

	public PbaDatabase(Context context) {
		String filePath = context.getFilesDir().getPath()
				+ context.getPackageName() + "/database/pba_db.db";
		File file = new File(filePath);
		// copy the bundled database out of the raw resources on first use
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			InputStream in = context.getResources().openRawResource(R.raw.pba_db);
			byte[] buffer = new byte[5 * 1024];
			int len = 0;
			try {
				FileOutputStream outputStream = new FileOutputStream(file);
				while ((len = in.read(buffer)) != -1) {
					outputStream.write(buffer, 0, len);
				}
				outputStream.flush();
				outputStream.close();
				in.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// Deleting a partly written copy makes the next construction retry the copy
				// instead of opening a truncated file.
				file.delete();
			}
		}
		// When no file exists, create(null) gives an empty in-memory database, so database is
		// never null after construction.
		database = file.exists() ? SQLiteDatabase.openOrCreateDatabase(file, null) : SQLiteDatabase.create(null);
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		if (database != null) {
			database.close();
		}
	}

	/**
	 * 查询数据，并以List返回数据数据，every item is a hashMap
	 * 
	 * @param selectionArgs
	 *            查询SQL语句中？的参数值，参数不定，可以是多个
	 */
	public List<HashMap<String, String>> query(String sql,
			String... selectionArgs) {
		// Each "?" in sql is bound in order to one selectionArgs value.
		Cursor cursor = database.rawQuery(sql, selectionArgs);
		List<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> record;
		while (cursor.moveToNext()) {
			record = new HashMap<String, String>();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				// SQL NULL becomes "", so callers never get null values from the map.
				record.put(cursor.getColumnName(i),nullToEmpty( cursor.getString(i)));
			}
			records.add(record);
		}
		cursor.close();
		return records;
	}

	private String nullToEmpty(String value) {
		return value == null ? "" : value;
	}
}
