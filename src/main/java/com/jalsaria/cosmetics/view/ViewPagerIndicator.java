/*
 * Row of equal-width tab labels with an underline that tracks a ViewPager. setTitles builds one
 * TextView per title. setupWithViewPager installs a page listener: its scroll callback moves the
 * underline by whole tab widths plus the scroll fraction, and its selection callback recolours the
 * chosen tab and forwards the event to PageSelectListener. Tapping a tab moves the pager, so
 * setupWithViewPager must run before any click. setTitles must run before the view is sized, since
 * onSizeChanged divides by titleCount.
 */
package com.jalsaria.cosmetics.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaria.cosmetics.UIApplication;

public class ViewPagerIndicator extends LinearLayout {
    private final static int SELECTED_TEXT_COLOR = Color.parseColor("#ff4666");

    private final static int DEFAULT_INDICATOR_COLOR = Color
            .parseColor("#ff4666");

    private String[] titles;

    private int titleCount;

    private ViewPager viewPager;

    private int indicatorColor = DEFAULT_INDICATOR_COLOR;

    private Paint indicatorPaint = new Paint(); // 指标画笔

    private float indicatorOffset; // 指标偏移量

    private TextView selectedTab;

    private int indicatorTextSize = 16;

    private int tabWidth;

    private PageSelectListener pageChangeListener;

    private FirstToLeftListener firstToLeftListener;

    private boolean dragging = false;

    public void setFistToleftListener(FirstToLeftListener listener) {
        firstToLeftListener = listener;
    }

    public void setPageChangeListener(PageSelectListener listener) {
        pageChangeListener = listener;
    }

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);


        indicatorPaint.setColor(indicatorColor);
        // Denser screens get a thicker underline: up to 240 dpi it is 3 px, up to 320 dpi 6 px,
        // and above that 9 px.
        if (UIApplication.screenDpi <= 240)
            indicatorPaint.setStrokeWidth(3);
        else if (UIApplication.screenDpi <= 320)
            indicatorPaint.setStrokeWidth(6);
        else
            indicatorPaint.setStrokeWidth(9);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The underline is one tab's share of the width; for example, 900 px over 3 titles gives
        // 300. This needs titleCount above 0.
        tabWidth = w / titleCount;
    }

    /**
     * This only affects tabs built afterwards, so it must be called before setTitles.
     */
    public void setIndicatorTextSize(int textSize) {
        indicatorTextSize = textSize;
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
        titleCount = titles.length;
        buildTabs();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setupWithViewPager(ViewPager pager, int selectedIndex) {
        viewPager = pager;
        // This replaces any listener the pager already had. The indicator keeps the pager so tab
        // clicks can change its page.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {

                highlightTab(pos);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(pos);
                }
            }

            @Override
            public void onPageScrolled(int pos, float ratio, int positionPixel) {

                // ratio is how far the pager has moved from page pos toward pos + 1, so the
                // underline slides smoothly between tabs.
                setIndicatorOffset(pos, ratio);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // onFirstToLeft fires only when the pager reaches IDLE on item 0 straight from
                // DRAGGING. Passing through SETTLING clears dragging first, so a drag followed by
                // settling never fires it.
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        if (viewPager.getCurrentItem() == 0 && dragging) {
                            if (firstToLeftListener != null) {
                                firstToLeftListener.onFirstToLeft();
                            }
                        }
                        dragging = false;
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        dragging = true;
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        dragging = false;
                        break;
                    default:
                        break;
                }
            }
        });

        // This only recolours the tab; the pager's current item and the underline position are
        // left to the pager and its scroll callbacks.
        highlightTab(selectedIndex);
    }

    /**
     * A position with no TextView child is ignored and the previous highlight stays. Otherwise the
     * old tab goes back to black before the new tab takes the selected colour.
     */
    protected void highlightTab(int pos) {
        View child = getChildAt(pos);
        if (child instanceof TextView) {
            if (selectedTab != null) {
                selectedTab.setTextColor(Color.BLACK);
            }
            ((TextView) child).setTextColor(SELECTED_TEXT_COLOR);
            selectedTab = (TextView) child;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.save();

        // The line is drawn after the children so it lies over them, 2 px above the bottom edge.
        // save and restore keep the translation from affecting later drawing.
        canvas.translate(indicatorOffset, getHeight() - 2);
        canvas.drawLine(0, 0, tabWidth, 0, indicatorPaint);

        canvas.restore();
    }

    public void setIndicatorOffset(int pos, float ratio) {
        // Width divided by titleCount gives the tab width, which is then scaled by page plus
        // fraction: with 900 px and 3 titles, pos 1 and ratio 0.5 put the line at 450. The
        // division is integer, so leftover pixels are dropped.
        indicatorOffset = (getWidth() / titleCount)
                * (pos + ratio);
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        return super.dispatchTouchEvent(event);
    }

    private void buildTabs() {
        // Old tabs are removed first, so calling setTitles again replaces the tabs instead of
        // appending to them.
        if (getChildCount() > 0) {
            removeAllViews();
        }

        int count = titles.length;
        // The weight sum equals the tab count, and each tab has width 0 with weight 1, so every
        // tab gets an equal slice.
        setWeightSum(count);

        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());

            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            params.weight = 1;
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.BLACK);
            tab.setText(titles[i]);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, indicatorTextSize);
            tab.setLayoutParams(params);
            tab.setTypeface(UIApplication.typeface);

            // The index is copied to a final local so each click listener keeps its own position;
            // a click then calls setCurrentItem on the pager.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });

            addView(tab);
        }
    }

    /**
     * This is called from onPageSelected after the tab has been recoloured.
     */
    public interface PageSelectListener {
        public void onPageSelected(int pos);
    }

    public interface FirstToLeftListener {
        public void onFirstToLeft();
    }
}
