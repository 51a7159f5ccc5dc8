/*
 * Lists the user's in-use cosmetics and keeps expiry alarms in step with them. loadCosmetics runs
 * on every resume and on every cosmetics-change event once the adapter exists. It reads the list,
 * refreshes the adapter and blank text, and calls scheduleExpiryReminders. That method compares
 * stored OverdueReminderList records with the list, cancels alarms whose cosmetic or expiry time
 * changed, and sets new alarms for cosmetics not yet recorded. Tapping a row copies its fields
 * into a CosmeticsManagerList and opens ManagePopupWindow.
 */
package com.jalsaria.cosmetcs.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaria.cosmetcs.alarm.AlarmReceiver;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.account.DatabaseCacheDao;
import com.jalsaria.cosmetics.entity.CosmeticsManagerList;
import com.jalsaria.cosmetics.entity.LocalCosmeticsInfo;
import com.jalsaria.cosmetics.entity.OverdueReminderList;
import com.jalsaria.cosmetics.entity.UserInfo;
import com.jalsaria.cosmetics.entity.event.BaseEvent;
import com.jalsaria.cosmetics.entity.event.CosmeticsManageEvent;
import com.jalsaria.cosmetics.entity.event.MainAsyncEvent;
import com.jalsaria.cosmetics.entity.event.MainCosmeticsEvent;
import com.jalsaria.cosmetics.util.TimeUtil;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.view.ManagePopupWindow;

import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 我的化妆品：本地在用(product_status 1)的化妆品列表，点击一项弹出管理窗口(开封、用完一件、编辑、删除)，
 * 管理、同步之后收到事件重新读取。
 */
public class CosmeticsManagerFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private TextView blankText;
	private CosmeticsAdapter adapter;
	private List<LocalCosmeticsInfo> cosmetics = new ArrayList<LocalCosmeticsInfo>();
	private ManagePopupWindow managePopupWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered for the whole fragment life; the adapter null check in onEventMainThread
		// covers events that come before the view exists.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_cosmetics_manager, container, false);
		TypefaceUtil.applyTypeface((ViewGroup) rootView.findViewById(R.id.main), getActivity());
		blankText = (TextView) rootView.findViewById(R.id.blank_text);
		ListView listView = (ListView) rootView.findViewById(R.id.cosmetics_list);
		adapter = new CosmeticsAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		managePopupWindow = new ManagePopupWindow(getActivity());
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadCosmetics();
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 开封、用完、编辑、删除和同步之后刷新列表
	 */
	public void onEventMainThread(BaseEvent event) {
		if ((event instanceof CosmeticsManageEvent || event instanceof MainAsyncEvent || event instanceof MainCosmeticsEvent)
				&& adapter != null) {
			loadCosmetics();
		}
	}

	private void loadCosmetics() {
		UserInfo userInfo = UIApplication.getInstance().getUserInfo();
		String uid = userInfo == null ? "default_user" : userInfo.getUid();
		// The uid falls back to default_user when no one is logged in, matching the uid used when
		// cosmetics are saved without a login.
		List<LocalCosmeticsInfo> list = DatabaseCacheDao.getInstance().queryOnSaleByUid(uid);
		cosmetics.clear();
		// With a null result the list is shown empty and the reminders are left untouched.
		if (list != null) {
			cosmetics.addAll(list);
			scheduleExpiryReminders(list, uid);
		}
		adapter.notifyDataSetChanged();
		// The blank hint is visible only when there is nothing to list.
		blankText.setVisibility(cosmetics.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * 提醒跟着在用化妆品当前的过期时间: 过期前 3 个月和 1 个月各一次, 到时由 AlarmReceiver 发通知
	 * (OverdueReminderList 记下按哪个过期时间定的). 过期时间变了、删了或用完了 (不在列表里) 的, 取消旧提醒
	 */
	private void scheduleExpiryReminders(List<LocalCosmeticsInfo> list, String uid) {
		// First pass: every stored reminder record for this user is checked against the current
		// list.
		AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
		for (OverdueReminderList reminder : DataSupport.where("member_id = ?", uid).find(OverdueReminderList.class)) {
			boolean current = false;
			for (LocalCosmeticsInfo info : list) {
				// A record stays current only if some listed cosmetic has the same cosmetic id and
				// the same expire time. A changed expiry date therefore counts as stale.
				current |= info.getCosmetic_id().equals(reminder.getCosmetic_id()) && TextUtils.equals(info.getExpire_time(), reminder.getExpire_time());
			}
			if (!current) {
				for (int months : new int[] { 3, 1 }) {
					// The request code is built as (cosmetic_id + months).hashCode(), as when
					// scheduling. PendingIntent matching ignores extras, so this bare intent finds
					// and cancels both the 3-month and the 1-month alarm.
					alarmManager.cancel(PendingIntent.getBroadcast(getActivity(), (reminder.getCosmetic_id() + months).hashCode(),
							new Intent(getActivity(), AlarmReceiver.class), 0));
				}
				// Deleting the record lets the second pass schedule fresh alarms if the cosmetic
				// is still listed under a new expire time.
				DataSupport.deleteAll(OverdueReminderList.class, "member_id = ? and cosmetic_id = ?", uid, reminder.getCosmetic_id());
			}
		}
		for (LocalCosmeticsInfo info : list) {
			// Second pass: skip cosmetics without an expire time and those already recorded with
			// isAddAlarm "1", so alarms are set once per expiry date.
			if (TextUtils.isEmpty(info.getExpire_time()) || !DataSupport.where("member_id = ? and cosmetic_id = ? and isAddAlarm = ?",
					uid, info.getCosmetic_id(), "1").find(OverdueReminderList.class).isEmpty()) {
				continue;
			}
			for (int months : new int[] { 3, 1 }) {
				Calendar remind = Calendar.getInstance();
				// expire_time is a Unix time in seconds, so it is scaled to milliseconds for
				// Calendar and AlarmManager.
				remind.setTimeInMillis(Long.parseLong(info.getExpire_time()) * 1000);
				// For an expiry on 15 June, this yields reminders on 15 March (months 3) and 15
				// May (months 1).
				remind.add(Calendar.MONTH, -months);
				// Reminder times already past are not set at all.
				if (remind.getTimeInMillis() > System.currentTimeMillis()) {
					Intent intent = new Intent(getActivity(), AlarmReceiver.class).putExtra("name", info.getProduct_name())
							.putExtra("time", months);
					// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with
					// the same request code, so the name and month count stay current.
					alarmManager.set(AlarmManager.RTC_WAKEUP, remind.getTimeInMillis(), PendingIntent.getBroadcast(getActivity(),
							(info.getCosmetic_id() + months).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT));
				}
			}
			// The record is saved even when both reminder times were in the past. The cosmetic is
			// then never rescheduled until its expire time changes.
			OverdueReminderList reminder = new OverdueReminderList();
			reminder.setMember_id(uid);
			reminder.setCosmetic_id(info.getCosmetic_id());
			reminder.setBrand_name(info.getBrand_name());
			reminder.setProduct_name(info.getProduct_name());
			reminder.setProduct_price(info.getProduct_price());
			reminder.setProduct_num(String.valueOf(info.getProduct_num()));
			reminder.setExpire_time(info.getExpire_time());
			reminder.setIsAddAlarm("1");
			reminder.save();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list has no header, so the click position indexes cosmetics directly.
		LocalCosmeticsInfo info = cosmetics.get(position);
		CosmeticsManagerList item = new CosmeticsManagerList();
		item.setCosmetic_id(info.getCosmetic_id());
		item.setProduct_id(info.getProduct_id());
		item.setProduct_num(String.valueOf(info.getProduct_num()));
		item.setColor(info.getColor());
		item.setExpire_time(info.getExpire_time());
		item.setIs_open(String.valueOf(info.getIs_open()));
		managePopupWindow.show(view, item);
	}

	/**
	 * Reads the fragment's cosmetics list directly; loadCosmetics must notify it after every
	 * change.
	 */
	private class CosmeticsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cosmetics.size();
		}

		@Override
		public Object getItem(int position) {
			return cosmetics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled. The layout is inflated and the typeface applied only for new
			// views, while the texts are rebound every time.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_cosmetics_manager_item, parent, false);
				TypefaceUtil.applyTypeface((ViewGroup) convertView.findViewById(R.id.main), getActivity());
			}
			LocalCosmeticsInfo info = cosmetics.get(position);
			((TextView) convertView.findViewById(R.id.product_name)).setText(info.getProduct_name());
			((TextView) convertView.findViewById(R.id.brand_name)).setText(info.getBrand_name());
			((TextView) convertView.findViewById(R.id.product_num)).setText("x" + info.getProduct_num());
			((TextView) convertView.findViewById(R.id.expire_time)).setText("过期时间: " + TimeUtil.formatDate(info.getExpire_time()));
			((TextView) convertView.findViewById(R.id.is_open)).setText(info.getIs_open() == 1 ? "已开封" : "未开封");
			return convertView;
		}
	}
}
