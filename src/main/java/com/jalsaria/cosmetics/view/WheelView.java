/*
 * Draws labels one row apart, shifted by offset so the current one sits in the middle, and turns
 * touches into offset changes. A drag scrolls and snaps to the nearest row on release. A touch
 * that stays within the slop selects the row under it. setOffset clamps every change, derives
 * currentItem and tells the listeners.
 */
package com.jalsaria.cosmetics.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮：显示5行，中间一行为当前项；拖动后停在最近的一项，点击某行选中该行并触发点击
 *
 */
public class WheelView extends View {

	private static final int VISIBLE_ROWS = 5;

	private List<String> labels = new ArrayList<String>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int rowHeight;
	/** 滚动距离（像素），0 时第一项在中间 */
	private float offset;
	private int currentItem;
	/**
	 * downY is where the touch began, for the slop test; lastY is the previous event, for the
	 * per-move scroll.
	 */
	private float downY, lastY;
	private boolean dragged;
	private int touchSlop;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		paint.setTextAlign(Paint.Align.CENTER);
		setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setLabels(List<String> labels) {
		this.labels = labels;
		requestLayout();
		invalidate();
	}

	/** 文字大小（像素），行高为其两倍 */
	public void setTextSize(float textSize) {
		paint.setTextSize(textSize);
		rowHeight = (int) (textSize * 2);
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/** 宽度按最长的文字，高度为可见行数 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float textWidth = 0;
		for (String label : labels) {
			textWidth = Math.max(textWidth, paint.measureText(label));
		}
		// Worked: a widest label of 100 px and rows of 64 px give a wanted width of 228 and height
		// of 320; resolveSize then fits these to the parent's limits.
		setMeasuredDimension(resolveSize((int) textWidth + rowHeight * 2, widthMeasureSpec),
				resolveSize(rowHeight * VISIBLE_ROWS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(0, centerY - rowHeight / 2f, getWidth(), centerY - rowHeight / 2f, paint);
		canvas.drawLine(0, centerY + rowHeight / 2f, getWidth(), centerY + rowHeight / 2f, paint);
		// ascent is negative, so this is the offset from baseline to the text's middle;
		// subtracting it centers each label on its row's y.
		float baseline = (paint.descent() + paint.ascent()) / 2;
		for (int i = 0; i < labels.size(); i++) {
			float y = centerY + i * rowHeight - offset;
			if (y > -rowHeight && y < getHeight() + rowHeight) {
				paint.setColor(i == currentItem ? Color.parseColor("#ff4666") : Color.GRAY);
				canvas.drawText(labels.get(i), getWidth() / 2f, y - baseline, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = event.getY();
			dragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getY() - downY) > touchSlop) {
				dragged = true;
			}
			if (dragged) {
				setOffset(offset - (event.getY() - lastY));
			}
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (dragged) {
				setOffset(currentItem * rowHeight);
			} else {
				// 点击：点中的那一行成为当前项
				int rows = Math.round((event.getY() - getHeight() / 2f) / rowHeight);
				setOffset((currentItem + rows) * rowHeight);
				// Called after setOffset so click listeners read the new currentItem.
				performClick();
			}
			break;
		}
		return true;
	}

	/** 限制在首尾项之间，当前项变化时通知监听器 */
	private void setOffset(float newOffset) {
		// Worked: ten labels with 64 px rows clamp offset to 0..576; an empty list pins it to 0.
		offset = Math.max(0, Math.min(newOffset, Math.max(labels.size() - 1, 0) * rowHeight));
		int item = Math.round(offset / rowHeight);
		if (item != currentItem) {
			int old = currentItem;
			currentItem = item;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, item);
			}
		}
		invalidate();
	}
}
