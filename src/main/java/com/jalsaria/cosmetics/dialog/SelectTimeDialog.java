/*
 * A year/month/day picker dialog built on three cyclic numeric wheels that hands back the chosen
 * date as a "yyyy-MM-dd" string. The constructor derives the start date from an optional
 * epoch-seconds string. onCreate then calls initWheels, which reads minYear and maxYear once, so
 * setMinYear and setMaxYear only take effect if called before show. Each wheel gets a
 * WheelChangeListener tagged with its type. Year and month changes rebuild the day wheel through
 * updateDays, and the selected fields track the choice. The confirm ripple formats those fields,
 * applies the forbid checks against the current time, then notifies the listener and dismisses.
 */
package com.jalsaria.cosmetics.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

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

public class SelectTimeDialog extends Dialog implements RippleView.OnRippleCompleteListener {
	private Context context;
	private ViewGroup rootView;
	private WheelVerticalView yearWheel,monthWheel,dayWheel;
	private OnTimeSelectedListener listener;
	
	private NumericWheelAdapter yearAdapter,monthAdapter,dayAdapter;
	/**
	 * selectedMonth is 1-based (1 to 12), while initMonth and the month wheel index are 0-based.
	 */
	private int selectedYear;
	private int selectedMonth;
	private int selectedDay;
	/**
	 * The initial date must fall within minYear..maxYear, because its wheel index is year minus
	 * minYear.
	 */
	private int maxYear = 2100;
	private int minYear = 1970;
	
	/**
	 * These are constant variables, which lets them serve as case labels in WheelChangeListener.
	 */
	private final int yearType = 0;
	private final int monthType = 1;
	private final int dayType = 2;
	
	private int initYear,initMonth,initDay;//初始化的年月日
	/**
	 * Month numbers are held as strings and matched with String.valueOf(month). February is in
	 * neither list, so it falls through to the leap-year check.
	 */
	String[] thirtyOneDayMonths = {"1","3","5","7","8","10","12"};
	String[] thirtyDayMonths = {"4","6","9","11"};
	final List<String> thirtyOneDayMonthList = Arrays.asList(thirtyOneDayMonths);
	final List<String> thirtyDayMonthList = Arrays.asList(thirtyDayMonths);
	
	private boolean forbidFuture = false;//禁止选择未来时间
	private boolean forbidPast = false;//禁止选择过去时间
	
	/**
	 * A null or empty initTime starts the wheels at today.
	 */
	public SelectTimeDialog(Context context,String initTime) {
		super(context, R.style.loading_dialog_themes);
		this.context = context;
		Calendar calendar = Calendar.getInstance();
		if(!TextUtils.isEmpty(initTime)){
			// initTime is seconds, so "86400" gives 1970-01-02 UTC. A non-numeric value throws
			// NumberFormatException.
			calendar.setTime(new Date(Long.parseLong(initTime) * 1000));
		}
		initYear = calendar.get(Calendar.YEAR);
	    initMonth = calendar.get(Calendar.MONTH);
		initDay = calendar.get(Calendar.DATE);
	}
	public void setOnTimeSelectedListener(OnTimeSelectedListener listener){
		this.listener = listener;
	}
	/**
	 * @Description 禁止选择未来的时间
	 */
	public void setForbidFuture(boolean forbidFuture){
		this.forbidFuture = forbidFuture;
	}
	
	/**
	 * 禁止选择过去的时间
	 */
	public void setForbidPast(boolean forbidPast){
		this.forbidPast = forbidPast;
	}
	
	public void setMaxYear(int maxYear){
		this.maxYear = maxYear;
	}
	
	public void setMinYear(int minYear){
		this.minYear = minYear;
	}
	
	public interface OnTimeSelectedListener{
		public void onTimeSelected(String time);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_time_open);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rootView = (ViewGroup) findViewById(R.id.main);
		TypefaceUtil.applyTypeface(rootView, (Activity)context);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		RippleView cancleRipple = (RippleView) findViewById(R.id.cancle_ripple);
		RippleView sureRipple = (RippleView) findViewById(R.id.sure_ripple);
		cancleRipple.setOnRippleCompleteListener(this);
		sureRipple.setOnRippleCompleteListener(this);
		
		initWheels();
		
		
	}
	/**
	 * @Description 初始化选择时间的滚轮
	 */
	@SuppressWarnings("deprecation")
	public void initWheels(){
		int initMaxMonthDay = -1;//初始化月份时的天的最大值
		int currentYear = initYear;
		int currentMonth = initMonth;
		yearWheel = (WheelVerticalView) rootView.findViewById(R.id.year);
		monthWheel = (WheelVerticalView) rootView.findViewById(R.id.month);
		dayWheel = (WheelVerticalView) rootView.findViewById(R.id.day);
		yearAdapter = new NumericWheelAdapter(getContext(), minYear,maxYear, "%2d");
		yearAdapter.setItemResource(R.layout.adapter_select_time_item);
		yearAdapter.setItemTextResource(R.id.textView1);
		yearAdapter.setTextTypeface(UIApplication.typeface);
		yearAdapter.setItemLabel("年");
		yearWheel.setViewAdapter(yearAdapter);
		yearWheel.setCyclic(true);
		// Year index example: 2024 with minYear 1970 selects item 54.
		yearWheel.setCurrentItem(initYear - minYear);
		selectedYear = initYear;
		//init month
		monthAdapter = new NumericWheelAdapter(getContext(), 1, 12, "%2d");
		monthAdapter.setItemResource(R.layout.adapter_select_time_item);
		monthAdapter.setItemTextResource(R.id.textView1);
		monthAdapter.setTextTypeface(UIApplication.typeface);
		monthAdapter.setItemLabel("月");
		monthWheel.setViewAdapter(monthAdapter);
		monthWheel.setCyclic(true);
		// Calendar months are 0-based, so initMonth is already the wheel index. For example, March
		// gives 2 here and selectedMonth 3.
		monthWheel.setCurrentItem(initMonth);
		selectedMonth = initMonth + 1;
		//init day
		if(thirtyOneDayMonthList.contains(String.valueOf(currentMonth+1))){//这个月的天数为31
			initMaxMonthDay = 31;
		}else if(thirtyDayMonthList.contains(String.valueOf(currentMonth+1))){//30天
			initMaxMonthDay = 30;
		}else{//这个月的天数为2月，就跟年有关啦～哈哈
			// Leap year test: a year divisible by 4 but not by 100, or divisible by 400. So 2024
			// and 2000 give 29 days, and 1900 gives 28.
			if((currentYear%4==0 && currentYear%100!=0) || currentYear%400==0){//闰年 
				initMaxMonthDay = 29;
			}else{//非闰年
				initMaxMonthDay = 28;
			}
		}
		// selectedDay is still 0 at this point, so the clamp in updateDays cannot fire. initDay
		// always fits because it comes from a real date.
		updateDays(initMaxMonthDay);
		dayWheel.setCyclic(true);
		dayWheel.setCurrentItem(initDay - 1);
		selectedDay = initDay;
		
		// The listeners are attached only after the initial setCurrentItem calls, so those
		// start-up positions do not pass through onChanged.
		yearWheel.addChangingListener(new WheelChangeListener(yearType));
		monthWheel.addChangingListener(new WheelChangeListener(monthType));
		dayWheel.addChangingListener(new WheelChangeListener(dayType));
		
	}
	
	class WheelChangeListener implements OnWheelChangedListener{
		
		private int wheelType;
		
		public WheelChangeListener(int wheelType){
			this.wheelType = wheelType;
		}

		@Override
		public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
			switch (wheelType) {
			case yearType:
				// newValue is a wheel index, so the year is minYear plus that index. The month is
				// read from the wheel, whose index plus 1 equals selectedMonth.
				selectedYear = minYear + newValue;
				if(thirtyOneDayMonthList.contains(String.valueOf(monthWheel.getCurrentItem()+1))){
					updateDays(31);
				}else if(thirtyDayMonthList.contains(String.valueOf(monthWheel.getCurrentItem()+1))){
					updateDays(30);
				}else{//二月
					if((selectedYear%4==0 && selectedYear%100!=0) || selectedYear%400==0){//闰年 
						updateDays(29);
					}else{//非闰年
						updateDays(28);
					}
				}
				break;

			case monthType:
				selectedMonth = newValue+1;
				if(thirtyOneDayMonthList.contains(String.valueOf(selectedMonth))){
					updateDays(31);
				}else if(thirtyDayMonthList.contains(String.valueOf(selectedMonth))){
					updateDays(30);
				}else{//二月
					// The year is recomputed from the year wheel index plus minYear, which is the
					// same value as selectedYear.
					if(((yearWheel.getCurrentItem() + minYear)%4==0 && (yearWheel.getCurrentItem() + minYear)%100!=0) || (yearWheel.getCurrentItem() + minYear)%400==0){//闰年 
						updateDays(29);
					}else{//非闰年
						updateDays(28);
					}
				}
				break;
				
			case dayType:
				// selectedDay changes only through this callback, including moves caused by the
				// clamp in updateDays.
				selectedDay = newValue+1;
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * Each call builds a new adapter sized to the month. Example: with day 31 selected, switching
	 * to April (30 days) moves the wheel to item 29, which is day 30.
	 */
	private void updateDays(int maxDays){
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
			// Cancel closes the dialog without calling the listener.
			dismiss();
			break;

		case R.id.sure_ripple:
			String thisDate,thisMonth,thisDay;
			// Month and day are zero-padded and the year is not. For example, 2024, 3 and 7 become
			// "2024-03-07".
			if(selectedMonth<10){
				thisMonth="0"+String.valueOf(selectedMonth);
			}else{
				thisMonth=String.valueOf(selectedMonth);
			}
			if(selectedDay<10){
				thisDay="0"+String.valueOf(selectedDay);
			}else{
				thisDay=String.valueOf(selectedDay);
			}
			thisDate = String.valueOf(selectedYear) + "-" + thisMonth + "-" + thisDay;
			// A rejected date shows a toast and returns early, so the dialog stays open and the
			// listener is not called.
			if(forbidFuture && TimeUtil.toMillis(thisDate)>System.currentTimeMillis()){//判读是否为未来的时间
				Toaster.showToast("购买时间不能大于当前时间");
				return;
			}
			if(forbidPast && TimeUtil.toMillis(thisDate)<System.currentTimeMillis()){
				Toaster.showToast("过期时间不能小于当前时间");
				return;
			}
			if(listener!=null){
				listener.onTimeSelected(thisDate);
			}
			// The dialog closes only after a date passes both checks, and the listener has already
			// run by then.
			dismiss();
			break;
		default:
			break;
		}
	}
	
}
