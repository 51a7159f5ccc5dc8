/*
 * Gives the bill screens shared chart code: a line chart of monthly amounts and a pie chart of
 * spending per product category. Subclasses assign lineChart and pieChart, call setupLineChart and
 * setupPieChart once, and then feed data. calculateTotal sums price times quantity over active
 * items bought in a time range. computeCategoryPercents then uses that total to fill the rows,
 * amounts and percentages fields, and updatePieChart reads the same row layout. With online set to
 * false and no items, hard-coded default figures are loaded instead.
 */
package com.jalsaria.cosmetcs.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.XLabels;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.entity.LocalCosmeticsInfo;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.DensityUtils;
import com.jalsaria.cosmetics.util.Logger;
import com.jalsaria.cosmetics.util.StringUtils;
import com.jalsaria.cosmetics.view.ChartMarkerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 基础化妆品Bill布局。
 */
public abstract class BaseCosmeticsBillFragment extends BaseFragment {
	protected LineChart lineChart;
	protected PieChart pieChart;
	protected ChartMarkerView markerView;
	protected List<LocalCosmeticsInfo> cosmeticsInfos;

	/**
	 * Stored in onAttach and used for colours and the marker view, so the setup and update methods
	 * must run only after the fragment is attached.
	 */
	private Activity activity;

	/**
	 * Both lists are cleared and refilled by computeCategoryPercents, in category order, with one
	 * entry for each category whose amount is not zero.
	 */
	protected List<String> percentages = new ArrayList<String>();
	protected List<String> amounts = new ArrayList<String>();

	protected String[] categoryNames = { "身体类型", "洗护类型", "护肤类型", "彩妆类型",
			"其他类型" };

	protected String[] categoryIds = { "40", "30", "20", "10", "50" };

	/**
	 * Each row is [category id, short name, ratio text, amount text]. updatePieChart reads index 0
	 * for the colour and index 2 for the slice size.
	 */
	protected List<List<String>> rows = new ArrayList<List<String>>();

	/**
	 * These are handed to the marker view on each updateLineChart call. Subclasses fill them.
	 */
	protected List<String> markerLabels = new ArrayList<String>();
	protected List<String> markerValues = new ArrayList<String>();

	/**
	 * 是否是线上版本。如果不是且没有数据，就显示默认数据。
	 */
	protected boolean online = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	/**
	 * 设置折线图表。
	 */
	protected void setupLineChart() {
		// Setup returns early with only a log entry if the subclass has not yet assigned
		// lineChart.
		if (lineChart == null) {
			Logger.debug("BaseCosmeticsBillFragment", "---请确保先调用了initView---");
			return;
		}
		lineChart.setValueTypeface(UIApplication.typeface);
		lineChart.setUnit("");
		lineChart.setDrawUnitsInChart(false);
		lineChart.setStartAtZero(false);
		lineChart.setDrawLegend(false);

		// 设置X轴坐标
		XLabels xLabels = lineChart.getXLabels();
		xLabels.setPosition(XLabels.XLabelPosition.BOTTOM);
		xLabels.setTextColor(activity.getResources().getColor(R.color.head_back));
		// Screens of 320 dpi or more get 13-point axis labels; lower densities get 10.
		xLabels.setTextSize(UIApplication.screenDpi >= 320 ? 13f : 10f);
		xLabels.setTypeface(UIApplication.typeface);
		lineChart.setDrawYValues(false);
		lineChart.setDrawYLabels(false);
		lineChart.setDrawXLabels(true);
		lineChart.setDrawHorizontalGrid(false);
		lineChart.setDrawVerticalGrid(false);

		// disable the drawing of the border around the chart or enable it with
		// the positions where the border should be drawn
		lineChart.setDrawBorder(false);
		lineChart.setBorderPositions(new BarLineChartBase.BorderPosition[] { BarLineChartBase.BorderPosition.BOTTOM });

		lineChart.setDescription("");

		lineChart.setNoDataTextDescription("未知");

		// enable / disable highlight indicators (the lines that indicate the
		// drawn highlighte touch points)
		lineChart.setHighlightEnabled(true);

		// enable touch gestures
		lineChart.setTouchEnabled(true);
		lineChart.setBackgroundColor(activity.getResources().getColor(
				R.color.white));
		lineChart.setDragEnabled(true);
		lineChart.setScaleEnabled(true);
		lineChart.setPinchZoom(true);
		lineChart.setOffsets(0f, 0f, 0f, 0f);

		// MPAndroidChart绘制点击后显示的标注View
		markerView = new ChartMarkerView(activity, R.layout.custom_marker_view);
		// set the markerView to the chart
		markerView.setOffsets(-markerView.getMeasuredWidth() / 2
				+ DensityUtils.dipToPx(activity, 2f),
				-markerView.getMeasuredHeight()
						- DensityUtils.dipToPx(activity, 2f));
		lineChart.setMarkerView(markerView);

		lineChart.setHighlightIndicatorEnabled(false);
	}

	/**
	 * 更新折线图表数据
	 * 
	 * @param xLabels
	 * @param datas
	 */
	protected void updateLineChart(List<String> xLabels, List<String> datas) {
		// The marker gets the current contents of markerLabels and markerValues, so fill those
		// before calling this.
		if (markerView != null) {
			markerView.setLabels(markerLabels, markerValues);
		}

		int dataSize = datas.size();
		int labelsSize = xLabels.size();

		ArrayList<String> xVals = new ArrayList<String>();
		// Each x label gets the month suffix appended. Labels ["1","2"] with data ["30.5","12"]
		// give labels "1月" and "2月" and entries (30.5, x 0) and (12, x 1).
		for (int i = 0; i < labelsSize; i++) {
			xVals.add(xLabels.get(i) + "月");
		}

		ArrayList<Entry> yVals = new ArrayList<Entry>();
		if (datas != null && !datas.isEmpty()) {
			for (int i = 0; i < dataSize; i++) {
				// Each value must parse as a float or this throws NumberFormatException. Entry i
				// is placed at x index i, so data and labels line up by position.
				yVals.add(new Entry(Float.parseFloat(datas.get(i)), i));
			}
		}

		// create a dataset and give it a type
		LineDataSet set1 = new LineDataSet(yVals, "DataSet 1");
		set1.enableDashedLine(10f, 0f, 0f);
		set1.setColor(activity.getResources().getColor(R.color.head_back));
		set1.setCircleColor(activity.getResources().getColor(R.color.head_back));
		set1.setLineWidth(1.5f);
		set1.setCircleSize(2f);
		set1.setFillAlpha(65);
		set1.setFillColor(activity.getResources().getColor(R.color.head_back));

		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(set1); // add the datasets

		// create a data object with the datasets
		System.out.println("xVals.size() === " + xVals.size());
		System.out.println("yVals.size() === " + yVals.size());
		LineData data = new LineData(xVals, dataSets);

		// set data
		lineChart.setData(data);
		lineChart.animateX(2500);

		// get the legend (only possible after setting data)
		Legend legend = lineChart.getLegend();
		legend.setForm(Legend.LegendForm.CIRCLE);
	}

	/**
	 * setup the pie chart
	 * 
	 */
	protected void setupPieChart() {
		// Like the line chart, setup returns early if pieChart has not been assigned.
		if (pieChart == null) {
			Logger.debug("BaseCosmeticsBillFragment", "---请确保先调用了initView---");
			return;
		}

		if (UIApplication.typeface != null) {
			pieChart.setValueTypeface(UIApplication.typeface);
			pieChart.setCenterTextTypeface(UIApplication.typeface);
		}
		pieChart.setHoleColor(Color.rgb(235, 235, 235));
		pieChart.setHoleRadius(60);
		pieChart.setDescription("");
		pieChart.setDrawYValues(false);
		pieChart.setDrawCenterText(true);
		pieChart.setDrawLegend(false);
		pieChart.setDrawHoleEnabled(true);
		pieChart.setRotationAngle(0);// initial rotation
		pieChart.setDrawXValues(false);
		pieChart.setRotationEnabled(true);
		pieChart.setUsePercentValues(false);
		pieChart.setCenterTextSize(16);
	}

	/**
	 * 更新饼图数据
	 * 
	 * @param cosmeticsTypeNum
	 * @param datas
	 */
	protected void updatePieChart(int cosmeticsTypeNum, List<List<String>> datas) {
		ArrayList<Entry> yVals = new ArrayList<Entry>();
		ArrayList<Integer> colors = new ArrayList<Integer>();
		if (datas != null && !datas.isEmpty()) {
			int size = datas.size();
			for (int i = 0; i < size; i++) {
				// Index 2 holds a ratio, so it is scaled by 100. A row with "0.33" becomes a slice
				// of 33, and index 0 picks the slice colour through getCategoryColor.
				yVals.add(new Entry(Float.parseFloat(datas.get(i).get(2)) * 100,
						i));

				colors.add(getCategoryColor(Integer.parseInt(datas.get(i).get(
						0))));
			}
		}
		ArrayList<String> xVals = new ArrayList<String>();
		// Label i is categoryNames[i % 5], chosen by position and not by the id held in row i.
		for (int i = 0; i < cosmeticsTypeNum; i++) {
			xVals.add(categoryNames[i % categoryNames.length]);
		}
		PieDataSet set = new PieDataSet(yVals, "Election Results");
		set.setSliceSpace(0f);
		set.setColors(colors);
		PieData data = new PieData(xVals, set);
		pieChart.setData(data);
		// undo all highlights
		pieChart.highlightValues((Highlight[]) null);
		pieChart.invalidate();
		pieChart.animateXY(1500, 1500);

		Legend legend = pieChart.getLegend();
		legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
		legend.setXEntrySpace(7f);
		legend.setYEntrySpace(5f);
	}

	/**
	 * 计算化妆品总价
	 */
	protected String calculateTotal(List<LocalCosmeticsInfo> cosmeticsInfos,
			long firstDay, long lastDay) {
		// Returns null when the list is null or empty. Otherwise it returns the sum as Double
		// text, "0.0" if nothing matches.
		String calculateTotal = null;

		// Compute total
		if (cosmeticsInfos != null && !cosmeticsInfos.isEmpty()) {
			int size = cosmeticsInfos.size();
			double total = 0;
			Logger.info("BaseCosmeticsBillFragment", "start = " + firstDay);
			Logger.info("BaseCosmeticsBillFragment", "end = " + lastDay);
			for (int i = 0; i < size; i++) {
				double num = cosmeticsInfos.get(i).getProduct_num();
				// Each buy_time must parse as a long, and it is read before any item is skipped.
				long buyTime = Long
						.parseLong(cosmeticsInfos.get(i).getBuy_time());
				// Items with status 0 or below, a blank price, or a buy time outside firstDay to
				// lastDay (both ends included) are left out.
				if (cosmeticsInfos.get(i).getProduct_status() <= 0) {
					continue;
				}
				if (UrlBuilder.isBlank(cosmeticsInfos.get(i).getProduct_price())) {
					continue;
				}
				if (buyTime < firstDay || buyTime > lastDay) {
					continue;
				}

				// For example, quantity 2 at price "15.5" adds 31.0, giving "31.0" if it is the
				// only counted item.
				total += num
						* Double.parseDouble(cosmeticsInfos.get(i)
								.getProduct_price());
			}
			Logger.info("BaseCosmeticsBillFragment", "总净额 = " + String.valueOf(total));
			calculateTotal = String.valueOf(total);
		}
		return calculateTotal;
	}

	/**
	 * 计算各类化妆品的金额及所占比例，rows用来更新图表，比例列表作为最终的返回值返回
	 * 
	 * @param totalText
	 * @param cosmeticsInfos
	 * @param centerText
	 */
	protected List<String> computeCategoryPercents(String totalText, List<LocalCosmeticsInfo> cosmeticsInfos, String centerText) {
		// The centre text is set before any early return, so it changes even when no rows are
		// produced.
		pieChart.setCenterText(centerText);
		rows.clear();
		percentages.clear();
		amounts.clear();

		// An empty total gives null with the lists already cleared. totalText is the divisor
		// below, so it must parse as a double.
		if (TextUtils.isEmpty(totalText)) {
			return null;
		}

		// The fallback checks the fragment's own cosmeticsInfos field, not the parameter.
		if (!online && (this.cosmeticsInfos == null || this.cosmeticsInfos.isEmpty())) {
			loadDefaultData(totalText);
			return percentages;
		}

		if (cosmeticsInfos == null || cosmeticsInfos.isEmpty()) {
			return null;
		}

		DecimalFormat df = new DecimalFormat("0.0");

		// Compute percents
		int size = cosmeticsInfos.size(); // 总数

		// Categories are visited in categoryIds order (40, 30, 20, 10, 50), so rows and
		// percentages follow that order, not the order of the items.
		for (int i = 0; i < categoryIds.length; i++) {
			List<String> list = new ArrayList<String>();
			double typeNum = 0;
			for (int j = 0; j < size; j++) {
				LocalCosmeticsInfo info = cosmeticsInfos.get(j);
				if (info.getProduct_status() <= 0) {
					continue;
				}
				if (TextUtils.isEmpty(info.getTop_cat_id())) {
					continue;
				}
				// The item's top category id is trimmed before matching, and items with no id are
				// skipped. A blank price counts as 0.
				if (!categoryIds[i].equals(info.getTop_cat_id().trim())) {
					continue;
				}

				double cosmeticsNum = info.getProduct_num();
				typeNum += cosmeticsNum
						* Double.parseDouble(TextUtils
								.isEmpty(info.getProduct_price()) ? "0" : info
								.getProduct_price());
			}

			// Categories with no spending are left out, so the lists can hold fewer than five
			// entries.
			if (typeNum != 0) {
				String formatAmount = df.format(Double.parseDouble(String
						.valueOf(typeNum)));
				amounts.add(formatAmount);
				// The ratio is typeNum divided by the total, for example 50 / 200 = 0.25, before
				// StringUtils formats it.
				String formatPercent = StringUtils.formatDecimal(String
						.valueOf(typeNum / Double.parseDouble(totalText)));
				percentages.add(formatPercent);
				list.add(categoryIds[i]);
				list.add(getCategoryName(Integer.parseInt(categoryIds[i]), 0));
				list.add(formatPercent);
				list.add(df.format(Double.parseDouble(String.valueOf(typeNum))));
				rows.add(list);
			}
		}
		return percentages;
	}

	/**
	 * Flag 0 returns the short name and any other flag the long name. An id outside the five known
	 * ones falls back to the "other" name.
	 */
	protected String getCategoryName(int typeId, int flag) {
		String name = flag == 0 ? "其他" : "其他类型";
		switch (typeId) {
		case 40:
			name = flag == 0 ? "身体" : "身体类型";
			break;
		case 30:
			name = flag == 0 ? "洗护" : "洗护类型";
			break;
		case 20:
			name = flag == 0 ? "护肤" : "护肤类型";
			break;
		case 10:
			name = flag == 0 ? "彩妆" : "彩妆类型";
			break;
		case 50:
			name = flag == 0 ? "其他" : "其他类型";
			break;
		}
		return name;
	}

	/**
	 * Each of the five category ids maps to a fixed colour. Unknown ids get the same colour as id
	 * 50.
	 */
	protected int getCategoryColor(int typeId) {
		int color = Color.parseColor("#f5b3fc");
		switch (typeId) {
		case 40:
			color = Color.parseColor("#8ad3ff");
			break;
		case 30:
			color = Color.parseColor("#a9ee61");
			break;
		case 20:
			color = Color.parseColor("#fad059");
			break;
		case 10:
			color = Color.parseColor("#fd849c");
			break;
		case 50:
			color = Color.parseColor("#f5b3fc");
			break;
		}
		return color;
	}

	/**
	 * 载入默认数据
	 */
	protected void loadDefaultData(String totalText) {
		// The four fixed amounts 610, 1140, 60 and 30 are divided by the total. With a total of
		// "1840" the ratios format as "0.33", "0.62", "0.03" and "0.02", and rows are added in the
		// order 10, 20, 30, 40.
		DecimalFormat df = new DecimalFormat("0.00");
		percentages.add(df.format(610 / Double.parseDouble(totalText)));
		percentages.add(df.format(1140 / Double.parseDouble(totalText)));
		percentages.add(df.format(60 / Double.parseDouble(totalText)));
		percentages.add(df.format(30 / Double.parseDouble(totalText)));

		List<String> colorList = new ArrayList<String>();
		colorList.add("10");
		colorList.add("彩妆");
		colorList.add(df.format(610 / Double.parseDouble(totalText)));
		colorList.add(String.valueOf(610));
		rows.add(colorList);

		List<String> skinList = new ArrayList<String>();
		skinList.add("20");
		skinList.add("护肤");
		skinList.add(df.format(1140 / Double.parseDouble(totalText)));
		skinList.add(String.valueOf(1140));
		rows.add(skinList);

		List<String> washList = new ArrayList<String>();
		washList.add("30");
		washList.add("洗护");
		washList.add(df.format(60 / Double.parseDouble(totalText)));
		washList.add(String.valueOf(60));
		rows.add(washList);

		List<String> bodyList = new ArrayList<String>();
		bodyList.add("40");
		bodyList.add("身体");
		bodyList.add(df.format(30 / Double.parseDouble(totalText)));
		bodyList.add(String.valueOf(30));
		rows.add(bodyList);
	}

}
