/*
 * WaterFallListView whose measure pass gets a near-unbounded height limit instead of the parent's,
 * so its height comes from what WaterFallListView measures for its content.
 */
package com.jalsaria.cosmetics.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class UnScrollWaterFallListView extends WaterFallListView {
    public UnScrollWaterFallListView(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
    }

    public UnScrollWaterFallListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This uses the same spec as the other non-scrolling lists, AT_MOST with Integer.MAX_VALUE
        // >> 2; the width spec is passed on unchanged.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
