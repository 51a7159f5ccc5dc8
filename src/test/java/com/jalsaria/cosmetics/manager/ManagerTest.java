/*
 * Robolectric tests that drive the cosmetics screens, dialogs, expiry alarms and the sync service
 * against the TestBackend superclass, which supplies login, http, push, touch, row, text, toast
 * and waitFor. Each test seeds rows through saveCosmetic, a direct DataSupport update or the
 * catalogue database. It then builds an activity or service, simulates taps or wheel moves, and
 * checks views, local rows, scheduled alarms, notifications or the server's pull response. Work
 * that finishes later is awaited with waitFor, or by running the main looper with idle(). A sync's
 * end is caught by a SyncEnd subscriber on the default EventBus, registered before the service
 * starts.
 */
package com.jalsaria.cosmetics.manager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.jalsaria.cosmetcs.alarm.AlarmReceiver;
import com.jalsaria.cosmetcs.db.CosmeticDatabase;
import com.jalsaria.cosmetics.AddCosmeticsActivity;
import com.jalsaria.cosmetics.CosmeticsLibraryActivity;
import com.jalsaria.cosmetics.CosmeticsManagerActivity;
import com.jalsaria.cosmetics.GetDataService;
import com.jalsaria.cosmetics.MainActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.TestBackend;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.account.DatabaseCacheDao;
import com.jalsaria.cosmetics.dialog.ConfirmTipsDialog;
import com.jalsaria.cosmetics.dialog.DateSelectDialog;
import com.jalsaria.cosmetics.dialog.ManageEditActivityDialog;
import com.jalsaria.cosmetics.dialog.SelectTimeDialog;
import com.jalsaria.cosmetics.entity.BrandInfo;
import com.jalsaria.cosmetics.entity.LocalCosmeticsInfo;
import com.jalsaria.cosmetics.entity.UserInfo;
import com.jalsaria.cosmetics.entity.event.MainAsyncEvent;
import com.jalsaria.cosmetics.entity.event.MainCosmeticsEvent;
import com.jalsaria.cosmetics.scanbar.MipcaActivityCapture;
import com.jalsaria.cosmetics.util.TimeUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 个人化妆品管理: 化妆品库, 添加, 扫码, 管理, 账单, 过期提醒, 与账号同步.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagerTest extends TestBackend {

	@Test
	public void libraryShowsMyCosmeticsAndBillTabs() throws Exception {
		// One item with count 2 at price 380, stored under the offline uid "default_user" that the
		// library lists when nobody is logged in.
		saveCosmetic("default_user", "兰蔻粉水", 2, "380", "20", now());
		CosmeticsLibraryActivity activity = Robolectric.buildActivity(CosmeticsLibraryActivity.class).setup().get();
		idle();
		// The pager at R.id.down holds two pages: the cosmetics list and the bill.
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.down)).getAdapter().getCount());
		ListView list = (ListView) activity.findViewById(R.id.cosmetics_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("兰蔻粉水", text(list.getAdapter().getView(0, null, list), R.id.product_name));
		// The total multiplies price by count: 380 × 2 = 760, formatted with one decimal.
		assertEquals("￥760.0", ((TextView) activity.findViewById(R.id.bill_total)).getText().toString());
	}

	@Test
	public void addPicksBrandByTypingAndProductFromPopupThenSaves() throws Exception {
		AddCosmeticsActivity activity = Robolectric.buildActivity(AddCosmeticsActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.add_brand_name)).setText("雅");
		final ListView select = (ListView) activity.findViewById(R.id.select_listview);
		// Typing one character filters the suggestion list off the test thread, so the test waits
		// until exactly one brand row is left before tapping it.
		TestBackend.waitFor(() -> select.getAdapter().getCount() == 1);
		touch(row(select, 0));
		// The arrow opens a popup of the chosen brand's products. Its adapter is filled later, so
		// the wait needs both a non-null adapter and more than one row.
		touch(activity.findViewById(R.id.add_product_arrow));
		final ListView popupList = (ListView) latestPopup().getContentView().findViewById(R.id.add_listview);
		TestBackend.waitFor(() -> popupList.getAdapter() != null && popupList.getAdapter().getCount() > 1);
		touch(row(popupList, 0));
		assertEquals("雅诗兰黛小棕瓶", ((EditText) activity.findViewById(R.id.add_product_name)).getText().toString());

		// The row is read again after each tap, so each check looks at the view bound to the
		// current state.
		View row = row(activity);
		touch(row.findViewById(R.id.add_isopen));
		row = row(activity);
		assertEquals(View.VISIBLE, row.findViewById(R.id.isopen_remind).getVisibility());
		touch(row.findViewById(R.id.add_time_name));
		DateSelectDialog dialog = (DateSelectDialog) ShadowDialog.getLatestDialog();
		// Confirming without moving the wheels keeps the dialog's starting date, which is why
		// expire_time equals the default below.
		touch(dialog.findViewById(R.id.sure_ripple));
		touch(activity.findViewById(R.id.head_right));

		assertEquals("添加成功", toast());
		List<LocalCosmeticsInfo> saved = DatabaseCacheDao.getInstance().queryOnSaleByUid("default_user");
		assertEquals(1, saved.size());
		LocalCosmeticsInfo info = saved.get(0);
		assertEquals("雅诗兰黛小棕瓶", info.getProduct_name());
		// Price and category were never typed; they come from the catalogue product picked in the
		// popup.
		assertEquals("660", info.getProduct_price());
		assertEquals("20", info.getTop_cat_id());
		assertEquals(1, info.getIs_open());
		// is_sync is 0 because the new item is only saved locally.
		assertEquals(0, info.getIs_sync());
		assertEquals(TimeUtil.getDefaultExpireTime(), info.getExpire_time());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void scanFillsProductFoundByBarCode() throws Exception {
		AddCosmeticsActivity activity = Robolectric.buildActivity(AddCosmeticsActivity.class).setup().get();
		// The scan button on the item row starts the capture activity; the started intent is then
		// used to build that activity by hand.
		touch(row(activity).findViewById(R.id.add_barcode_scan));
		Intent scan = shadowOf(activity).getNextStartedActivity();
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
		SurfaceView surface = (SurfaceView) capture.findViewById(R.id.preview_view);
		SurfaceHolder holder = surface.getHolder();
		// Calling surfaceCreated on every registered callback lets the capture activity open its
		// camera.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// 相机的一帧: 美宝莲唇膏 R09 正红色的 EAN-13 条码 "6902395001010", 取亮度; 竖屏时帧是横放的, 条竖着
		BitMatrix matrix = new EAN13Writer().encode("6902395001010", BarcodeFormat.EAN_13, 240, 240);
		// Luminance frame, one byte per pixel: 0 for a black module and 255 for white. Pixel (x,
		// y) takes matrix column 239 − y and row x, so pixel (0, 0) reads the code's right end,
		// and moving down the frame walks the code from right to left.
		byte[] frame = new byte[240 * 240];
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 240; x++) {
				frame[y * 240 + x] = (byte) (matrix.get(239 - y, x) ? 0 : 255);
			}
		}
		// The capture activity's private camera field is read by reflection so the preview size
		// and callback can be driven.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Parameters parameters = camera.getParameters();
		// The preview size must match the 240 × 240 frame, or the decoder reads the 57,600 bytes
		// with the wrong width.
		parameters.setPreviewSize(240, 240);
		camera.setParameters(parameters);
		shadowOf(camera).invokePreviewCallback(frame);
		// Decoding finishes later, so the test waits for the capture activity to finish before
		// reading its result.
		TestBackend.waitFor(capture::isFinishing);
		Intent result = shadowOf(capture).getResultIntent();
		// The result carries the row position "0", which tells the add screen which item row
		// receives the scanned product.
		assertEquals("0", result.getStringExtra("position"));

		// Feeding the result back fills brand, product, colour and barcode from the catalogue
		// entry found for that code.
		shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, result);
		assertEquals("美宝莲", ((EditText) activity.findViewById(R.id.add_brand_name)).getText().toString());
		assertEquals("美宝莲唇膏", ((EditText) activity.findViewById(R.id.add_product_name)).getText().toString());
		assertEquals("R09 正红色", ((EditText) row(activity).findViewById(R.id.add_input_color)).getText().toString());
		assertEquals("6902395001010", ((EditText) row(activity).findViewById(R.id.add_barcode)).getText().toString());
	}

	@Test
	public void manageOpensUsesEditsAndDeletes() throws Exception {
		// Count 2 is needed so "use one" leaves one on the list and writes the used one as a
		// separate record.
		saveCosmetic("default_user", "美宝莲唇膏", 2, "89", "10", now());
		CosmeticsManagerActivity activity = Robolectric.buildActivity(CosmeticsManagerActivity.class).setup().get();
		idle();
		ListView list = (ListView) activity.findViewById(R.id.cosmetics_list);
		// 开封: 选过期日期
		touch(row(list, 0));
		// Tapping the row opens the action popup; "open" then shows a date dialog, and confirming
		// it marks the item opened.
		touch(latestPopup().getContentView().findViewById(R.id.manage_isopen));
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.sure_ripple));
		assertEquals("已开封", text(list.getAdapter().getView(0, null, list), R.id.is_open));
		// 用完一件: 2 -> 1, 用完的那件另记一条
		touch(row(list, 0));
		touch(latestPopup().getContentView().findViewById(R.id.manage_isuse));
		assertEquals("x1", text(list.getAdapter().getView(0, null, list), R.id.product_num));
		// Status "2" marks the used-up record split off from the remaining item.
		assertEquals(1, DataSupport.where("product_status = ?", "2").find(LocalCosmeticsInfo.class).size());
		// 编辑数量
		touch(row(list, 0));
		touch(latestPopup().getContentView().findViewById(R.id.manage_edit));
		// Edit starts a separate dialog-styled activity, built here from the recorded intent.
		Intent edit = shadowOf(activity).getNextStartedActivity();
		ManageEditActivityDialog editor = Robolectric.buildActivity(ManageEditActivityDialog.class, edit).setup().get();
		// 对话框没有写着应用名的标题栏
		assertNull(editor.findViewById(android.R.id.title));
		View number = editor.findViewById(R.id.manage_edit_number), arrow = editor.findViewById(R.id.manage_edit_arrow);
		// Number field and arrow share one parent row.
		assertSame(number.getParent(), arrow.getParent());
		TestBackend.touch(number);
		// Robolectric 的 getCurrentFocus 只答测试设过的 view
		shadowOf(editor).setCurrentFocus(number);
		// The arrow opens a popup number wheel.
		TestBackend.touch(arrow);
		// 数量轮: 点中间往下第二行, 即 3
		View wheel = latestPopup().getContentView();
		// DOWN and UP are sent at the same point with no move between them, so the wheel sees a
		// tap on a row, not a drag.
		float y = wheel.getHeight() * 0.9f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, y, 0));
		assertEquals("3", ((EditText) number).getText().toString());
		// Confirming updates the manager's list in place; the manager activity is not rebuilt.
		TestBackend.touch(editor.findViewById(R.id.open_ripple));
		assertEquals("x3", text(list.getAdapter().getView(0, null, list), R.id.product_num));
		// 删除
		touch(row(list, 0));
		touch(latestPopup().getContentView().findViewById(R.id.manage_delete));
		// Delete asks for confirmation first; only the confirm removes the row.
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.sure_ripple));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void billShowsMonthlySpendAndCategoryShares() throws Exception {
		// Seed total: 380 × 1 + 89 × 2 + 79 × 1 = 637.
		saveCosmetic("default_user", "兰蔻粉水", 1, "380", "20", now());
		saveCosmetic("default_user", "美宝莲唇膏", 2, "89", "10", now());
		saveCosmetic("default_user", "欧莱雅洗面奶", 1, "79", "30", now());
		CosmeticsLibraryActivity activity = Robolectric.buildActivity(CosmeticsLibraryActivity.class).setup().get();
		idle();
		assertEquals("￥637.0", ((TextView) activity.findViewById(R.id.bill_total)).getText().toString());
		// markerValues belongs to the second fragment (the bill) and holds one value per month,
		// indexed like Calendar.MONTH from 0. All three buy times are now, so the current month
		// holds the whole 637.
		List<String> months = ReflectionHelpers.getField(activity.getSupportFragmentManager().getFragments().get(1), "markerValues");
		assertEquals("637.0", months.get(Calendar.getInstance().get(Calendar.MONTH)));
		ListView analyze = (ListView) activity.findViewById(R.id.analyze_list);
		assertEquals(3, analyze.getAdapter().getCount());
		// 第三行在列表里滚得到, 整行看得见
		View last = row(analyze, 2);
		assertTrue(last.getBottom() <= analyze.getHeight());
		assertEquals("彩妆", text(last, R.id.type_name));
		// The third row is the category-10 item: 178 / 637 = 0.2794, shown with one decimal as
		// 27.9%.
		assertEquals("27.9%", text(last, R.id.type_percent));
		// 178 is the count-2 item's 2 × 89.
		assertEquals("￥178.0", text(last, R.id.type_money));
	}

	@Test
	public void expiryAlarmNotifiesAndOpensTheManager() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// 两个月后过期: 只有过期前 1 个月的提醒还在将来, 列表载入时定下, 只定一次
		saveCosmetic("default_user", "兰蔻粉水", 1, "380", "20", now());
		LocalCosmeticsInfo info = DatabaseCacheDao.getInstance().queryOnSaleByUid("default_user").get(0);
		// Moves expire_time 60 days ahead: 60 × 86400 = 5,184,000 seconds past now.
		DataSupport.updateAll(LocalCosmeticsInfo.class, expiry(60), "cosmetic_id = ?", info.getCosmetic_id());
		Robolectric.buildActivity(CosmeticsManagerActivity.class).setup();
		// Building the manager twice still leaves one alarm, so reloading the list does not add a
		// second one.
		Robolectric.buildActivity(CosmeticsManagerActivity.class).setup();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		// The alarm's PendingIntent is handed straight to the receiver instead of waiting for the
		// clock.
		Intent fired = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		new AlarmReceiver().onReceive(app, fired);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> notifications = shadowOf(manager).getAllNotifications();
		assertEquals(1, notifications.size());
		assertTrue(shadowOf(notifications.get(0)).getContentTitle().toString().contains("兰蔻粉水只剩下1个月有效期"));
		// The notification's content intent opens the manager screen.
		Intent opens = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
		assertEquals(CosmeticsManagerActivity.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void expiryRemindersFollowOpeningAndUsingUp() throws Exception {
		// 两个月后过期: 先只有过期前 1 个月的提醒; 开封时选了新的过期时间, 提醒挪到新日期, 都带着品名; 用完后取消
		saveCosmetic("default_user", "欧莱雅洗面奶", 1, "79", "30", now());
		String id = DatabaseCacheDao.getInstance().queryOnSaleByUid("default_user").get(0).getCosmetic_id();
		DataSupport.updateAll(LocalCosmeticsInfo.class, expiry(60), "cosmetic_id = ?", id);
		// Before any opening, the 60-day expiry leaves only one reminder in the future.
		CosmeticsManagerActivity activity = Robolectric.buildActivity(CosmeticsManagerActivity.class).setup().get();
		idle();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		ListView list = (ListView) activity.findViewById(R.id.cosmetics_list);
		TestBackend.touch(list.getChildAt(0));
		TestBackend.touch(latestPopup().getContentView().findViewById(R.id.manage_isopen));
		// Confirming the open dialog keeps its starting date, the default expiry, and reschedules
		// reminders from it.
		TestBackend.touch(ShadowDialog.getLatestDialog().findViewById(R.id.sure_ripple));
		Calendar remind = Calendar.getInstance();
		remind.setTimeInMillis(Long.parseLong(TimeUtil.getDefaultExpireTime()) * 1000);
		// The earliest reminder is three months before the default expiry; it is compared below
		// with the next alarm's trigger time.
		remind.add(Calendar.MONTH, -3);
		assertEquals(2, alarms.getScheduledAlarms().size());
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// Every scheduled reminder carries the product name as the "name" extra.
			assertEquals("欧莱雅洗面奶", shadowOf(alarm.operation).getSavedIntent().getStringExtra("name"));
		}
		assertEquals(remind.getTimeInMillis(), alarms.getNextScheduledAlarm().getTriggerAtMs());
		TestBackend.touch(list.getChildAt(0));
		TestBackend.touch(latestPopup().getContentView().findViewById(R.id.manage_isuse));
		// Using up the only item (count 1) takes it off the list and cancels all of its reminders.
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void afterLoginOfflineItemsJoinTheAccountAndSyncBothWays() throws Exception {
		saveCosmetic("default_user", "兰蔻粉水", 1, "380", "20", now());
		Robolectric.buildActivity(MainActivity.class).setup().get();
		login("13800000003");
		// Posts the login-success event by hand (code 2), which makes MainActivity offer to import
		// the offline items.
		EventBus.getDefault().post(new MainCosmeticsEvent(2, "main_login_sucess"));
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmTipsDialog);
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.sure_ripple));
		// Confirming starts the sync service with is_show_tip "1", so the success toast is shown.
		Intent sync = nextSyncIntent();
		assertEquals("1", sync.getStringExtra("is_show_tip"));
		// Robolectric only records started services, so the service is built and started here with
		// the recorded intent.
		Robolectric.buildService(GetDataService.class, sync).create().startCommand(0, 1);
		TestBackend.waitFor(() -> "同步成功".equals(toast()));

		// 本地: 服务器上的一件 + 并入账号并推上去的一件, 都有服务器的 id
		List<LocalCosmeticsInfo> mine = DatabaseCacheDao.getInstance().queryOnSaleByUid("3");
		// Two items: the one the account already had on the server, and the offline one merged
		// into the account and pushed.
		assertEquals(2, mine.size());
		for (LocalCosmeticsInfo info : mine) {
			assertEquals(1, info.getIs_sync());
			// Server ids are digits only; the local "default_cosmetic_id…" ids must have been
			// replaced.
			assertTrue(info.getCosmetic_id().matches("\\d+"));
			assertFalse("null".equals(info.getClient_id()));
		}
		// After the merge nothing is left under the offline uid.
		assertTrue(DatabaseCacheDao.getInstance().queryByUid("default_user").isEmpty());
		// 服务器: 推上去的那件在账号下
		String pulled = http("/api/syncdb/pullcosmetic/version/0/sso/" + UIApplication.helper.getString("sso"), null);
		assertTrue(pulled.contains("兰蔻粉水"));
	}

	@Test
	public void nextSyncPullsOnlyWhatChangedSinceAndPushesThePhonesEdit() throws Exception {
		String sso = login("13800000002");
		sync();
		// 离线把美宝莲唇膏 x2 改成 x5, 再启动: 用户资料 (含这个 sso 的同步版本) 重新从服务器取
		ContentValues edit = new ContentValues();
		edit.put("product_num", 5);
		edit.put("is_sync", 0);
		// Marks the rows under uid "2" as changed locally (is_sync 0) so the next sync pushes
		// them.
		DataSupport.updateAll(LocalCosmeticsInfo.class, edit, "uid = ?", "2");
		// The stored sso is restored so the restart fetches the user profile, including this sso's
		// sync version, again.
		useSso(sso);
		sync();
		assertEquals(5, DatabaseCacheDao.getInstance().queryOnSaleByUid("2").get(0).getProduct_num());
		String pulled = http("/api/syncdb/pullcosmetic/version/0/sso/" + UIApplication.helper.getString("sso"), null);
		// The server copy now carries the phone's count of 5.
		assertTrue(pulled.contains("\"product_num\":5"));
	}

	@Test
	public void restartedPhoneGetsAnotherDevicesItemAtTheSyncPush() throws Exception {
		String phone = login("13800000002");
		sync();
		// 另一台设备 (同一账号的另一次登录) 推上一件
		String other = login("13800000002");
		// cosmetic_id "0" pushes a new item; the response JSON carries the new version used in the
		// push message below.
		String pushed = http("/api/syncdb/pushcosmetic/", "sso=" + other + "&cosmetic=" + URLEncoder.encode(
				"[{\"cosmetic_id\":\"0\",\"client_id\":\"9a\",\"product_name\":\"兰蔻粉水\",\"product_num\":1,\"product_status\":1}]", "UTF-8"));
		// 手机重新启动: 用自己的 sso 取资料 (含它的同步版本), 再收到同步推送
		UIApplication.helper.putString("sso", phone);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until MainActivity has finished loading the user, read through its private
		// loadingUser flag.
		TestBackend.waitFor(() -> !(Boolean) ReflectionHelpers.getField(main, "loadingUser"));
		// A push of type 200012 with the uid and the new version makes the app start a sync;
		// nextSyncIntent drains that start and sync() then runs a sync to completion.
		push("{type:'200012',show_type:'0',text:'{\\'uid\\':\\'2\\',\\'version\\':\\'"
				+ new JSONObject(pushed).getString("version") + "\\'}'}");
		nextSyncIntent();
		sync();
		// Exactly one row: the other device's item arrives once and is not duplicated.
		assertEquals(1, DataSupport.where("uid = ? and product_name = ?", "2", "兰蔻粉水").find(LocalCosmeticsInfo.class).size());
	}

	@Test
	public void addRejectsZeroCountAndPastExpiry() throws Exception {
		AddCosmeticsActivity activity = Robolectric.buildActivity(AddCosmeticsActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.add_brand_name)).setText("兰");
		final ListView select = (ListView) activity.findViewById(R.id.select_listview);
		TestBackend.waitFor(() -> select.getAdapter().getCount() == 1);
		touch(row(select, 0));
		((EditText) activity.findViewById(R.id.add_product_name)).setText("粉水");
		// The product field filters the same suggestion list, so the wait again needs one row
		// before tapping.
		TestBackend.waitFor(() -> select.getAdapter().getCount() == 1);
		touch(row(select, 0));
		// 过期日期选在过去: 不收
		touch(row(activity).findViewById(R.id.add_time_name));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((antistatic.spinnerwheel.AbstractWheel) dialog.findViewById(R.id.year)).setCurrentItem(0);
		((antistatic.spinnerwheel.AbstractWheel) dialog.findViewById(R.id.month)).setCurrentItem(0);
		((antistatic.spinnerwheel.AbstractWheel) dialog.findViewById(R.id.day)).setCurrentItem(0);
		// With every wheel on its first item the date is before today. Confirming is refused and
		// the dialog stays open, so the test dismisses it.
		touch(dialog.findViewById(R.id.sure_ripple));
		assertEquals("过期时间不能小于当前时间", toast());
		assertTrue(dialog.isShowing());
		dialog.dismiss();
		// 数量为零: 不存
		EditText count = (EditText) row(activity).findViewById(R.id.add_number_name);
		count.requestFocus();
		count.setText("0");
		// 点一下这一行: 焦点离开数量框, 数量写回
		row(activity).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		touch(activity.findViewById(R.id.head_right));
		assertEquals("当前产品数量为零，请重新输入", toast());
		// The rejected save leaves no row under the offline uid.
		assertTrue(DatabaseCacheDao.getInstance().queryByUid("default_user").isEmpty());
	}

	@Test
	public void dateWheelsKeepTheFirstOfMonthAndClampTheDay() throws Exception {
		AddCosmeticsActivity activity = Robolectric.buildActivity(AddCosmeticsActivity.class).setup().get();
		int year = TimeUtil.getCurrentYear() + 1;
		final String[] picked = new String[1];
		DateSelectDialog dialog = new DateSelectDialog(activity, TimeUtil.toTimestamp(year + "-03-01"));
		// The year range starts one year before the given year.
		dialog.setMinYear(year - 1);
		dialog.setMaxYear(year + 3);
		dialog.setDateListener(date -> picked[0] = date);
		dialog.show();
		touch(dialog.findViewById(R.id.sure_ripple));
		// Confirming untouched wheels returns the given date unchanged, zero-padded as yyyy-MM-dd.
		assertEquals(year + "-03-01", picked[0]);
		// 3 月 31 日改到 2 月: 日退到 2 月的最后一天
		dialog.show();
		((antistatic.spinnerwheel.AbstractWheel) dialog.findViewById(R.id.day)).setCurrentItem(30);
		((antistatic.spinnerwheel.AbstractWheel) dialog.findViewById(R.id.month)).setCurrentItem(1);
		// Day item 30 is the 31st. Switching the month to February clamps it to February's last
		// day, 28 or 29 depending on the year.
		touch(dialog.findViewById(R.id.sure_ripple));
		Calendar feb = Calendar.getInstance();
		feb.set(year, Calendar.FEBRUARY, 1);
		assertEquals(year + "-02-" + feb.getActualMaximum(Calendar.DAY_OF_MONTH), picked[0]);
	}

	@Test
	public void dateDialogsStartAtTodayWithoutADateAndHandOnTheYearShown() throws Exception {
		AddCosmeticsActivity activity = Robolectric.buildActivity(AddCosmeticsActivity.class).setup().get();
		final String[] picked = new String[3];
		// A null date and, below, an empty string both start the wheels at today.
		DateSelectDialog date = new DateSelectDialog(activity, null);
		date.setDateListener(d -> picked[0] = d);
		date.show();
		touch(date.findViewById(R.id.sure_ripple));
		SelectTimeDialog time = new SelectTimeDialog(activity, "");
		time.setOnTimeSelectedListener(t -> picked[1] = t);
		time.show();
		touch(time.findViewById(R.id.sure_ripple));
		String today = TimeUtil.formatDate(now());
		assertEquals(today, picked[0]);
		assertEquals(today, picked[1]);
		// 已过期的化妆品 (去年过期), 年轮从今年起: 交出的是轮上显示的那一年
		int year = TimeUtil.getCurrentYear();
		// The item expired last year, but the year wheel starts at this year.
		DateSelectDialog expired = new DateSelectDialog(activity, TimeUtil.toTimestamp((year - 1) + "-06-15"));
		expired.setMinYear(year);
		expired.setMaxYear(year + 4);
		expired.setDateListener(d -> picked[2] = d);
		expired.show();
		// Item 0 of the year wheel is the minimum year, so the year reported is this year plus the
		// wheel's index, not the stored past year.
		int shown = year + ((antistatic.spinnerwheel.AbstractWheel) expired.findViewById(R.id.year)).getCurrentItem();
		touch(expired.findViewById(R.id.sure_ripple));
		assertEquals(shown + "-06-15", picked[2]);
	}

	@Test
	public void dateDialogsSizeTheDaysFromTheGivenMonthAndClampTheDay() throws Exception {
		AddCosmeticsActivity activity = Robolectric.buildActivity(AddCosmeticsActivity.class).setup().get();
		int year = TimeUtil.getCurrentYear() + 1;
		// 给的月份与这个月天数不同: 2 月, 这个月是 2 月时 1 月
		int month = Calendar.getInstance().get(Calendar.MONTH) == Calendar.FEBRUARY ? 1 : 2;
		Calendar given = Calendar.getInstance();
		given.set(year, month - 1, 1);
		// The single-digit month is padded by hand to match the yyyy-MM-dd format.
		String first = year + "-0" + month + "-";
		final String[] picked = new String[2];
		DateSelectDialog date = new DateSelectDialog(activity, TimeUtil.toTimestamp(first + "01"));
		date.setDateListener(d -> picked[0] = d);
		SelectTimeDialog time = new SelectTimeDialog(activity, TimeUtil.toTimestamp(first + "01"));
		time.setOnTimeSelectedListener(t -> picked[1] = t);
		// 日轮从 1 日往上转一格: 该月的最后一天
		for (Dialog dialog : new Dialog[] { date, time }) {
			dialog.show();
			((antistatic.spinnerwheel.AbstractWheel) dialog.findViewById(R.id.day)).setCurrentItem(-1);
			touch(dialog.findViewById(R.id.sure_ripple));
		}
		// The last day must match the given month's length; a day wheel sized from the current
		// month would give another day.
		assertEquals(first + given.getActualMaximum(Calendar.DAY_OF_MONTH), picked[0]);
		// Both dialog types size their day wheels the same way.
		assertEquals(picked[0], picked[1]);
		// 1 月 31 日改到 4 月: 日退到 30
		time.show();
		((antistatic.spinnerwheel.AbstractWheel) time.findViewById(R.id.month)).setCurrentItem(0);
		((antistatic.spinnerwheel.AbstractWheel) time.findViewById(R.id.day)).setCurrentItem(30);
		((antistatic.spinnerwheel.AbstractWheel) time.findViewById(R.id.month)).setCurrentItem(3);
		// January 31 moved to April clamps to April's last day, the 30th.
		touch(time.findViewById(R.id.sure_ripple));
		assertEquals(year + "-04-30", picked[1]);
	}

	@Test
	public void failedSyncShowsNoSuccessToast() throws Exception {
		// Starts the backend without logging in, so no sso is stored.
		TestBackend.start();
		UserInfo user = new UserInfo();
		ReflectionHelpers.setField(user, "uid", "3");
		// Sets only the uid on the user.
		UIApplication.getInstance().setUserInfo(user);
		// 没有登录令牌: 拉取和推送都被拒
		saveCosmetic("3", "兰蔻粉水", 1, "380", "20", now());
		Intent sync = new Intent(RuntimeEnvironment.getApplication(), GetDataService.class)
				.putExtra("service_intent_type", "do_synchronized_action").putExtra("is_show_tip", "1");
		SyncEnd end = new SyncEnd();
		EventBus.getDefault().register(end);
		Robolectric.buildService(GetDataService.class, sync).create().startCommand(0, 1);
		// SyncEnd code 3 marks the failed end; the wait cannot end on a success.
		TestBackend.waitFor(() -> end.code == 3);
		EventBus.getDefault().unregister(end);
		// No success toast, even though is_show_tip is "1".
		assertNull(toast());
		// The item stays marked unsynced after the failure.
		assertEquals(0, DatabaseCacheDao.getInstance().queryByUid("3").get(0).getIs_sync());
	}

	@Test
	public void cancellingTheImportDeletesOnlyTheOfflineItems() throws Exception {
		// 本地的一件和账号下的一件 id 相同
		saveCosmetic("default_user", "兰蔻粉水", 1, "380", "20", now());
		saveCosmetic("3", "美宝莲唇膏", 2, "89", "10", now());
		ContentValues sameId = new ContentValues();
		sameId.put("cosmetic_id", "default_cosmetic_id1");
		// No where clause: every row gets the same cosmetic_id, the offline one and the account's
		// one alike.
		DataSupport.updateAll(LocalCosmeticsInfo.class, sameId);
		Robolectric.buildActivity(MainActivity.class).setup().get();
		login("13800000003");
		EventBus.getDefault().post(new MainCosmeticsEvent(2, "main_login_sucess"));
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmTipsDialog);
		// Cancelling the import still starts a sync; nextSyncIntent drains that start.
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.delete_cancle));
		nextSyncIntent();
		assertTrue(DatabaseCacheDao.getInstance().queryByUid("default_user").isEmpty());
		// The delete is keyed so that the account's row with the same id survives.
		assertEquals(1, DatabaseCacheDao.getInstance().queryByUid("3").size());
	}

	@Test
	public void catalogueEntryWithoutStatusDoesNotStopTheCatalogueSync() throws Exception {
		// 版本 2 之后只改了一个品牌, 它和它的产品都没有状态
		UIApplication.helper.putString("version_for_brand", "2");
		addRow("brands", "{\"brand_id\":\"9\",\"brand_idx_letter\":\"W\",\"brand_name\":\"无状态\",\"version\":\"3\","
				+ "\"product\":[{\"product_id\":\"901\",\"product_name\":\"无状态唇膏\"}]}");
		try {
			// Starts the catalogue sync rather than the cosmetics sync.
			Robolectric.buildService(GetDataService.class, new Intent(RuntimeEnvironment.getApplication(), GetDataService.class)
					.putExtra("service_intent_type", "do_product_action")).create().startCommand(0, 1);
			// The stored version reaching 3 shows the sync got past the brand and product that
			// have no status.
			TestBackend.waitFor(() -> "3".equals(UIApplication.helper.getString("version_for_brand")));
		} finally {
			// stop runs even when the wait throws.
			TestBackend.stop();
		}
	}

	@Test
	public void brandPopupPutsABrandWithoutIndexLetterFirst() throws Exception {
		// 目录里美宝莲没有索引字母 (目录库开着跨测试, 读进页面后改回)
		CosmeticDatabase catalogue = new CosmeticDatabase(RuntimeEnvironment.getApplication());
		BrandInfo brand = new BrandInfo();
		brand.setBrand_id("4");
		brand.setBrand_name("美宝莲");
		brand.setBrand_status(1);
		brand.setBrand_idx_letter("");
		// An empty index letter for brand id 4 is written before the activity is built, so the add
		// screen reads the empty letter at setup.
		catalogue.updateRecord(brand, "brandinfo", "brand_id", "4");
		AddCosmeticsActivity activity = Robolectric.buildActivity(AddCosmeticsActivity.class).setup().get();
		brand.setBrand_idx_letter("M");
		catalogue.updateRecord(brand, "brandinfo", "brand_id", "4");
		touch(activity.findViewById(R.id.add_brand_arrow));
		final ListView list = (ListView) latestPopup().getContentView().findViewById(R.id.add_listview);
		TestBackend.waitFor(() -> count(list) > 0);
		// The brand without an index letter is sorted first; the last row is the last brand in
		// letter order.
		assertEquals("美宝莲", rowText(list, 0, R.id.item_title));
		assertEquals("资生堂", rowText(list, count(list) - 1, R.id.item_title));
	}

	// ---- helpers ----

	/** 同步结束的事件: 2 成功, 3 失败 */
	public static class SyncEnd {
		/**
		 * volatile so the waitFor polling sees the value even when the event arrives on another
		 * thread.
		 */
		volatile int code;

		public void onEventMainThread(MainAsyncEvent event) {
			int type = ReflectionHelpers.getField(event, "type");
			// Type 1 events are skipped, so a later 1 never overwrites a final 2 or 3.
			if (type != 1) {
				code = type;
			}
		}
	}

	/** 在同步服务里同步一次, 等它成功结束 */
	private static void sync() throws Exception {
		SyncEnd end = new SyncEnd();
		// Registering before the service starts means its end event cannot be missed.
		EventBus.getDefault().register(end);
		Robolectric.buildService(GetDataService.class, new Intent(RuntimeEnvironment.getApplication(), GetDataService.class)
				.putExtra("service_intent_type", "do_synchronized_action")).create().startCommand(0, 1);
		// Only success ends this wait; a failed sync leaves code at 3.
		TestBackend.waitFor(() -> end.code == 2);
		// Unregisters so this subscriber does not linger into later syncs.
		EventBus.getDefault().unregister(end);
	}

	private static void idle() {
		// Runs tasks queued on the main looper, such as list loads posted during activity setup.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View row(AddCosmeticsActivity activity) {
		// Row 0 of add_goods_list is the item row holding count, expiry, barcode and the open
		// switch.
		return row((ListView) activity.findViewById(R.id.add_goods_list), 0);
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static ContentValues expiry(int days) {
		ContentValues values = new ContentValues();
		// Unix seconds plus days × 86400. The long literal keeps the product in long arithmetic.
		values.put("expire_time", String.valueOf(System.currentTimeMillis() / 1000 + days * 86400L));
		return values;
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	private static void saveCosmetic(String uid, String name, int num, String price, String topCat, String buyTime) {
		LocalCosmeticsInfo info = new LocalCosmeticsInfo();
		// nanoTime keeps ids apart when one test saves several items.
		info.setCosmetic_id("default_cosmetic_id" + System.nanoTime());
		info.setUid(uid);
		info.setProduct_name(name);
		info.setBrand_name("品牌");
		info.setProduct_num(num);
		info.setProduct_price(price);
		info.setTop_cat_id(topCat);
		info.setBuy_time(buyTime);
		info.setExpire_time(TimeUtil.getDefaultExpireTime());
		// Status 1 marks the item as on the list, which queryOnSaleByUid returns; used-up records
		// get status 2.
		info.setProduct_status(1);
		DatabaseCacheDao.getInstance().saveCosmetic(info);
	}

	private static Intent nextSyncIntent() throws Exception {
		final Intent[] found = new Intent[1];
		TestBackend.waitFor(() -> {
			Intent next;
			// getNextStartedService consumes each recorded start. The loop drains all of them and
			// keeps the last sync start, discarding other service starts.
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				if ("do_synchronized_action".equals(next.getStringExtra("service_intent_type"))) {
					found[0] = next;
				}
			}
			// Stays false until a sync start has been recorded, so waitFor keeps polling while the
			// app starts it later.
			return found[0] != null;
		});
		return found[0];
	}
}
