/*
 * Runs LitePal under Robolectric with LitePalApplication as the app. It saves three
 * LocalCosmeticsInfo rows, then checks where-queries, update by re-saving a found object,
 * updateAll and deleteAll on the shared cosmetic_id 7.
 */
package org.litepal.crud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.jalsaria.cosmetics.entity.LocalCosmeticsInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePalApplication;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** LitePal替身: 按assets/litepal.xml建表, 存、查、改、删一个真实的模型 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LitePalApplication.class)
public class DataSupportTest {

	/**
	 * Builds an unsaved row; name and status are fixed, so only uid, id and count vary between
	 * rows.
	 */
	private LocalCosmeticsInfo cosmetic(String uid, String cosmeticId, int num) {
		LocalCosmeticsInfo info = new LocalCosmeticsInfo();
		info.setUid(uid);
		info.setCosmetic_id(cosmeticId);
		info.setProduct_name("口红");
		info.setProduct_num(num);
		info.setProduct_status(1);
		return info;
	}

	private List<LocalCosmeticsInfo> find(String uid, String cosmeticId) {
		// Values are bound as ? arguments and are not concatenated into the condition.
		return DataSupport.where("uid = ? and cosmetic_id = ?", uid, cosmeticId).find(LocalCosmeticsInfo.class);
	}

	@Test
	public void savesFindsUpdatesAndDeletes() {
		assertTrue(cosmetic("u1", "7", 2).save());
		assertTrue(cosmetic("u1", "8", 1).save());
		// The same cosmetic_id 7 under another uid lets updates and deletes by id reach two rows.
		assertTrue(cosmetic("default_user", "7", 5).save());

		List<LocalCosmeticsInfo> found = find("u1", "7");
		assertEquals(1, found.size());
		assertEquals("口红", found.get(0).getProduct_name());
		assertEquals(2, found.get(0).getProduct_num());

		// 读出的对象再save是更新它那一行, 不是新增
		found.get(0).setProduct_num(3);
		assertTrue(found.get(0).save());
		assertEquals(3, find("u1", "7").get(0).getProduct_num());
		// u1 still has 2 rows, showing the re-save changed a row rather than inserting one.
		assertEquals(2, DataSupport.where("uid = ?", "u1").find(LocalCosmeticsInfo.class).size());

		// 值作为参数传入, 带引号的值也只是值
		ContentValues values = new ContentValues();
		values.put("product_status", 2);
		values.put("color", "it's red");
		// Matches the two id-7 rows, one per uid; the id-8 row keeps status 1.
		assertEquals(2, DataSupport.updateAll(LocalCosmeticsInfo.class, values, "cosmetic_id = ?", "7"));
		assertEquals(2, find("default_user", "7").get(0).getProduct_status());
		assertEquals("it's red", find("u1", "7").get(0).getColor());
		assertEquals(1, find("u1", "8").get(0).getProduct_status());

		// Deletes both id-7 rows, leaving only u1's id-8 row.
		assertEquals(2, DataSupport.deleteAll(LocalCosmeticsInfo.class, "cosmetic_id = ?", "7"));
		assertTrue(find("u1", "7").isEmpty());
		// where() with no condition finds every row.
		assertEquals(1, DataSupport.where().find(LocalCosmeticsInfo.class).size());
	}
}
