/*
 * Turns server JSON text into app entity objects, using org.json for field-by-field mapping and
 * Gson for whole-type mapping. The cosmetics catalogue is flattened: parseCosmeticList walks each
 * brand and passes its product array text to parseProducts, which passes each product's color
 * array text to parseColors. All three fill flat lists that are linked only by brand and product
 * ids. The comment, photo, user and update parsers call parseMakeupPics, parseCommentDataList,
 * parseReceiveCommentEntity and parseShareConfig for nested fields. Most methods return null for
 * blank input, and many swallow parse errors by logging or ignoring them.
 */
package com.jalsaria.cosmetics.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsaria.cosmetics.entity.BrandInfo;
import com.jalsaria.cosmetics.entity.CheckUpdateEntity;
import com.jalsaria.cosmetics.entity.ColorInfo;
import com.jalsaria.cosmetics.entity.CommentData;
import com.jalsaria.cosmetics.entity.CommentInfo;
import com.jalsaria.cosmetics.entity.CommentPraise;
import com.jalsaria.cosmetics.entity.CosmeticComment;
import com.jalsaria.cosmetics.entity.CosmeticListEntity;
import com.jalsaria.cosmetics.entity.CosmeticPhoto;
import com.jalsaria.cosmetics.entity.CusmeticsSquareInfo;
import com.jalsaria.cosmetics.entity.DailySignInfo;
import com.jalsaria.cosmetics.entity.LocalTyrantsInfo;
import com.jalsaria.cosmetics.entity.ManagerRedInfo;
import com.jalsaria.cosmetics.entity.ManagerUserInfo;
import com.jalsaria.cosmetics.entity.ProductInfo;
import com.jalsaria.cosmetics.entity.ReceiveComment;
import com.jalsaria.cosmetics.entity.ReceiveCommentEntity;
import com.jalsaria.cosmetics.entity.SearchTeacherInfo;
import com.jalsaria.cosmetics.entity.ShareConfig;
import com.jalsaria.cosmetics.entity.SquareVstarInfo;
import com.jalsaria.cosmetics.entity.TutorialListInfo;
import com.jalsaria.cosmetics.entity.UserInfoBgInfo;
import com.jalsaria.cosmetics.entity.VstarRankInfo;
import com.jalsaria.cosmetics.entity.VuserInfo;
import com.jalsaria.cosmetics.net.UrlBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	/**
	 * Returns null for empty, "[]" or "null" input; otherwise it returns an entity holding three
	 * flat lists. The entity is built after the try and the lists are filled in place, so a
	 * JSONException part-way through still returns the brands, products and colors added before
	 * it.
	 */
	public static CosmeticListEntity parseCosmeticList(String res) {
		CosmeticListEntity cosmeticListEntity = null;
		if (!TextUtils.isEmpty(res) && !res.equals("[]") && !res.equals("null")) {
			ArrayList<BrandInfo> brands = new ArrayList<BrandInfo>();
			ArrayList<ProductInfo> products = new ArrayList<ProductInfo>();
			// colors is passed down through parseProducts into parseColors and filled there, so it
			// has to exist before the brand loop starts.
			ArrayList<ColorInfo> colors = new ArrayList<ColorInfo>();

			JSONObject jsonObject;
			try {
				JSONArray result = new JSONArray(res);
				int size = result.length();
				for(int i = 0 ; i < size ; i++) {
					jsonObject = result.optJSONObject(i);

					BrandInfo brandInfo = new BrandInfo();
					brandInfo.setBrand_id(jsonObject.optString("brand_id"));
					brandInfo.setBrand_idx_letter(jsonObject.optString("brand_idx_letter"));
					brandInfo.setBrand_name(jsonObject.optString("brand_name"));
					// 没有或不是数字的状态记为 -1, 入库时跳过, 不中断整个解析
					brandInfo.setBrand_status(jsonObject.optInt("brand_status", -1));

					// optString on an array value returns its JSON text, for example
					// [{"product_id":"7"}], which parseProducts parses again. The brand id is
					// passed along so that each product records which brand it came from.
					List<ProductInfo> productInfos = parseProducts(jsonObject.optString("product"), brandInfo.getBrand_id(), colors);
					if(productInfos != null && !productInfos.isEmpty()) {
						products.addAll(productInfos);
					}

					brands.add(brandInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			cosmeticListEntity = new CosmeticListEntity();
			cosmeticListEntity.setBrandInfos(brands);
			cosmeticListEntity.setProductInfos(products);
			cosmeticListEntity.setColorInfos(colors);

			// Only the list sizes are logged, not their contents.
			Logger.debug("PaseJsonUtil", "=== brands size === " + brands.size());
			Logger.debug("PaseJsonUtil", "=== products size === " + products.size());
			Logger.debug("PaseJsonUtil", "=== colors size === " + colors.size());
		}
		return cosmeticListEntity;
	}

	/**
	 * Returns null when UrlBuilder.isBlank(res) is true; otherwise it returns the products parsed
	 * before any JSONException. Colors are appended to the caller's list instead of being
	 * returned. After the full walk that list holds every product's colors in brand order, then
	 * product order.
	 */
	private static List<ProductInfo> parseProducts(String res, String brandId, List<ColorInfo> colors) {
		List<ProductInfo> products = null;
		if(!UrlBuilder.isBlank(res)) {
			products = new ArrayList<ProductInfo>();
			try {
				JSONArray result = new JSONArray(res);
				int size = result.length();
				for(int i = 0 ; i < size ; i++) {
					JSONObject jsonObject = result.optJSONObject(i);
					ProductInfo productInfo = new ProductInfo();
					// Stores the brand id on the product, which is the only link back to the brand
					// once the lists are flattened.
					productInfo.setBrandinfo_id(brandId);
					productInfo.setBar_code(jsonObject.optString("bar_code"));
					productInfo.setCat_id(jsonObject.optString("cat_id"));
					productInfo.setCat_name(jsonObject.optString("cat_name"));
					productInfo.setExpire_time(jsonObject.optString("expire_time"));
					productInfo.setMax_price(jsonObject.optString("max_price"));
					productInfo.setMin_price(jsonObject.optString("min_price"));
					productInfo.setOpen_expire_time(jsonObject.optString("open_expire_time"));
					productInfo.setOpen_tips(jsonObject.optString("open_tips"));
					productInfo.setProduct_id(jsonObject.optString("product_id"));
					productInfo.setProduct_idx_letter(jsonObject.optString("product_idx_letter"));
					productInfo.setProduct_name(jsonObject.optString("product_name"));
					productInfo.setProduct_price(jsonObject.optString("product_price"));
					// Uses the same -1 fallback as brand_status. This value is copied onto each of
					// this product's colors below.
					productInfo.setProduct_status(jsonObject.optInt("product_status", -1));
					productInfo.setTop_cat_id(jsonObject.optString("top_cat_id"));
					productInfo.setTop_cat_name(jsonObject.optString("top_cat_name"));

					List<ColorInfo> colorInfos = parseColors(jsonObject.optString("color"), productInfo.getProduct_id(), productInfo.getProduct_status());
					if(colorInfos != null && !colorInfos.isEmpty()) {
						colors.addAll(colorInfos);
					}

					products.add(productInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return products;
	}

	/**
	 * Each color takes only its name and bar code from JSON; the product id and status come from
	 * the parent product. For example, a product with status 2 gives all of its colors status 2.
	 * Returns null for blank text.
	 */
	private static List<ColorInfo> parseColors(String res, String productId, int productStatus) {
		List<ColorInfo> colors = null;
		if(!UrlBuilder.isBlank(res)) {
			colors = new ArrayList<ColorInfo>();
			try {
				JSONArray result = new JSONArray(res);
				int size = result.length();
				for(int i = 0 ; i < size ; i++) {
					JSONObject jsonObject = result.optJSONObject(i);
					ColorInfo colorInfo = new ColorInfo();
					colorInfo.setColor_name(jsonObject.optString("color_name"));
					colorInfo.setBar_code(jsonObject.optString("bar_code"));
					colorInfo.setProduct_id(productId);
					colorInfo.setProduct_status(productStatus);
					colors.add(colorInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return colors;
	}

	public static List<TutorialListInfo> parseTutorials(String res) {
		List<TutorialListInfo> data = null;
		// Empty, "[]" or "null" input gives null. Any failure inside the try is swallowed and
		// leaves an empty list, so callers have to treat null and empty differently. This includes
		// malformed JSON, and also whitespace-only text, for which Gson returns null and addAll
		// then throws.
		if (!TextUtils.isEmpty(res) && !res.equals("[]") && !res.equals("null")) {
			data = new ArrayList<TutorialListInfo>();

			try {
				Type type = new TypeToken<List<TutorialListInfo>>(){}.getType();
				data.addAll(new Gson().fromJson(res, type));
			} catch (Exception e) {
			}
		}
		return data;
	}

	/**
	 * Uses the same guard and swallow-all handling as parseTutorials: null for empty, "[]" or
	 * "null" input, and an empty list on any parse failure.
	 */
	public static List<SquareVstarInfo> parseSquareVstars(String res) {
		List<SquareVstarInfo> data = null;
		if (!TextUtils.isEmpty(res) && !res.equals("[]") && !res.equals("null")) {
			data = new ArrayList<SquareVstarInfo>();

			try {
				Type type = new TypeToken<List<SquareVstarInfo>>(){}.getType();
				data.addAll(new Gson().fromJson(res, type));
			} catch (Exception e) {
			}
		}
		return data;
	}

	/**
	 * Unlike the neighbouring list parsers this one never returns null, because a malformed body
	 * is also swallowed into the empty list.
	 */
	public static List<UserInfoBgInfo> parseUserInfoBgs(String res) {
		// 没有预设封面时是空表 (调用方直接 addAll)
		List<UserInfoBgInfo> data = new ArrayList<UserInfoBgInfo>();
		if (!TextUtils.isEmpty(res) && !res.equals("[]") && !res.equals("null")) {
			try {
				Type type = new TypeToken<List<UserInfoBgInfo>>(){}.getType();
				data.addAll(new Gson().fromJson(res, type));
			} catch (Exception e) {
			}
		}
		return data;
	}

	/**
	 * Like parseTutorials, this returns null when the input is skipped and an empty list when
	 * parsing fails.
	 */
	public static List<VstarRankInfo> parseVstarRanks(String res) {
		List<VstarRankInfo> data = null;
		if (!TextUtils.isEmpty(res) && !res.equals("[]") && !res.equals("null")) {
			data = new ArrayList<VstarRankInfo>();

			try {
				Type type = new TypeToken<List<VstarRankInfo>>(){}.getType();
				data.addAll(new Gson().fromJson(res, type));
			} catch (Exception e) {
			}
		}
		return data;
	}

	public static List<ManagerUserInfo> parseManagerUsers(String res) {
		List<ManagerUserInfo> data = null;
		if (!TextUtils.isEmpty(res) && !res.equals("[]") && !res.equals("null")) {
			data = new ArrayList<ManagerUserInfo>();

			try {
				Type type = new TypeToken<List<ManagerUserInfo>>(){}.getType();
				data.addAll(new Gson().fromJson(res, type));
			} catch (Exception e) {
			}
		}
		return data;
	}

	public static List<ManagerRedInfo> parseManagerReds(String res) {
		List<ManagerRedInfo> data = null;
		if (!TextUtils.isEmpty(res) && !res.equals("[]") && !res.equals("null")) {
			data = new ArrayList<ManagerRedInfo>();

			try {
				Type type = new TypeToken<List<ManagerRedInfo>>(){}.getType();
				data.addAll(new Gson().fromJson(res, type));
			} catch (Exception e) {
			}
		}
		return data;
	}

	/**
	 * Uses the same null-versus-empty contract as parseTutorials.
	 */
	public static List<CusmeticsSquareInfo> parseCusmeticsSquares(String res) {
		List<CusmeticsSquareInfo> data = null;
		if (!TextUtils.isEmpty(res) && !res.equals("[]") && !res.equals("null")) {
			data = new ArrayList<CusmeticsSquareInfo>();

			try {
				Type type = new TypeToken<List<CusmeticsSquareInfo>>(){}.getType();
				data.addAll(new Gson().fromJson(res, type));
			} catch (Exception e) {
			}
		}
		return data;
	}

	public static List<SearchTeacherInfo> parseSearchTeachers(String res) {
		List<SearchTeacherInfo> data = null;
		if (!TextUtils.isEmpty(res) && !res.equals("[]") && !res.equals("null")) {
			data = new ArrayList<SearchTeacherInfo>();

			try {
				Type type = new TypeToken<List<SearchTeacherInfo>>(){}.getType();
				data.addAll(new Gson().fromJson(res, type));
			} catch (Exception e) {
			}
		}
		return data;
	}

	/**
	 * Gson maps each array element to CosmeticComment by field name, and any failure is dropped
	 * silently.
	 */
	public static List<CosmeticComment> parseCosmeticComments(String res) {
		List<CosmeticComment> data = null;
		if (!TextUtils.isEmpty(res) && !res.equals("[]") && !res.equals("null")) {
			data = new ArrayList<CosmeticComment>();

			try {
				Type type = new TypeToken<List<CosmeticComment>>(){}.getType();
				data.addAll(new Gson().fromJson(res, type));
			} catch (Exception e) {
			}
		}
		return data;
	}

	public static List<LocalTyrantsInfo> parseLocalTyrants(String res) {
		List<LocalTyrantsInfo> data = null;
		if (!TextUtils.isEmpty(res) && !res.equals("[]") && !res.equals("null")) {
			data = new ArrayList<LocalTyrantsInfo>();

			try {
				Type type = new TypeToken<List<LocalTyrantsInfo>>(){}.getType();
				data.addAll(new Gson().fromJson(res, type));
			} catch (Exception e) {
			}
		}
		return data;
	}

	/**
	 * Parses an array of string arrays: [["a.jpg","b.jpg"],["c.jpg"]] gives two inner lists. There
	 * is no try block, so a Gson JsonSyntaxException goes to the caller, and the JSONException
	 * handlers there do not catch it. A JSON null literal yields null.
	 */
	public static List<List<String>> parseMakeupPics(String res) {
		List<List<String>> data = null;
		if(!UrlBuilder.isBlank(res)) {
			Type type = new TypeToken<List<List<String>>>(){}.getType();
			data = new Gson().fromJson(res, type);
		}
		return data;
	}

	/**
	 * The list is created before parsing, so malformed input gives an empty list rather than null.
	 * A JSONException in the middle of the array keeps the photos parsed before it.
	 */
	public static List<CosmeticPhoto> parseCosmeticPhotos(String res) {
		List<CosmeticPhoto> cosmeticPhotos = null;
		if(!UrlBuilder.isBlank(res)) {
			cosmeticPhotos = new ArrayList<CosmeticPhoto>();
			try {
				JSONArray result = new JSONArray(res);
				int size = result.length();
				for(int i = 0 ; i < size ; i++) {
					JSONObject object = result.optJSONObject(i);
					CosmeticPhoto cosmeticPhoto = new CosmeticPhoto();
					cosmeticPhoto.setAdd_time(object.optString("add_time"));
					cosmeticPhoto.setComment_count(object.optString("comment_count"));
					cosmeticPhoto.setCourse_id(object.optString("course_id"));
					cosmeticPhoto.setCourse_title(object.optString("course_title"));
					cosmeticPhoto.setGrade(object.optString("grade"));
					// is_praise is read as an int and is 0 when missing or not numeric.
					cosmeticPhoto.setIs_praise(object.optInt("is_praise"));
					cosmeticPhoto.setMakeup_content(object.optString("makeup_content"));
					cosmeticPhoto.setMakeup_id(object.optString("makeup_id"));
					// makeup_pics is stored only when it is non-empty; otherwise the photo's field
					// is left unset.
					List<List<String>> makePics = parseMakeupPics(object.optString("makeup_pics"));
					if(makePics != null && !makePics.isEmpty()) {
						cosmeticPhoto.setMakeup_pics(makePics);
					}
					cosmeticPhoto.setPraise_count(object.optString("praise_count"));
					cosmeticPhoto.setUid(object.optString("uid"));
					cosmeticPhoto.setAvatar(object.optString("avatar"));
					cosmeticPhoto.setNickname(object.optString("nickname"));
					cosmeticPhotos.add(cosmeticPhoto);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return cosmeticPhotos;
	}

	/**
	 * The CommentInfo is created only after new JSONObject succeeds, so blank or malformed object
	 * text returns null. After that point the opt calls cannot throw JSONException.
	 */
	public static CommentInfo parseCommentInfo(String res) {
		CommentInfo commentInfo = null;
		if(!UrlBuilder.isBlank(res)) {
			try {
				JSONObject object = new JSONObject(res);
				commentInfo = new CommentInfo();
				commentInfo.setMakeup_id(object.optString("makeup_id"));
				commentInfo.setUid(object.optString("uid"));
				commentInfo.setCourse_id(object.optString("course_id"));
				commentInfo.setMakeup_content(object.optString("makeup_content"));
				commentInfo.setAdd_time(object.optString("add_time"));
				commentInfo.setPraise_count(object.optString("praise_count"));
				commentInfo.setComment_count(object.optString("comment_count"));
				commentInfo.setGrade(object.optString("grade"));
				commentInfo.setType(object.optString("type"));
				commentInfo.setSource_id(object.optString("source_id"));
				commentInfo.setNickname(object.optString("nickname"));
				commentInfo.setAvatar(object.optString("avatar"));
				commentInfo.setIs_praise(object.optInt("is_praise"));

				List<List<String>> makePics = parseMakeupPics(object.optString("makeup_pics"));
				if(makePics != null && !makePics.isEmpty()) {
					commentInfo.setMakeup_pics(makePics);
				}

				// praise_list and comment_list are both mapped with Gson. Their parse errors are
				// unchecked and escape the JSONException catch below.
				String praiseList = object.optString("praise_list");
				if(!UrlBuilder.isBlank(praiseList)) {
					Type type = new TypeToken<List<CommentPraise>>(){}.getType();
					commentInfo.setPraise_list(new Gson().fromJson(praiseList, type));
				}

				// comment_list is stored only when it parses to a non-empty list.
				List<CommentData> commentDatas = parseCommentDataList(object.optString("comment_list"));
				if(commentDatas != null && !commentDatas.isEmpty()) {
					commentInfo.setComment_list(commentDatas);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return commentInfo;
	}

	/**
	 * Maps a comment array with Gson and catches nothing. Blank text gives null.
	 */
	public static List<CommentData> parseCommentDataList(String res) {
		List<CommentData> comments = null;
		if(!UrlBuilder.isBlank(res)) {
			Type type = new TypeToken<List<CommentData>>(){}.getType();
			comments = new Gson().fromJson(res, type);
		}
		return comments;
	}

	/**
	 * The list is created only after new JSONArray succeeds, so malformed input returns null,
	 * unlike parseCosmeticPhotos.
	 */
	public static List<ReceiveComment> parseReceiveComments(String res) {
		List<ReceiveComment> receiveComments = null;
		if(!UrlBuilder.isBlank(res)) {
			try {
				JSONArray result = new JSONArray(res);
				int size = result.length();
				receiveComments = new ArrayList<ReceiveComment>();
				for(int i = 0 ; i < size ; i++) {
					JSONObject object = result.optJSONObject(i);
					ReceiveComment receiveComment = new ReceiveComment();
					receiveComment.setNotice_id(object.optString("notice_id"));
					receiveComment.setType_id(object.optString("type_id"));
					// The source, comment and parent_comment object texts are each mapped
					// separately. A null result leaves that field of the notice unset.
					ReceiveCommentEntity sourceEntity = parseReceiveCommentEntity(object.optString("source"));
					ReceiveCommentEntity commentEntity = parseReceiveCommentEntity(object.optString("comment"));
					ReceiveCommentEntity parentComementEntity = parseReceiveCommentEntity(object.optString("parent_comment"));
					if((sourceEntity != null)) {
						receiveComment.setSource(sourceEntity);
					}

					if(commentEntity != null) {
						receiveComment.setComment(commentEntity);
					}

					if(parentComementEntity != null) {
						receiveComment.setParent_comment(parentComementEntity);
					}
					receiveComments.add(receiveComment);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return receiveComments;
	}

	/**
	 * Maps one object's JSON text directly onto ReceiveCommentEntity by field name. Gson errors
	 * reach the caller.
	 */
	public static ReceiveCommentEntity parseReceiveCommentEntity(String res) {
		ReceiveCommentEntity entity = null;
		if(!UrlBuilder.isBlank(res)) {
			entity = new Gson().fromJson(res, ReceiveCommentEntity.class);
		}
		return entity;
	}

	/**
	 * The entity is created before parsing, so malformed text yields a non-null CheckUpdateEntity
	 * with no fields set, unlike parseCommentInfo. version_code stays a string such as "12", while
	 * AppVersionUtils.getVersionCode returns an int.
	 */
	public static CheckUpdateEntity parseCheckUpdate(String res) {
		CheckUpdateEntity update = null;
		if(!UrlBuilder.isBlank(res)) {
			try {
				update = new CheckUpdateEntity();
				JSONObject object = new JSONObject(res);
				update.setApk_url(object.optString("apk_url"));
				update.setUpdate_info(object.optString("update_info"));
				update.setUpdate_time(object.optString("update_time"));
				update.setUpgrade(object.optString("upgrade"));
				update.setVersion_code(object.optString("version_code"));
				update.setVersion_name(object.optString("version_name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return update;
	}

	/**
	 * Like parseCheckUpdate, malformed text gives an empty VuserInfo rather than null. Money and
	 * count fields such as balance are kept as strings.
	 */
	public static VuserInfo parseVuserInfo(String res) {
		VuserInfo userInfo = null;
		if(!UrlBuilder.isBlank(res)) {
			try {
				userInfo = new VuserInfo();
				JSONObject object = new JSONObject(res);
				userInfo.setAlipay_account(object.optString("alipay_account"));
				userInfo.setAlipay_name(object.optString("alipay_name"));
				userInfo.setAuth_text(object.optString("auth_text"));
				userInfo.setAvatar(object.optString("avatar"));
				userInfo.setBalance(object.optString("balance"));
				userInfo.setCourse_count(object.optString("course_count"));
				userInfo.setGrade(object.optString("grade"));
				userInfo.setIs_subscribe(object.optString("is_subscribe"));
				userInfo.setMoney_count(object.optString("money_count"));
				userInfo.setNickname(object.optString("nickname"));
				userInfo.setSignature(object.optString("signature"));
				userInfo.setSubscribe_count(object.optString("subscribe_count"));
				userInfo.setUid(object.optString("uid"));
				userInfo.setBackground_image(object.optString("background_image"));
				// The nested share_config object text is mapped by Gson. A Gson failure there is
				// not caught by the JSONException handler.
				userInfo.setShare_config(parseShareConfig(object.optString("share_config")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return userInfo;
	}

	/**
	 * Gson maps the object by field name. Blank text gives null, and parse errors propagate.
	 */
	public static ShareConfig parseShareConfig(String res) {
		ShareConfig shareConfig = null;
		if(!UrlBuilder.isBlank(res)) {
			shareConfig = new Gson().fromJson(res, ShareConfig.class);
		}
		return shareConfig;
	}

	/**
	 * Gson maps this text to DailySignInfo in the same way: blank text gives null, and errors are
	 * not caught.
	 */
	public static DailySignInfo parseDailySign(String res) {
		DailySignInfo signInfo = null;
		if(!UrlBuilder.isBlank(res)) {
			signInfo = new Gson().fromJson(res, DailySignInfo.class);
		}
		return signInfo;
	}
}
