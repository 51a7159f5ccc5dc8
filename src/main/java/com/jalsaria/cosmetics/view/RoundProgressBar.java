/*
 * Draws a ring-shaped gauge: a background arc of 275 degrees starting at 132 degrees, a progress
 * arc from the same start whose sweep grows with progress/max, a filled dot at each end of the
 * arc, and the products count in the middle. Colours, text size, ring width, max, text visibility
 * and style come from XML attributes read in the constructor. setProgress and setProducts are
 * synchronized and call postInvalidate, so worker threads can call them; onDraw then reads the
 * stored values on the UI thread.
 */
package com.jalsaria.cosmetics.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.util.DensityUtils;
import com.jalsaria.cosmetics.util.Logger;
import com.jalsaria.cosmetics.util.ScreenUtil;

/**
 * 带进度的圆环进度条，线程安全的View，可直接在线程中更新进度
 *
 */
public class RoundProgressBar extends View {

    /**
     * products is the number drawn in the ring's centre, set through setProducts; it is separate
     * from progress, which only drives the arc and dot colours.
     */
    private int products = 0;
    private int productsMax = 0;
    /**
     * 画笔对象
     */
    private Paint paint = new Paint();

    /**
     * 圆环的颜色
     */
    private int cricleColor;
    /**
     * These are fixed dp offsets that do not scale with the radius, so the dots line up with the
     * arc ends only at the ring size the offsets match.
     */
    private int dotMarginX, dotMarginY;
    private int textMarginTop;

    /**
     * 圆环进度的颜色
     */
    private int cricleProgressColor;

    /**
     * 中间进度百分比的字符串的颜色
     */
    private int textColor;

    /**
     * 中间进度百分比的字符串的字体
     */
    private float textSize;
    /**
     * 圆环的宽度
     */
    private float roundWidth;
    /**
     * 最大进度
     */
    private int max;
    /**
     * 当前进度
     */
    private float progress;

    /**
     * 是否显示中间的进度
     */
    private boolean textVisible;

    /**
     * Style 0 draws the centre text and the progress arc; any other value leaves only the
     * background ring and the end dots.
     */
    private int style;

    /**
     * Attributes missing from XML fall back to a red ring, green progress and text, max 100, text
     * shown and style 0. The TypedArray is recycled once every value has been read, so it must not
     * be touched afterwards.
     */
    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dotMarginX = DensityUtils.dipToPx(context, 38.0F);//半圆形点到横轴的距离
        dotMarginY = DensityUtils.dipToPx(context, 30.0F);//半圆形点到纵轴的距离
        textMarginTop = DensityUtils.dipToPx(context, 110.0F);//文字到圆环顶部的距离
        // 获取自定义属性和默认值
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.RoundProgressBar);

        // The fallbacks for textSize (15) and roundWidth (5) are raw pixels.
        cricleColor = typedArray.getColor(R.styleable.RoundProgressBar_roundColor, Color.RED);
        cricleProgressColor = typedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
        textColor = typedArray.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
        textSize = typedArray.getDimension(R.styleable.RoundProgressBar_textSize, 15);
        roundWidth = typedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
        max = typedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
        textVisible = typedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
        style = typedArray.getInt(R.styleable.RoundProgressBar_style, 0);
        Logger.error("RoundProgressBar", "");
        typedArray.recycle();
    }

    /**
     * This constructor is used for XML inflation; it passes 0, so no default style attribute
     * applies.
     */
    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both centre coordinates come from the width, so the ring is laid out as if the view were
        // square. With width 200 and roundWidth 10, centre is 100 and radius is 95, which keeps
        // the 10 px stroke inside 0..200.
        int centre = this.getWidth() / 2; // 获取圆心的x坐标
        int radius = (int) (centre - roundWidth / 2); // 圆环的半径

        /**
         * 画最外层的大圆环
         */
        paint.setColor(cricleColor); // 设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度

        paint.setAntiAlias(true); // 消除锯齿

        // Starting at 132 degrees and sweeping 275 ends at 407, which is 47 degrees, leaving an
        // 85-degree gap at the bottom.
        canvas.drawArc(new RectF(centre - radius, centre - radius, centre
                + radius, centre + radius), 132, 275, false, paint); // 画圆环背景

        /**
         * 画圆环两端的圆点
         */
        paint.setColor(cricleProgressColor);
        // One Paint is shared by every drawing step and changed in place, so each step resets the
        // style, width and colour it needs; FILL here makes the dots solid.
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // The start dot takes the progress colour once any progress exists. The end dot takes it
        // only when progress equals max, so the dots act as caps of the coloured arc.
        if (progress == 0)
            paint.setColor(cricleColor);
        else
            paint.setColor(cricleProgressColor); // 设置进度的颜色

        // When ScreenUtil.is1944000Resolution() is true, both dots shift 2 px outward: the start
        // dot to the left and the end dot to the right.
        int startDotOffset = ScreenUtil.is1944000Resolution() ? 2 : 0;
        float endDotOffset = ScreenUtil.is1944000Resolution() ? 2 : 0;
        // The dot radius is half the stroke width, so each dot is exactly as wide as the ring.
        canvas.drawCircle(centre - radius + dotMarginX - startDotOffset,
                centre + radius - dotMarginY + 1, roundWidth / 2, paint);

        if (progress == max)
            paint.setColor(cricleProgressColor);
        else
            paint.setColor(cricleColor);
        canvas.drawCircle(centre + radius - dotMarginX + 2 + endDotOffset,
                centre + radius - dotMarginY - 1, roundWidth / 2, paint);

        /**
         * 画使用量文字
         */
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        // getAdjustedTSize shrinks the number for large max values. The paint is still in FILL
        // style from the dots, which text drawing uses.
        paint.setTextSize(getAdjustedTSize());
        paint.setTypeface(UIApplication.typeface);

        int percent = (int) ((progress / (float) max) * 100); // 中间的进度百分比，先转换成float在进行除法运算，不然都为0
        // The text is measured with its final size and typeface, so subtracting half the width
        // centres the string on centre.
        float textWidth = paint.measureText(products + ""); // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间

        if (textVisible && style == 0) {
            // The baseline sits textMarginTop below the ring's top edge, not on the ring's centre.
            canvas.drawText(products + "", centre - textWidth / 2, centre
                    - radius + textMarginTop, paint); // 画出使用量
        }

        /**
         * 画进度圆弧
         */
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        paint.setColor(cricleProgressColor); // 设置进度的颜色
        RectF oval = new RectF(centre - radius, centre - radius, centre
                + radius, centre + radius); // 用于定义的圆弧的形状和大小的界限

        switch (style) {
            case 0: {
                // Style must go back to STROKE after the FILL used for the dots and text;
                // otherwise drawArc paints a filled shape instead of a line.
                paint.setStyle(Paint.Style.STROKE);
                // The sweep scales linearly: progress 50 of max 100 gives 137.5 degrees, and
                // progress equal to max gives the full 275, meeting the end dot.
                canvas.drawArc(oval, 132, 275 * progress / max, false, paint); // 根据进度画圆弧
                break;
            }
            default:
                break;
        }

    }

    /**
     * Size steps down as max gains digits: [1000, 10000) gives 70sp, [10000, 100000) gives 60sp,
     * and 100000 or more gives 50sp. A smaller max uses the configured textSize.
     */
    public synchronized float getAdjustedTSize() {
        float size = textSize;
        if (max >= 1000 && max < 10000)
            size = DensityUtils.spToPx(getContext(), 70.0F);
        else if (max >= 10000 && max < 100000)
            size = DensityUtils.spToPx(getContext(), 60.0F);
        else if (max >= 100000)
            size = DensityUtils.spToPx(getContext(), 50.0F);
        return size;
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * 设置进度的最大值
     *
     * @param max
     */
    public synchronized void setMax(int max) {
        // Only negative values are rejected. No redraw is posted, so a new max shows at the next
        // invalidate.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        Logger.error("RoundProgressBar", "=== 设置的max值 === " + max);
        this.max = max;
    }

    /**
     * 获取进度.需要同步
     *
     * @return
     */
    public synchronized float getProgress() {
        return progress;
    }

    /**
     * 获取使用量
     *
     * @return
     */
    public synchronized int getProducts() {
        return products;
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
     *
     * @param progress
     */
    public synchronized void setProgress(int progress) {
        // Values above max are clamped: with max 100, setProgress(150) stores 100 and turns the
        // end dot to the progress colour. After the clamp, the second check always holds, so every
        // accepted call posts a redraw, and postInvalidate lets that happen off the UI thread.
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }

    }

    public synchronized void setProducts(int count) {
        // Negative counts throw. Otherwise the new count is stored for the centre text and a
        // redraw is posted, which works from any thread.
        if (count < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (products > productsMax) {
            products = productsMax;
        }
        if (products <= productsMax) {
            products = count;
        }

        postInvalidate();

    }

    /**
     * The colour, size and width setters below only store the value and post no redraw, so a
     * change shows at the next draw.
     */
    public int getCricleColor() {
        return cricleColor;
    }

    public void setCricleColor(int cricleColor) {
        this.cricleColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return cricleProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.cricleProgressColor = cricleProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

}
