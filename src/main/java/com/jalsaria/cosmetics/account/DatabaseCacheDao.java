/*
 * Stores and reads cosmetics records and user profiles in the local LitePal database through one
 * shared instance, and turns a cosmetics record into the JSON object sent to the server. Cosmetics
 * rows are keyed by the pair of uid and cosmetic_id: saving inserts a row, the query methods
 * filter by uid, and the three update methods rewrite the rows that match such a pair. User rows
 * are found by uid when saved and by the stored "sso" value when the current user is read, so
 * queryCurrentUser finds only a user whose saved row carries that sso.
 */
package com.jalsaria.cosmetics.account;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.entity.LocalCosmeticsInfo;
import com.jalsaria.cosmetics.entity.UserInfo;
import com.jalsaria.cosmetics.net.NetworkUtil;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class DatabaseCacheDao {
	
	/**
	 * Created when the class loads; getInstance hands out this object.
	 */
	private static DatabaseCacheDao instance = new DatabaseCacheDao();
	
	public static DatabaseCacheDao getInstance(){
		if(instance == null){
			synchronized (DatabaseCacheDao.class) {
				if(instance == null){
					instance = new DatabaseCacheDao();
				}
			}
		}
		return instance;
	}
	
	/**
	 * True when the network is unavailable or the stored "sso" string is null or empty; false only
	 * when both are present.
	 */
	public static boolean isSsoMissing(Context context){
		return !NetworkUtil.isNetworkAvailable(context) || 
				  UIApplication.helper.getString("sso") == null || 
				  TextUtils.isEmpty(UIApplication.helper.getString("sso"));
	}
	
	/**
	 * 添加美妆
	 */
	public void saveCosmetic(LocalCosmeticsInfo info){
		
		if(info != null){
			// save() inserts a new row, and its boolean result is only logged, so a failed insert
			// is not reported to the caller; a null info is ignored.
			if(info.save()){
				Logger.debug("DatabaseCacheDao", "--- 数据添加成功 ---");
			} else {
				Logger.debug("DatabaseCacheDao", "--- 数据添加失败 ---");
			}
		}
	}
	
	/**
	 * 根据uid查询当前用户的美妆资料
	 */
	public List<LocalCosmeticsInfo> queryByUid(String uid){
		
		// An empty or null uid returns null rather than an empty list, so callers must check for
		// null.
		if(TextUtils.isEmpty(uid)){
			return null;
		}
		return DataSupport.where("uid = ?", uid)
								 			  		 .find(LocalCosmeticsInfo.class);
	}
	
	/**
	 * 根据uid查询当前用户product_status为1的美妆资料
	 */
	public List<LocalCosmeticsInfo> queryOnSaleByUid(String uid){
		
		if(TextUtils.isEmpty(uid)){
			return null;
		}
		// Filtering happens in memory after every row for the uid is loaded; for rows with
		// product_status 1, 0, 1 the result holds the first and third.
		List<LocalCosmeticsInfo> cosmetics = DataSupport.where("uid = ?", uid)
								 			  		 .find(LocalCosmeticsInfo.class);
		// A null or empty query result is returned as is, so the caller may get null, an empty
		// list or the filtered copy.
		if(cosmetics == null || cosmetics.isEmpty()){
			return cosmetics;
		}
		int size = cosmetics.size();
		List<LocalCosmeticsInfo> results = new ArrayList<LocalCosmeticsInfo>();
		for (int i = 0; i < size; i++) {
			if(cosmetics.get(i).getProduct_status() == 1){
				results.add(cosmetics.get(i));
			}
		}
		// The loaded list is cleared once the filtered copy is built; only the copy is returned.
		cosmetics.clear();
		return results;
	}
	
	/**
	 * 根据buy_time字段查询该用户的所有美妆记录
	 */
	public List<LocalCosmeticsInfo> queryByUidAndBuyTime(String uid, String... buyTime){
		
		if(TextUtils.isEmpty(uid)){
			return null;
		}
		// Both bounds are inclusive and compared against the stored buy_time column. When buyTime
		// is given it needs at least two entries: the first is the lower bound, the second the
		// upper, and any more are ignored.
		String where = "uid = ? and buy_time >= ? and buy_time <= ?";
		// A null or empty buyTime drops the range and returns every row for the uid, the same as
		// queryByUid.
		if(buyTime == null || buyTime.length == 0){
			where = "uid = ?";
		}
		return (buyTime == null || buyTime.length == 0 ? 
				  DataSupport.where(where, uid).find(LocalCosmeticsInfo.class) : 
				  DataSupport.where(where, uid, buyTime[0], buyTime[1]).find(LocalCosmeticsInfo.class));
	}
	
	/**
	 * 更新某个美妆
	 */
	public void updateCosmetic(LocalCosmeticsInfo info){
		
		if(info == null){
			return ;
		}
		// Only the columns named here are written, each from its getter; fields not listed keep
		// their stored values.
		ContentValues values = new ContentValues();
		values.put("cosmetic_id", info.getCosmetic_id());
		values.put("uid", info.getUid());
		values.put("top_cat_id", info.getTop_cat_id());
		values.put("top_cat_name", info.getTop_cat_name());
		values.put("cat_id", info.getCat_id());
		values.put("cat_name", info.getCat_name());
		values.put("brand_id", info.getBrand_id());
		values.put("brand_name", info.getBrand_name());
		values.put("product_id", info.getProduct_id());
		values.put("product_name", info.getProduct_name());
		values.put("product_price", info.getProduct_price());
		values.put("product_num", info.getProduct_num());
		values.put("is_open", info.getIs_open());
		values.put("expire_time", info.getExpire_time());
		values.put("buy_time", info.getBuy_time());
		values.put("color", info.getColor());
		values.put("bar_code", info.getBar_code());
		values.put("used_time", info.getUsed_time());
		values.put("delete_time", info.getDelete_time());
		values.put("open_time", info.getOpen_time());
		values.put("product_status", info.getProduct_status());
		values.put("add_time", info.getAdd_time());
		values.put("is_sync", info.getIs_sync());
		values.put("client_id", info.getClient_id());
		
		// Rows are matched by the uid and cosmetic_id held in info itself, so this cannot move a
		// record to another uid; updateCosmeticsByUid matches on a separate uid for that.
		DataSupport.updateAll(LocalCosmeticsInfo.class, values, "uid = ? and cosmetic_id = ?", info.getUid(), info.getCosmetic_id());
	}
	
	/**
	 * 根据uid和cosmetic_id更新美妆记录
	 */
	public void updateCosmeticsByUid(String uid, LocalCosmeticsInfo info){
		
		if(info == null){
			return ;
		}
		ContentValues values = new ContentValues();
		
		// Column names come from the Java field names. A null field stays a null column.
		Field[] fields = info.getClass().getDeclaredFields();
		int size = fields.length;
		for (int i = 0; i < size; i++) {
			// setAccessible lets private fields be read; each value goes in as its String.valueOf
			// text.
			fields[i].setAccessible(true);
			try {
				Object value = fields[i].get(info);
				values.put(fields[i].getName(), value == null ? null : String.valueOf(value));
			} catch (IllegalAccessException e) {
				// A field that cannot be read is skipped after its trace is printed; the update
				// still runs with the other columns.
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		// The match uses the uid argument while the written uid comes from info, so a record can
		// be moved: LocalAsyncTaskDao sets info's uid to the logged-in user and passes
		// "default_user" here, which reassigns that row.
		DataSupport.updateAll(LocalCosmeticsInfo.class, values, "uid = ? and cosmetic_id = ?", uid, info.getCosmetic_id());
	}
	
	/**
	 * 根据cosmetic_id和uid更新所有的美妆记录
	 */
	public void updateCosmeticsByIds(String uid, String cosmeticId, LocalCosmeticsInfo info){
		
		if(info == null){
			return ;
		}
		ContentValues values = new ContentValues();
		
		// Same reflective copy as updateCosmeticsByUid, but both the uid and cosmetic_id that find
		// the row come from the arguments, so info's own cosmetic_id can replace the key.
		Field[] fields = info.getClass().getDeclaredFields();
		int size = fields.length;
		for (int i = 0; i < size; i++) {
			fields[i].setAccessible(true);
			try {
				Object value = fields[i].get(info);
				values.put(fields[i].getName(), value == null ? null : String.valueOf(value));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		Logger.error("DatabaseCacheDao", "uid === " + uid);
		Logger.error("DatabaseCacheDao", "cosmetic_id === " + cosmeticId);
		// The updated-row count is only logged.
		int updatedRows = DataSupport.updateAll(LocalCosmeticsInfo.class, values, "uid = ? and cosmetic_id = ?", uid, cosmeticId);
		Logger.error("DatabaseCacheDao", "=== ID === " + updatedRows);
	}
	
	public void saveUser(UserInfo user){
		
		if(user != null){
			// An existing row for the uid decides between update and insert, so saving an already
			// stored uid updates rather than adds a row.
			List<UserInfo> list = DataSupport.where("uid = ?", user.getUid()).find(UserInfo.class);
			
			if(list != null && !list.isEmpty()){
				//更新用户信息
				ContentValues values = new ContentValues();
				
				// Every declared field except "id" is copied, so the row keeps its own id while
				// the other columns take the user's values.
				Field[] fields = user.getClass().getDeclaredFields();
				int size = fields.length;
				for (int i = 0; i < size; i++) {
					fields[i].setAccessible(true);
					
					try {
						String name = fields[i].getName();
						String value = String.valueOf(fields[i].get(user));
						if(!TextUtils.isEmpty(name) && !name.equals("id")){
							values.put(name, value);
						}
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				} 
				// Every row with this uid gets the new values.
				DataSupport.updateAll(UserInfo.class, values, "uid = ?", user.getUid());
				Logger.debug("DatabaseCacheDao", "---更新用户资料---");
			} else {
				if(user.save()){
					Logger.debug("DatabaseCacheDao", "---添加新用户成功---");
				} else {
					Logger.debug("DatabaseCacheDao", "---添加新用户失败---");
				}
			}
		}
	}
	
	public UserInfo queryCurrentUser(){
		
		UserInfo user = null;
		// The value stored under "sso" is the lookup key; this method logs it only as a mask.
		String sso = UIApplication.helper.getString("sso");
		Logger.error("DatabaseCacheDao", "=== your sso is === " + (UrlBuilder.isBlank(sso) ? "empty" : "******"));
		// A blank sso returns null without touching the database.
		if(UrlBuilder.isBlank(sso)){
			return user;
		}
		//根据sso查询数据
		List<UserInfo> lists = DataSupport.where("sso = ?", sso).find(UserInfo.class);
		
		if(lists != null && !lists.isEmpty()){
			Logger.error("DatabaseCacheDao", "成功读取用户信息");
			// If several rows share the sso, the first one returned is used.
			user = lists.get(0);
		} else {
			Logger.error("DatabaseCacheDao", "读取用户信息失败");
		}
		return user;
	}
	
	/**
	 * 此方法要客户端去生成json
	 */
	public static JSONObject toJson(LocalCosmeticsInfo info){
		
		// info must not be null; its getters are called directly.
		JSONObject jObj = new JSONObject();
		try {
			String locCosmeticId = "";
			// Empty ids, the literal text "null" and ids starting with "default_cosmetic_id" all
			// go out as "0"; any other id is sent unchanged.
			if(TextUtils.isEmpty(info.getCosmetic_id()) || info.getCosmetic_id().equals("null")){
				locCosmeticId = "0";
			}else {
				if(info.getCosmetic_id().startsWith("default_cosmetic_id")){
					//默认的美妆id传0
					locCosmeticId = "0";
				} else {
					locCosmeticId = info.getCosmetic_id();
				}
			}
			
			jObj.put("cosmetic_id", locCosmeticId);
			
			jObj.put("uid", info.getUid());
			// Text fields that UrlBuilder.isBlank judges blank are sent as empty strings instead
			// of their stored value.
			String top_cat_id = UrlBuilder.isBlank(info.getTop_cat_id()) ? "" : info.getTop_cat_id();
			jObj.put("top_cat_id", top_cat_id);
			String top_cat_name = UrlBuilder.isBlank(info.getTop_cat_name()) ? "" : info.getTop_cat_name();
			jObj.put("top_cat_name", top_cat_name);
			String cat_id = UrlBuilder.isBlank(info.getCat_id()) ? "" : info.getCat_id();
			jObj.put("cat_id", cat_id);
			String cat_name = UrlBuilder.isBlank(info.getCat_name()) ? "" : info.getCat_name();
			jObj.put("cat_name", cat_name);
			String brand_id = UrlBuilder.isBlank(info.getBrand_id()) ? "" : info.getBrand_id();
			jObj.put("brand_id", brand_id);
			String brand_name = UrlBuilder.isBlank(info.getBrand_name()) ? "" : info.getBrand_name();
			jObj.put("brand_name", brand_name);
			String product_id = UrlBuilder.isBlank(info.getProduct_id()) ? "" : info.getProduct_id();
			jObj.put("product_id", product_id);
			String product_name = UrlBuilder.isBlank(info.getProduct_name()) ? "" : info.getProduct_name();
			jObj.put("product_name", product_name);
			// These values are put as their getters return them, without the blank check.
			jObj.put("product_price", info.getProduct_price());
			jObj.put("product_num", info.getProduct_num());
			jObj.put("is_open", info.getIs_open());
			String expire_time = UrlBuilder.isBlank(info.getExpire_time()) ? "" : info.getExpire_time();
			jObj.put("expire_time", expire_time);
			String buy_time = UrlBuilder.isBlank(info.getBuy_time()) ? "" : info.getBuy_time();
			jObj.put("buy_time", buy_time);
			String color = UrlBuilder.isBlank(info.getColor()) ? "" : info.getColor();
			jObj.put("color", color);
			String bar_code = UrlBuilder.isBlank(info.getBar_code()) ? "" : info.getBar_code();
			jObj.put("bar_code", bar_code);
			String used_time = UrlBuilder.isBlank(info.getUsed_time()) ? "" : info.getUsed_time();
			jObj.put("used_time", used_time);
			String delete_time = UrlBuilder.isBlank(info.getDelete_time()) ? "" : info.getDelete_time();
			jObj.put("delete_time", delete_time);
			String open_time = UrlBuilder.isBlank(info.getOpen_time()) ? "" : info.getOpen_time();
			jObj.put("open_time", open_time);
			jObj.put("product_status", info.getProduct_status());
			String add_time = UrlBuilder.isBlank(info.getAdd_time()) ? "" : info.getAdd_time();
			jObj.put("add_time", add_time);
			//is_sync 固定为 1
			jObj.put("is_sync", 1);
			// An empty client_id becomes cosmetic_id plus "a"; one starting with
			// "default_cosmetic_id" or differing from cosmetic_id is kept; one equal to
			// cosmetic_id also becomes cosmetic_id plus "a". For cosmetic_id "57" and client_id
			// "57" the result is "57a", while client_id "x9" stays "x9".
			String locClientId = "";
			if(TextUtils.isEmpty(info.getClient_id())){
				locClientId = info.getCosmetic_id() + "a";
			}else {
				if(info.getClient_id().startsWith("default_cosmetic_id") || !info.getClient_id().equals(info.getCosmetic_id())){
					locClientId = info.getClient_id();
				} else {
					locClientId = info.getCosmetic_id() + "a";
				}
			}
			jObj.put("client_id", locClientId);
			//是否扫码添加
			jObj.put("is_scan", info.getIsFromScan());
		} catch (JSONException e) {
			// On a JSONException the object is returned with whatever keys were put before the
			// failure.
			e.printStackTrace();
		}
		return jObj;
	}
}
