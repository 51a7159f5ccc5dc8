/*
 * Wraps one SQLite file of brand, product and color tables, copied on first use from a bundled raw
 * resource. The constructor must run before any other method, because it sets the static
 * connection that every method reads; all instances then share that one connection. The read
 * methods map cursor rows into BrandInfo, ProductInfo and ColorInfo objects by column name. The
 * generic insert and update methods turn any object's declared fields into column values by
 * reflection, and every write runs in its own transaction. Read methods return null when the
 * connection is unset or the key argument is empty.
 */
package com.jalsaria.cosmetcs.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.util.Logger;
import com.jalsaria.cosmetics.entity.BrandInfo;
import com.jalsaria.cosmetics.entity.ColorInfo;
import com.jalsaria.cosmetics.entity.ProductInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CosmeticDatabase {

	/**
	 * Static, so the first instance to open the file fixes the connection for all later instances,
	 * whatever Context they are given.
	 */
	private static SQLiteDatabase database;

	public CosmeticDatabase(Context context) {
		// The same Context always yields the same path, so the copy below happens once and later
		// constructions find the file already there.
		String filePath = context.getFilesDir().getPath()
				+ context.getPackageName() + "/database/comestic.db";
		File file = new File(filePath);
		// copy the bundled database out of the raw resources on first use
		if (!file.exists()) {
			// Creates the missing directories so the FileOutputStream below can create the file.
			file.getParentFile().mkdirs();
			InputStream in = context.getResources().openRawResource(
					R.raw.cosmetics);
			// Copies in 10 KB chunks; read returns -1 at the end of the resource, and only the len
			// bytes actually read are written, so a final partial chunk of, say, 3000 bytes is
			// written as 3000 bytes.
			byte[] buffer = new byte[10240];
			int len = 0;
			FileOutputStream outputStream;
			try {
				outputStream = new FileOutputStream(file);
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
			}
		}
		// Checked again inside the lock so two threads that both saw null do not each open a
		// connection.
		if (database == null) {
			synchronized (CosmeticDatabase.class) {
				if (database == null) {
					// Opens the copied file, or creates an empty database at that path if the copy
					// did not produce one.
					database = SQLiteDatabase.openOrCreateDatabase(file, null);
				}
			}
		}
	}

	/**
	 * Reads every row of brandinfo with no filter or ordering. The result is null only when no
	 * connection exists; an empty table gives an empty list.
	 */
	public List<BrandInfo> getBrands() {
		List<BrandInfo> brandInfos = null;
		if (database != null) {
			brandInfos = new ArrayList<BrandInfo>();
			Cursor cursor = database.query("brandinfo", new String[] {
					"brand_id", "brand_name", "brand_status",
					"brand_idx_letter" }, null, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int count = cursor.getCount();
				Logger.debug("CosmeticSQLiteManager", "=== brandInfo size === "
						+ count);
				// moveToFirst already placed the cursor on row 0, so each pass reads the current
				// row and then advances; getCount bounds the loop.
				for (int i = 0; i < count; i++) {
					BrandInfo brandInfo = new BrandInfo();
					brandInfo.setBrand_id(cursor.getString(cursor
							.getColumnIndex("brand_id")));
					brandInfo.setBrand_name(cursor.getString(cursor
							.getColumnIndex("brand_name")));
					// brand_status is read as text and parsed, so a non-numeric or null value
					// throws NumberFormatException out of this method.
					brandInfo.setBrand_status(Integer.parseInt(cursor
							.getString(cursor.getColumnIndex("brand_status"))));
					brandInfo.setBrand_idx_letter(cursor.getString(cursor
							.getColumnIndex("brand_idx_letter")));
					brandInfos.add(brandInfo);
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		return brandInfos;
	}

	/**
	 * 校验本地数据库中是否存在相同的desc字段
	 * 
	 * @param column
	 *            对应的字段
	 * @param columnValue
	 *            验证的字段描述
	 * @param tableName
	 *            表名
	 * @return 如果存在, 返回true; 否则返回false;
	 */
	public boolean hasRow(String tableName, String column, String columnValue) {
		// The selection is built as column + "=" + columnValue, so columnValue enters the SQL text
		// as written; a text value must arrive already quoted, while a number such as 42 gives
		// "id=42".
		Cursor cursor = database.query(tableName, new String[] { column }, column
				+ "=" + columnValue, null, null, null, null);
		// True as soon as one row matches; the count of matches is not looked at.
		boolean found = (cursor != null && cursor.moveToFirst());
		cursor.close();
		return found;
	}

	/**
	 * Lists all products whose brandinfo_id equals the argument. The result is null for an empty
	 * id or no connection, and an empty list when nothing matches.
	 */
	public List<ProductInfo> getProductsByBrandId(String brandInfoId) {
		List<ProductInfo> productInfos = null;
		if (database != null && !TextUtils.isEmpty(brandInfoId)) {
			productInfos = new ArrayList<ProductInfo>();
			// The id is bound through "?", so it is compared as a value and needs no quoting.
			Cursor cursor = database.query("productinfo", new String[] {
					"expire_time", "bar_code", "product_id", "product_price",
					"product_name", "open_tips", "min_price", "max_price",
					"open_expire_time", "cat_id", "cat_name", "top_cat_id",
					"top_cat_name", "product_status", "brandinfo_id",
					"product_idx_letter" }, "brandinfo_id=?",
					new String[] { brandInfoId }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int count = cursor.getCount();
				Logger.debug("CosmeticSQLiteManager",
						"=== getProductsByBrandId size === " + count);
				for (int i = 0; i < count; i++) {
					ProductInfo productInfo = new ProductInfo();
					productInfo.setBar_code(cursor.getString(cursor
							.getColumnIndex("bar_code")));
					productInfo.setBrandinfo_id(cursor.getString(cursor
							.getColumnIndex("brandinfo_id")));
					productInfo.setCat_id(cursor.getString(cursor
							.getColumnIndex("cat_id")));
					productInfo.setCat_name(cursor.getString(cursor
							.getColumnIndex("cat_name")));
					productInfo.setExpire_time(cursor.getString(cursor
							.getColumnIndex("expire_time")));
					productInfo.setMax_price(cursor.getString(cursor
							.getColumnIndex("max_price")));
					productInfo.setMin_price(cursor.getString(cursor
							.getColumnIndex("min_price")));
					productInfo.setOpen_expire_time(cursor.getString(cursor
							.getColumnIndex("open_expire_time")));
					productInfo.setOpen_tips(cursor.getString(cursor
							.getColumnIndex("open_tips")));
					productInfo.setProduct_id(cursor.getString(cursor
							.getColumnIndex("product_id")));
					productInfo.setProduct_idx_letter(cursor.getString(cursor
							.getColumnIndex("product_idx_letter")));
					productInfo.setProduct_name(cursor.getString(cursor
							.getColumnIndex("product_name")));
					productInfo.setProduct_price(cursor.getString(cursor
							.getColumnIndex("product_price")));
					// product_status is parsed from text like brand_status; a non-numeric value
					// throws here.
					productInfo
							.setProduct_status(Integer.parseInt(cursor
									.getString(cursor
											.getColumnIndex("product_status"))));
					productInfo.setTop_cat_id(cursor.getString(cursor
							.getColumnIndex("top_cat_id")));
					productInfo.setTop_cat_name(cursor.getString(cursor
							.getColumnIndex("top_cat_name")));
					productInfos.add(productInfo);
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		return productInfos;
	}

	/**
	 * Looks up one product by bar code; when several rows match, only the first is read.
	 */
	public ProductInfo getProductByBarCode(String barCode) {
		ProductInfo productInfo = null;
		if (database != null && !TextUtils.isEmpty(barCode)) {
			Cursor cursor = database.query("productinfo", new String[] {
					"expire_time", "bar_code", "product_id", "product_price",
					"product_name", "open_tips", "min_price", "max_price",
					"open_expire_time", "cat_id", "cat_name", "top_cat_id",
					"top_cat_name", "product_status", "brandinfo_id",
					"product_idx_letter" }, "bar_code=?",
					new String[] { barCode }, null, null, null);
			// Created before the lookup, so a bar code with no match still returns a ProductInfo
			// whose fields are all unset rather than null; callers must check a field to tell
			// found from not found.
			productInfo = new ProductInfo();
			if (cursor != null && cursor.moveToFirst()) {
				productInfo.setBar_code(cursor.getString(cursor
						.getColumnIndex("bar_code")));
				productInfo.setBrandinfo_id(cursor.getString(cursor
						.getColumnIndex("brandinfo_id")));
				productInfo.setCat_id(cursor.getString(cursor
						.getColumnIndex("cat_id")));
				productInfo.setCat_name(cursor.getString(cursor
						.getColumnIndex("cat_name")));
				productInfo.setExpire_time(cursor.getString(cursor
						.getColumnIndex("expire_time")));
				productInfo.setMax_price(cursor.getString(cursor
						.getColumnIndex("max_price")));
				productInfo.setMin_price(cursor.getString(cursor
						.getColumnIndex("min_price")));
				productInfo.setOpen_expire_time(cursor.getString(cursor
						.getColumnIndex("open_expire_time")));
				productInfo.setOpen_tips(cursor.getString(cursor
						.getColumnIndex("open_tips")));
				productInfo.setProduct_id(cursor.getString(cursor
						.getColumnIndex("product_id")));
				productInfo.setProduct_idx_letter(cursor.getString(cursor
						.getColumnIndex("product_idx_letter")));
				productInfo.setProduct_name(cursor.getString(cursor
						.getColumnIndex("product_name")));
				productInfo.setProduct_price(cursor.getString(cursor
						.getColumnIndex("product_price")));
				productInfo.setProduct_status(Integer.parseInt(cursor
						.getString(cursor.getColumnIndex("product_status"))));
				productInfo.setTop_cat_id(cursor.getString(cursor
						.getColumnIndex("top_cat_id")));
				productInfo.setTop_cat_name(cursor.getString(cursor
						.getColumnIndex("top_cat_name")));
				cursor.close();
			}
		}
		return productInfo;
	}

	/**
	 * Same lookup as getProductByBarCode, keyed on product_id: null for an empty id or no
	 * connection, and an unset ProductInfo when no row matches.
	 */
	public ProductInfo getProductByProductId(String productId) {
		ProductInfo productInfo = null;
		if (database != null && !TextUtils.isEmpty(productId)) {
			Cursor cursor = database.query("productinfo", new String[] {
					"expire_time", "bar_code", "product_id", "product_price",
					"product_name", "open_tips", "min_price", "max_price",
					"open_expire_time", "cat_id", "cat_name", "top_cat_id",
					"top_cat_name", "product_status", "brandinfo_id",
					"product_idx_letter" }, "product_id=?",
					new String[] { productId }, null, null, null);
			productInfo = new ProductInfo();
			if (cursor != null && cursor.moveToFirst()) {
				productInfo.setBar_code(cursor.getString(cursor
						.getColumnIndex("bar_code")));
				productInfo.setBrandinfo_id(cursor.getString(cursor
						.getColumnIndex("brandinfo_id")));
				productInfo.setCat_id(cursor.getString(cursor
						.getColumnIndex("cat_id")));
				productInfo.setCat_name(cursor.getString(cursor
						.getColumnIndex("cat_name")));
				productInfo.setExpire_time(cursor.getString(cursor
						.getColumnIndex("expire_time")));
				productInfo.setMax_price(cursor.getString(cursor
						.getColumnIndex("max_price")));
				productInfo.setMin_price(cursor.getString(cursor
						.getColumnIndex("min_price")));
				productInfo.setOpen_expire_time(cursor.getString(cursor
						.getColumnIndex("open_expire_time")));
				productInfo.setOpen_tips(cursor.getString(cursor
						.getColumnIndex("open_tips")));
				productInfo.setProduct_id(cursor.getString(cursor
						.getColumnIndex("product_id")));
				productInfo.setProduct_idx_letter(cursor.getString(cursor
						.getColumnIndex("product_idx_letter")));
				productInfo.setProduct_name(cursor.getString(cursor
						.getColumnIndex("product_name")));
				productInfo.setProduct_price(cursor.getString(cursor
						.getColumnIndex("product_price")));
				productInfo.setProduct_status(Integer.parseInt(cursor
						.getString(cursor.getColumnIndex("product_status"))));
				productInfo.setTop_cat_id(cursor.getString(cursor
						.getColumnIndex("top_cat_id")));
				productInfo.setTop_cat_name(cursor.getString(cursor
						.getColumnIndex("top_cat_name")));
				cursor.close();
			}
		}
		return productInfo;
	}

	/**
	 * Returns the first colorinfo row for the bar code, an unset ColorInfo when none matches, or
	 * null for an empty bar code or no connection.
	 */
	public ColorInfo getColorByBarCode(String barCode) {
		ColorInfo colorInfo = null;
		if (database != null && !TextUtils.isEmpty(barCode)) {
			Log.i("dbtrace", "barcode = " + barCode);
			Cursor cursor = database
					.query("colorinfo", new String[] { "product_id",
							"color_name", "bar_code" }, "bar_code=?",
							new String[] { barCode }, null, null, null);
			colorInfo = new ColorInfo();
			if (cursor != null && cursor.moveToFirst()) {
				int count = cursor.getCount();
				Log.i("dbtrace", "cursor = " + count);
				Logger.debug("CosmeticSQLiteManager", "=== ColorInfo size === "
						+ count);
				colorInfo.setProduct_id(cursor.getString(cursor
						.getColumnIndex("product_id")));
				colorInfo.setColor_name(cursor.getString(cursor
						.getColumnIndex("color_name")));
				colorInfo.setBar_code(cursor.getString(cursor
						.getColumnIndex("bar_code")));
				cursor.close();
			}
		}
		return colorInfo;
	}

	/**
	 * Collects every color row for a product. An empty list means no match, and null means an
	 * empty id or no connection.
	 */
	public List<ColorInfo> getColorsByProductId(String productId) {
		List<ColorInfo> colorInfos = null;
		if (database != null && !TextUtils.isEmpty(productId)) {
			colorInfos = new ArrayList<ColorInfo>();
			Cursor cursor = database
					.query("colorinfo", new String[] { "product_id",
							"color_name", "bar_code" }, "product_id=?",
							new String[] { productId }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int count = cursor.getCount();
				Logger.debug("CosmeticSQLiteManager", "=== ColorInfo size === "
						+ count);
				for (int i = 0; i < count; i++) {
					ColorInfo colorInfo = new ColorInfo();
					colorInfo.setProduct_id(cursor.getString(cursor
							.getColumnIndex("product_id")));
					colorInfo.setColor_name(cursor.getString(cursor
							.getColumnIndex("color_name")));
					colorInfo.setBar_code(cursor.getString(cursor
							.getColumnIndex("bar_code")));
					colorInfos.add(colorInfo);
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		return colorInfos;
	}

	/**
	 * 插入数据库记录
	 * 
	 * @param record
	 *            插入的对象
	 * 
	 * @param tableName
	 *            表名
	 */
	public void insertRecord(Object record, String tableName) {
		// Field names of the record's class become column names, so each declared field must match
		// a column in tableName.
		if (database != null && record != null) {
			// Only fields declared by the record's own class are read, static ones included;
			// inherited fields are not copied.
			Field[] fields = record.getClass().getDeclaredFields();
			int size = fields.length;
			ContentValues values = new ContentValues();
			for (int i = 0; i < size; i++) {
				// Lets private fields be read; a field that still cannot be read is logged and
				// left out of the row.
				fields[i].setAccessible(true);
				try {
					Object value = fields[i].get(record);
					// Every value is stored as text, e.g. an int field holding 3 becomes "3"; a
					// null field is written as SQL NULL.
					values.put(fields[i].getName(),
							value == null ? null : String.valueOf(value));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
			// endTransaction in the finally block commits only if setTransactionSuccessful was
			// reached, and otherwise rolls back.
			database.beginTransaction();
			try {
				// insert signals a rejected row by returning -1, which is not read here; the catch
				// handles only exceptions the call throws.
				database.insert(tableName, null, values);
				database.setTransactionSuccessful();
			} catch (Exception e) {
				Logger.error("CosmeticSQLiteManager", "=== setDataToLocalDatabase === "
						+ e.toString());
			} finally {
				database.endTransaction();
			}
		}
	}

	/**
	 * 修改数据库记录
	 * 
	 * @param record
	 *            更新的对象
	 * 
	 * @param tableName
	 *            表名
	 * 
	 * @param column
	 *            更新字段的描述
	 * 
	 * @param columnValue
	 *            更新的值
	 */
	public void updateRecord(Object record, String tableName, String column,
			String columnValue) {
		if (database != null && record != null) {
			// Builds the values exactly as insertRecord does, so every declared field is written,
			// including the key column itself.
			Field[] fields = record.getClass().getDeclaredFields();
			int size = fields.length;
			ContentValues values = new ContentValues();
			for (int i = 0; i < size; i++) {
				fields[i].setAccessible(true);
				try {
					Object value = fields[i].get(record);
					values.put(fields[i].getName(),
							value == null ? null : String.valueOf(value));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
			database.beginTransaction();
			try {
				// The WHERE clause is column + "=" + columnValue as text, with the same quoting
				// rule as hasRow; all matching rows are updated.
				database.update(tableName, values, column + "=" + columnValue, null);

				database.setTransactionSuccessful();
			} catch (Exception e) {
				Logger.error("CosmeticSQLiteManager", "=== updateLocalDatabase === "
						+ e.toString());
			} finally {
				database.endTransaction();
			}
		}
	}

	/**
	 * 删除数据库记录
	 * 
	 * @param tableName
	 *            表名
	 * @param column
	 *            删除字段的描述
	 * 
	 * @param columnValue
	 *            删除字段的值
	 */
	public void deleteRecords(String tableName, String column, String columnValue) {
		if (database != null) {
			database.beginTransaction();
			try {
				// Removes every row where the column equals columnValue; the value enters the SQL
				// as text, so a text value must be quoted.
				database.delete(tableName, column + "=" + columnValue, null);
				database.setTransactionSuccessful();
			} catch (Exception e) {
				Logger.error("CosmeticSQLiteManager", "=== deleteLocalDatabase === "
						+ e.toString());
			} finally {
				database.endTransaction();
			}
		}
	}
}
