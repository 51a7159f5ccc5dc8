/*
 * Shows this year's spending. Each resume, and each cosmetics-change event once the view exists,
 * runs loadBill. loadBill queries the user's cosmetics bought this year, sums them per month for
 * the line chart and for the whole year for the total text, then splits the total by category for
 * the pie chart and the analysis list. The chart views, rows, marker lists, cosmeticsInfos and the
 * calculate, compute, setup and update methods are not declared here and come from
 * BaseCosmeticsBillFragment. onCreateView must run before loadBill, because loadBill writes to
 * totalText and analyzeAdapter.
 */
package com.jalsaria.cosmetcs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.account.DatabaseCacheDao;
import com.jalsaria.cosmetics.adapter.AnalyzeAdapter;
import com.jalsaria.cosmetics.entity.UserInfo;
import com.jalsaria.cosmetics.entity.event.BaseEvent;
import com.jalsaria.cosmetics.entity.event.CosmeticsManageEvent;
import com.jalsaria.cosmetics.entity.event.MainAsyncEvent;
import com.jalsaria.cosmetics.entity.event.MainCosmeticsEvent;
import com.jalsaria.cosmetics.util.TypefaceUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 我的账单：今年每月的花费(折线图)，各类化妆品所占的比例(饼图)和分类列表。
 */
public class CosmeticsBillFragment extends BaseCosmeticsBillFragment {
	private TextView totalText;
	private AnalyzeAdapter analyzeAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lasts from onCreate to onDestroy, which is longer than the view's life.
		// Events can therefore arrive before onCreateView has run.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_cosmetics_bill, container, false);
		TypefaceUtil.applyTypeface((ViewGroup) rootView.findViewById(R.id.main), getActivity());
		totalText = (TextView) rootView.findViewById(R.id.bill_total);
		lineChart = (LineChart) rootView.findViewById(R.id.line_chart);
		pieChart = (PieChart) rootView.findViewById(R.id.pie_chart);
		analyzeAdapter = new AnalyzeAdapter(getActivity(), rows);
		((ListView) rootView.findViewById(R.id.analyze_list)).setAdapter(analyzeAdapter);
		setupLineChart();
		setupPieChart();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadBill();
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 化妆品有变化(管理、同步)时重新计算
	 */
	public void onEventMainThread(BaseEvent event) {
		// The totalText check skips events that arrive before the view is built, when loadBill
		// would fail on the null text view and adapter.
		if ((event instanceof CosmeticsManageEvent || event instanceof MainAsyncEvent || event instanceof MainCosmeticsEvent)
				&& totalText != null) {
			loadBill();
		}
	}

	/**
	 * 读取今年买入的化妆品，按月计算花费，再按类别计算比例
	 */
	private void loadBill() {
		UserInfo userInfo = UIApplication.getInstance().getUserInfo();
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH);
		// clear() drops the current time of day, so each set() below lands exactly on midnight of
		// the given date.
		calendar.clear();
		calendar.set(year, Calendar.JANUARY, 1);
		// Times are in seconds, matching the second-based buy times that the query compares as
		// strings.
		long yearStart = calendar.getTimeInMillis() / 1000;
		calendar.set(year + 1, Calendar.JANUARY, 1);
		// Midnight on 1 January of next year minus one second gives the last second of this year
		// as an inclusive upper bound.
		long yearEnd = calendar.getTimeInMillis() / 1000 - 1;
		cosmeticsInfos = DatabaseCacheDao.getInstance().queryByUidAndBuyTime(userInfo == null ? "default_user" : userInfo.getUid(),
				String.valueOf(yearStart), String.valueOf(yearEnd));

		List<String> months = new ArrayList<String>();
		List<String> monthAmounts = new ArrayList<String>();
		// Calendar.MONTH is zero-based, so in March (2) the loop produces three points: January,
		// February and March.
		for (int month = 0; month <= currentMonth; month++) {
			calendar.clear();
			calendar.set(year, month, 1);
			long firstDay = calendar.getTimeInMillis() / 1000;
			// Adding one month to 1 December rolls over to 1 January of next year, so December's
			// range still ends on its last second.
			calendar.add(Calendar.MONTH, 1);
			String monthTotal = calculateTotal(cosmeticsInfos, firstDay, calendar.getTimeInMillis() / 1000 - 1);
			months.add(String.valueOf(month + 1));
			// A month with no purchases yields null from calculateTotal and is plotted as "0".
			monthAmounts.add(monthTotal == null ? "0" : monthTotal);
		}
		// The marker lists are refilled with the same labels and amounts that the line chart
		// receives, so they stay index-aligned with its points.
		markerLabels.clear();
		markerLabels.addAll(months);
		markerValues.clear();
		markerValues.addAll(monthAmounts);
		updateLineChart(months, monthAmounts);

		String total = calculateTotal(cosmeticsInfos, yearStart, yearEnd);
		totalText.setText("￥" + (total == null ? "0" : total));
		// The category split receives both the raw total (possibly null) and the formatted yen
		// string shown in the header.
		computeCategoryPercents(total, cosmeticsInfos, "￥" + (total == null ? "0" : total));
		updatePieChart(rows.size(), rows);
		// The adapter was built over the same rows list in onCreateView, so a notify is enough to
		// show the new categories.
		analyzeAdapter.notifyDataSetChanged();
	}
}
