/*
 * Lays an adapter's views into two columns inside a scroll view, with a loading footer under them.
 * Each new view goes to whichever column is shorter so far. Every adapter change rebuilds both
 * columns from scratch through fillColumns, asking the adapter for fresh views, so nothing is
 * recycled.
 */
package com.jalsaria.cosmetics.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 两列瀑布流：每个子项放进当前较矮的一列，整体可上下滚动，底部有一行“正在加载”
 *
 */
public class WaterFallListView extends ScrollView {

	private ListAdapter adapter;
	/**
	 * fillColumns picks a column by comparing only heights[0] and heights[1], so it works with
	 * exactly two.
	 */
	private LinearLayout[] columns = new LinearLayout[2];
	private TextView footerView;
	/** 同一列中子项之间的间距（像素） */
	private int dividerHeight;
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillColumns();
		}

		@Override
		public void onInvalidated() {
			fillColumns();
		}
	};

	public WaterFallListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public WaterFallListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = getResources().getDisplayMetrics().density;
		// 8 dp in pixels: at density 2 the gap is 16 px and the footer padding 32 px.
		dividerHeight = (int) (8 * density);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		LinearLayout row = new LinearLayout(context);
		for (int i = 0; i < columns.length; i++) {
			columns[i] = new LinearLayout(context);
			columns[i].setOrientation(LinearLayout.VERTICAL);
			// Width 0 with weight 1 gives each column half of the row.
			row.addView(columns[i], new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		content.addView(row);
		footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER);
		footerView.setPadding(0, dividerHeight * 2, 0, dividerHeight * 2);
		footerView.setText("正在加载...");
		content.addView(footerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// A ScrollView takes a single child, so the row and the footer share one vertical layout.
		addView(content);
	}

	/** false 时顶部和底部不能再往外拉 */
	public void setCanRefresh(boolean canRefresh) {
		setOverScrollMode(canRefresh ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
	}

	public void hideFooterView() {
		footerView.setVisibility(View.GONE);
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	public int getDividerHeight() {
		return dividerHeight;
	}

	public void setAdapter(ListAdapter adapter) {
		// The old adapter is let go first, so its later changes stop rebuilding this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fillColumns();
	}

	/** 依次取出子项，按未限定的大小量出高度，放进累计较矮的一列（一样高时放左列） */
	private void fillColumns() {
		int[] heights = new int[columns.length];
		for (LinearLayout column : columns) {
			column.removeAllViews();
		}
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			// Worked: heights {300, 280} pick column 1; {300, 300} pick column 0.
			int c = heights[1] < heights[0] ? 1 : 0;
			View child = adapter.getView(i, null, columns[c]);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// The gap goes only between items in a column, so the first item gets no top margin
			// and no added height.
			if (columns[c].getChildCount() > 0) {
				params.topMargin = dividerHeight;
				heights[c] += dividerHeight;
			}
			heights[c] += child.getMeasuredHeight();
			columns[c].addView(child, params);
		}
	}
}
