/*
 * Chart marker that shows the highlighted entry's value prefixed with a yuan sign, calling an
 * optional listener each time the chart refreshes it. The listener therefore fires on every
 * refresh of a highlight, not only on taps.
 */
package com.jalsaria.cosmetics.view;

import android.content.Context;
import android.widget.TextView;

import com.jalsaria.cosmetics.R;

import java.util.List;

/**
 * 价格图表显示
 * 
 *
 */
public class ChartMarkerView extends com.github.mikephil.charting.utils.MarkerView {

    /** 点击监听器 */
    public interface OnChartItemClickListener {

        /**
         * 选中图表某条记录时的回调
         * 
         * @param entry
         *            条目对象
         * @param index
         *            索引
         */
        void onChartItemClick(com.github.mikephil.charting.data.Entry entry, int index);
    }

    private List<String> labels;
    private List<String> units;
    private TextView contentView;
    private OnChartItemClickListener clickListener;

    public void setLabels(List<String> labels, List<String> units) {
        this.labels = labels;
        this.units = units;
    }

    public void setLineChartItemClick(OnChartItemClickListener listener) {
        this.clickListener = listener;
    }

    public ChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        // layoutResource must contain a TextView with id tvContent, or refreshContent fails on a
        // null view.
        contentView = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(com.github.mikephil.charting.data.Entry entry, int highlightIndex) {
        // A null entry leaves the previous text in place and skips the callback.
        if(entry != null){
            contentView.setText("￥" + entry.getVal());
            if (clickListener != null) {
                clickListener.onChartItemClick(entry, highlightIndex);
            }
        }
    }

}
