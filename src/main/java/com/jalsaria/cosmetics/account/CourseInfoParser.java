/*
 * Turns the server's course detail JSON into a CosmeticInfoData. Scalar fields are copied with
 * optString or optInt, so missing keys give "" or 0. Nested sections arrive as JSON text and are
 * parsed by the helper methods. Each list is set only when non-empty, so an absent section is
 * never replaced by an empty list. On a JSONException, filling stops at that point and the partly
 * filled object is returned rather than null.
 */
package com.jalsaria.cosmetics.account;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsaria.cosmetics.entity.CosmeticComment;
import com.jalsaria.cosmetics.entity.CosmeticInfoData;
import com.jalsaria.cosmetics.entity.CosmeticPhoto;
import com.jalsaria.cosmetics.entity.CosmeticProduct;
import com.jalsaria.cosmetics.entity.ShareConfig;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.JsonParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseInfoParser {

	public CosmeticInfoData parseCourseInfo(String info) {
		CosmeticInfoData courseInfo = new CosmeticInfoData();
		try {
			JSONObject object = new JSONObject(info);
			courseInfo.setCourse_id(object.optString("course_id"));
			courseInfo.setUid(object.optString("uid"));
			courseInfo.setCategory_id(object.optString("category_id"));
			courseInfo.setFormat_type(object.optString("format_type"));
			courseInfo.setCourse_title(object.optString("course_title"));
			courseInfo.setCourse_video(object.optString("course_video"));
			courseInfo.setVideo_time(object.optString("video_time"));
			courseInfo.setCourse_content(object.optString("course_content"));
			courseInfo.setCourse_cover(object.optString("course_cover"));
			courseInfo.setCourse_cover_width(object.optString("course_cover_width"));
			courseInfo.setCourse_cover_height(object.optString("course_cover_height"));
			courseInfo.setSee_count(object.optString("see_count"));
			courseInfo.setPraise_count(object.optString("praise_count"));
			courseInfo.setComment_number(object.optString("comment_number"));
			courseInfo.setNickname(object.optString("nickname"));
			courseInfo.setAvatar(object.optString("avatar"));
			courseInfo.setCourse_num(object.optString("course_num"));
			// The JSON key is subscribe_count, although the setter is named for subscription;
			// renaming either side breaks this mapping.
			courseInfo.setSubscription_count(object.optString("subscribe_count"));
			// optInt yields 0 for a missing or non-numeric value, so is_praise, is_subscribe and
			// grade default to 0.
			courseInfo.setIs_praise(object.optInt("is_praise"));
			courseInfo.setMakeup_number(object.optString("makeup_number"));
			courseInfo.setWallet_number(object.optString("wallet_number"));
			courseInfo.setComment_count(object.optString("comment_count"));
			courseInfo.setIs_subscribe(object.optInt("is_subscribe"));
			courseInfo.setGrade(object.optInt("grade"));
			courseInfo.setCourse_video_width(object.optInt("course_video_width"));
			courseInfo.setCourse_video_height(object.optInt("course_video_height"));
			// share_config is read back as its JSON text and then mapped onto ShareConfig by Gson.
			String shareInfo = object.optString("share_config");
			if (!TextUtils.isEmpty(shareInfo)) {
				Gson gson = new Gson();
				ShareConfig shareConfig = gson.fromJson(shareInfo, ShareConfig.class);
				courseInfo.setShare_config(shareConfig);
			}
			String coursePics = object.optString("course_pics");
			// Yields a list of string lists, or null for blank input, which the check below leaves
			// unset.
			List<List<String>> picsList = parseCoursePics(coursePics);
			if (picsList != null && !picsList.isEmpty()) {
				courseInfo.setCourse_pics(picsList);
			}
			String relations = object.optString("relation_goods_list");
			List<CosmeticProduct> relationList = parseProducts(relations);
			if (relationList != null && !relationList.isEmpty()) {
				courseInfo.setRelation_goods_list(relationList);
			}
			String makeupList = object.optString("makeup_list");
			// makeup_list goes straight to JsonParser without the blank guard the other helpers
			// apply.
			List<CosmeticPhoto> makeupLists = JsonParser.parseCosmeticPhotos(makeupList);
			if (makeupLists != null && !makeupLists.isEmpty()) {
				courseInfo.setMakeup_list(makeupLists);
			}
			String commentList = object.optString("comment_list");
			List<CosmeticComment> commentLists = parseComments(commentList);
			if (commentLists != null && !commentLists.isEmpty()) {
				courseInfo.setComment_list(commentLists);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return courseInfo;
	}

	public List<CosmeticComment> parseComments(String comments) {
		// Blank input returns null instead of an empty list; parseCourseInfo checks for both.
		if (UrlBuilder.isBlank(comments)) {
			return null;
		}
		Type type = new TypeToken<List<CosmeticComment>>() {
		}.getType();
		Gson gson = new Gson();
		return gson.fromJson(comments, type);
	}
	
	public List<List<String>> parseCoursePics(String coursePics) {
		if (UrlBuilder.isBlank(coursePics)) {
			return null;
		}
		// Same blank guard as parseComments, then delegated to JsonParser.parseMakeupPics.
		return JsonParser.parseMakeupPics(coursePics);
	}

	/**
	 * Flattens groups shaped like [{category_name, product_list:[…]}] into one list. Only the
	 * first product of each group carries the category name, which marks where a group starts. For
	 * example, a group "Lip" with three products gives three entries, and only the first is named
	 * "Lip".
	 */
	public List<CosmeticProduct> parseProducts(String products) {
		if (UrlBuilder.isBlank(products)) {
			return null;
		}
		List<CosmeticProduct> productList = new ArrayList<CosmeticProduct>();
		try {
			JSONArray array = new JSONArray(products);
			int length = array.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = array.optJSONObject(i);
				String category_name = jsonObject.optString("category_name");
				String product_list = jsonObject.optString("product_list");
				// A group with no products is skipped entirely, so its category name does not
				// appear in the result.
				if (UrlBuilder.isBlank(product_list)) {
					continue;
				}
				JSONArray productArray = new JSONArray(product_list);
				int listSize = productArray.length();
				for (int j = 0; j < listSize; j++) {
					JSONObject productObject = productArray.optJSONObject(j);
					CosmeticProduct product = new CosmeticProduct();
					if (j == 0) {
						product.setCategory_name(category_name);
					}
					product.setBrand_name(productObject.optString("brand_name"));
					product.setProduct_name(productObject
							.optString("product_name"));
					product.setColor_name(productObject.optString("color_name"));
					if (product != null) {
						productList.add(product);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return productList;
	}

}
