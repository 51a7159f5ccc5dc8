/*
 * Lets the user pick a date on three cyclic wheels and returns it as a year-month-day string such
 * as 2015-03-07. A constructor fixes the starting year, month and day from a Unix-seconds string
 * or the current time, and onCreate builds the wheels through initWheels. A WheelChangeListener
 * per wheel keeps selectedYear, selectedMonth and selectedDay current and rebuilds the day wheel
 * whenever the month length can change. On the sure ripple the date is formatted, checked against
 * whichever of rejectFuture, requirePast and requireFuture are set, passed to the listener, and
 * the dialog closes; a failed check only shows a toast. setMinYear and setMaxYear are read in
 * initWheels, so they must come before the dialog is first shown.
 */
package com.jalsaria.cosmetics.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;
import antistatic.spinnerwheel.OnWheelChangedListener;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.util.TimeUtil;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.view.RippleView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * @类说明：日期选择器
 */
public class DateSelectDialog extends Dialog implements RippleView.OnRippleCompleteListener {

	private WheelVerticalView yearWheel;

	private WheelVerticalView monthWheel;

	private WheelVerticalView dayWheel;

	private NumericWheelAdapter yearAdapter;

	private NumericWheelAdapter monthAdapter;

	private NumericWheelAdapter dayAdapter;

	private ViewGroup rootView;

	private OnDateSelectedListener dateListener;

	/** 年 **/
	private int selectedYear;
	/** 月 **/
	private int selectedMonth;
	/** 日 **/
	private int selectedDay;

	/**
	 * Start position from the constructor; initMonth is zero-based as Calendar.MONTH gives it, 0
	 * for January, while selectedMonth runs 1 to 12.
	 */
	private int initYear;
	private int initMonth;
	private int initDay;

	/**
	 * Inclusive bounds of the year wheel. The listener also adds minYear to the wheel index, so
	 * minYear must stay as it was when the wheels were built.
	 */
	private int maxYear = 2100;

	private int minYear = 1970;

	/**
	 * @ClassName: WheelChangeListener
	 * @Description:对滚轮的滚动事件进行监听
	 * 
	 */
	class WheelChangeListener implements OnWheelChangedListener {

		/**
		 * One of yearWheelId, monthWheelId or dayWheelId; it chooses which selection a change
		 * updates.
		 */
		private int wheelType;

		public WheelChangeListener(int wheelType) {
			this.wheelType = wheelType;
		}

		@Override
		public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
			Log.i("test", "newValue = " + newValue);
			switch (wheelType) {
			case yearWheelId:
				// The wheel index counts from minYear, so with minYear 1970 index 45 means 2015.
				// The month length is recomputed from the month wheel because February depends on
				// the year.
				selectedYear = minYear + newValue;
				if (longMonthList.contains(String
						.valueOf(monthWheel.getCurrentItem() + 1))) {
					updateDayWheel(31);
				} else if (shortMonthList.contains(String.valueOf(monthWheel
						.getCurrentItem() + 1))) {
					updateDayWheel(30);
				} else {
					// Gregorian leap rule: 2024 and 2000 give 29 days, 1900 gives 28.
					if (selectedYear % 4 == 0 && selectedYear % 100 != 0
							|| selectedYear % 400 == 0) {
						updateDayWheel(29);
					} else {
						updateDayWheel(28);
					}
				}
				break;
			case monthWheelId:
				// Index 0 is January, so selectedMonth runs from 1 to 12.
				selectedMonth = newValue + 1;
				if (longMonthList.contains(String.valueOf(selectedMonth))) {
					updateDayWheel(31);
				} else if (shortMonthList.contains(String
						.valueOf(selectedMonth))) {
					updateDayWheel(30);
				} else {
					// The year is the year wheel's index plus minYear, the same value selectedYear
					// holds.
					if ((yearWheel.getCurrentItem() + minYear) % 4 == 0
							&& (yearWheel.getCurrentItem() + minYear) % 100 != 0
							|| (yearWheel.getCurrentItem() + minYear) % 400 == 0) {
						updateDayWheel(29);
					} else {
						updateDayWheel(28);
					}
				}
				break;
			case dayWheelId:
				// Index 0 is day 1.
				selectedDay = newValue + 1;
				break;
			}
		}
	}

	/**
	 * Being final with constant initialisers, these ids can serve as case labels in onChanged.
	 */
	private final int yearWheelId = 0;

	private final int monthWheelId = 1;

	private final int dayWheelId = 2;

	private Context ownerContext;

	/**
	 * Month numbers as strings, compared with String.valueOf of a 1-based month; February is in
	 * neither list and falls through to the leap-year check.
	 */
	String longMonths[] = { "1", "3", "5", "7", "8", "10", "12" };
	String shortMonths[] = { "4", "6", "9", "11" };
	final List<String> longMonthList = Arrays.asList(longMonths);
	final List<String> shortMonthList = Arrays.asList(shortMonths);

	/**
	 * 是否拒绝选择未来时间，默认为false
	 * 
	 */
	private boolean rejectFuture = false;

	/**
	 * Same start-date rule as the other constructor, but with a theme chosen by the caller.
	 */
	public DateSelectDialog(Context context, int defaultResId,
			String defaultDate) {
		super(context, defaultResId);
		ownerContext = context;
		// With a null or empty date, the wheels start at today.
		Calendar cal = Calendar.getInstance();
		if (!TextUtils.isEmpty(defaultDate)) {
			// defaultDate is Unix seconds, so with a UTC time zone 1420070400 yields 1 Jan 2015. A
			// non-numeric string throws NumberFormatException.
			Date date = new Date(Long.parseLong(defaultDate) * 1000);
			cal.setTime(date);
		}
		// The fields come from a Calendar in the default time zone, so the same seconds value can
		// start on a different day elsewhere.
		initYear = cal.get(Calendar.YEAR);
		initMonth = cal.get(Calendar.MONTH);
		initDay = cal.get(Calendar.DAY_OF_MONTH);
	}

	public DateSelectDialog(Context context, String defaultDate) {
		super(context, R.style.loading_dialog_themes);
		ownerContext = context;
		Calendar cal = Calendar.getInstance();
		if (!TextUtils.isEmpty(defaultDate)) {
			Date date = new Date(Long.parseLong(defaultDate) * 1000);
			cal.setTime(date);
		}
		initYear = cal.get(Calendar.YEAR);
		initMonth = cal.get(Calendar.MONTH);
		initDay = cal.get(Calendar.DAY_OF_MONTH);
	}

	public void setDateListener(OnDateSelectedListener dateListener) {
		this.dateListener = dateListener;
	}

	/** 是否拒绝选择未来时间，默认为false */
	public void setRejectFuture(boolean rejectFuture) {
		this.rejectFuture = rejectFuture;
	}

	/** 是否拒绝选择过去时间，默认为false **/
	private boolean requireFuture = false;
	/** 是否要求选择过去时间，默认为false **/
	private boolean requirePast = false;

	/** 要求选择过去时间 */
	public void setRequirePast(boolean requirePast) {
		this.requirePast = requirePast;
	}

	/**
	 * 是否只能选择未来日期，默认为false
	 * 
	 * @param requireFuture
	 */
	public void setRequireFuture(boolean requireFuture) {
		this.requireFuture = requireFuture;
	}

	/**
	 * Read in initWheels, so call this before the dialog is first shown.
	 */
	public void setMaxYear(int maxYear) {
		this.maxYear = maxYear;
	}

	public void setMinYear(int minYear) {
		this.minYear = minYear;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_select_time);
		this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rootView = (ViewGroup) this.findViewById(R.id.main);
		// Casts the owner context to Activity, so a non-Activity context throws here.
		TypefaceUtil.applyTypeface(rootView, (Activity) ownerContext);
		setCancelable(true);
		// Unlike the confirmation dialogs, a touch outside closes this one.
		setCanceledOnTouchOutside(true);
		// initWheels needs rootView, so it follows the lookup above; the sure handler relies on
		// the selections it sets.
		initWheels();
		RippleView cancel = (RippleView) findViewById(R.id.cancle_ripple);
		RippleView sure = (RippleView) findViewById(R.id.sure_ripple);
		cancel.setOnRippleCompleteListener(this);
		sure.setOnRippleCompleteListener(this);
	}

	/**
	 * @MethodName: initWheels
	 * @Description:初始化时间控件Wheels
	 * @return void
	 */
	public void initWheels() {
		int year = initYear;
		int month = initMonth;
		int maxDay;
		// 年
		yearWheel = (WheelVerticalView) rootView.findViewById(R.id.year);
		monthWheel = (WheelVerticalView) rootView.findViewById(R.id.month);
		dayWheel = (WheelVerticalView) rootView.findViewById(R.id.day);
		yearAdapter = new NumericWheelAdapter(getContext(), minYear, maxYear,
				"%2d");
		yearAdapter.setItemResource(R.layout.adapter_select_time_item);
		yearAdapter.setItemTextResource(R.id.textView1);
		yearAdapter.setTextTypeface(UIApplication.typeface);
		yearAdapter.setItemLabel("年");
		yearWheel.setViewAdapter(yearAdapter);
		// Cyclic, so scrolling past maxYear continues at minYear.
		yearWheel.setCyclic(true);
		// The wheel position is the offset from minYear; a year outside minYear..maxYear wraps round,
		// so the selected year is read back from the wheel.
		yearWheel.setCurrentItem(initYear - minYear);
		selectedYear = minYear + yearWheel.getCurrentItem();

		// 月
		monthAdapter = new NumericWheelAdapter(getContext(), 1, 12, "%2d");
		monthAdapter.setItemResource(R.layout.adapter_select_time_item);
		monthAdapter.setItemTextResource(R.id.textView1);
		monthAdapter.setTextTypeface(UIApplication.typeface);
		monthAdapter.setItemLabel("月");
		monthWheel.setViewAdapter(monthAdapter);
		monthWheel.setCyclic(true);
		// initMonth is zero-based, matching the wheel index where January is item 0.
		monthWheel.setCurrentItem(initMonth);
		selectedMonth = initMonth + 1;

		// 日

		if (longMonthList.contains(month + 1 + "")) {
			maxDay = 31;
		} else if (shortMonthList.contains(month + 1 + "")) {
			maxDay = 30;
		} else {
			if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
				maxDay = 29;
			} else {
				maxDay = 28;
			}
		}
		// On the first call selectedDay is still 0, so the clamp in updateDayWheel does not fire.
		// The constructor's date is a real day, so initDay - 1 is in range.
		updateDayWheel(maxDay);
		dayWheel.setCyclic(true);
		dayWheel.setCurrentItem(initDay - 1);
		selectedDay = initDay;
		// Registered only after the start positions are set, so those setCurrentItem calls run
		// without them.
		yearWheel.addChangingListener(new WheelChangeListener(yearWheelId));
		monthWheel.addChangingListener(new WheelChangeListener(monthWheelId));
		dayWheel.addChangingListener(new WheelChangeListener(dayWheelId));

	}

	/**
	 * @MethodName: updateDayWheel
	 * @Description:针对每年每月的日期数目不同，对天数进行更新
	 *                               int
	 *                               maxDays(如2月闰年29天，非闰年28天，4,6,9,11月30天，其余月31天)
	 * @return void
	 */
	private void updateDayWheel(int maxDays) {
		// A fresh adapter is built on each call, so the day wheel shows exactly 1 to maxDays.
		dayAdapter = new NumericWheelAdapter(getContext(), 1, maxDays, "%2d");
		dayAdapter.setItemResource(R.layout.adapter_select_time_item);
		dayAdapter.setItemTextResource(R.id.textView1);
		dayAdapter.setTextTypeface(UIApplication.typeface);
		dayAdapter.setItemLabel("日");
		dayWheel.setViewAdapter(dayAdapter);
		// 换了年或月，日不超过该月的天数
		if (selectedDay > maxDays) {
			dayWheel.setCurrentItem(maxDays - 1);
		}
	}

	@Override
	public void onRippleComplete(RippleView rippleView) {
		switch (rippleView.getId()) {
		case R.id.cancle_ripple:
			dismiss();
			break;
		case R.id.sure_ripple:
			// Pads month and day to two digits: year 2015, month 3 and day 7 give "2015-03-07".
			String realMonth = String.valueOf(selectedMonth);
			if (selectedMonth < 10) {
				realMonth = "0" + String.valueOf(selectedMonth);
			}
			String realDay = String.valueOf(selectedDay);
			if (selectedDay < 10) {
				realDay = "0" + String.valueOf(selectedDay);
			}
			String time = String.valueOf(selectedYear) + "-" + realMonth + "-"
					+ realDay;
			// Each enabled check that fails shows a toast and returns without dismissing or
			// calling the listener, so the user can choose again. The checks are independent, and
			// every enabled one must pass.
			if (rejectFuture) {
				if (TimeUtil.toMillis(time) > System.currentTimeMillis()) {
					Toaster.showToast("购买时间不能大于当前时间");
					return;
				}
			}
			if (requirePast) {
				// Passes only when the date's millis plus one day (86,400,000 ms) is still before
				// now.
				if (TimeUtil.toMillis(time) + 24 * 60 * 60 * 1000 >= System
						.currentTimeMillis()) {
					Toaster.showToast("请选择正确时间");
					return;
				}
			}
			if (requireFuture) {
				// Fails when the date's millis are before now.
				if (TimeUtil.toMillis(time) < System.currentTimeMillis()) {
					Toaster.showToast("过期时间不能小于当前时间");
					return;
				}
			}
			// With a null listener the dialog still closes.
			if (dateListener != null) {
				dateListener.onDateSelected(time);
			}
			dismiss();
			break;
		}
	}

	/**
	 * @ClassName: OnDateSelectedListener
	 * @Description:日期选中回调事件
	 * 
	 */
	public interface OnDateSelectedListener {

		/**
		 * @MethodName: onDateSelected
		 * @Description: 日期选中回调
		 * @param date
		 *            已选中的日期，形如2014-08-08
		 * @return void
		 */
		public void onDateSelected(String date);
	}
}
