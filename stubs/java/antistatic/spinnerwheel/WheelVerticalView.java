// Stand-in for android-spinnerwheel's antistatic.spinnerwheel.WheelVerticalView (the library is not served):
// a vertical wheel that draws the visible items of its adapter with the current item centred between two
// lines; a vertical drag or fling turns it, changing the current item item by item.
package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelVerticalView extends AbstractWheel {

	/**
	 * Five items are always shown in this stub, whatever the layout asks for; the library's wheel
	 * takes its number of visible items from setVisibleItems.
	 */
	private static final int VISIBLE_ITEMS = 5;

	/** 当前项偏离中心的像素（向下为正） */
	private float offset;
	private float lastY;
	private int lastScrollerY;
	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private final Paint linePaint = new Paint();
	/** 每个可见位置复用的项视图 */
	private final List<View> itemViews = new ArrayList<View>();

	/** 惯性滚动，停下后回到最近一项的中心 */
	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				moveBy(scroller.getCurrY() - lastScrollerY);
				lastScrollerY = scroller.getCurrY();
				postDelayed(this, 16);
			} else if (Math.abs(offset) >= 1) {
				lastScrollerY = 0;
				scroller.startScroll(0, 0, 0, Math.round(-offset), 200);
				postDelayed(this, 16);
			} else {
				offset = 0;
				invalidate();
			}
		}
	};

	public WheelVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		linePaint.setColor(Color.LTGRAY);
	}

	@Override
	public void setViewAdapter(NumericWheelAdapter adapter) {
		itemViews.clear();
		super.setViewAdapter(adapter);
	}

	private int itemHeight() {
		return getHeight() / VISIBLE_ITEMS;
	}

	private View itemView(int slot, int index) {
		while (itemViews.size() <= slot) {
			itemViews.add(null);
		}
		View view = adapter.getItem(index, itemViews.get(slot));
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		itemViews.set(slot, view);
		return view;
	}

	/**
	 * 转动dy像素：每越过半项，当前项就换成上一项或下一项；不循环时停在两端。
	 */
	private void moveBy(float dy) {
		int itemHeight = itemHeight();
		if (adapter == null || itemHeight == 0) {
			return;
		}
		offset += dy;
		while (offset > itemHeight / 2f && (cyclic || currentItem > 0)) {
			offset -= itemHeight;
			setCurrentItem(currentItem - 1);
		}
		while (offset < -itemHeight / 2f && (cyclic || currentItem < adapter.getItemsCount() - 1)) {
			offset += itemHeight;
			setCurrentItem(currentItem + 1);
		}
		if (!cyclic) {
			offset = Math.max(-itemHeight / 2f, Math.min(offset, itemHeight / 2f));
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			removeCallbacks(scrollStep);
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			moveBy(event.getY() - lastY);
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			lastScrollerY = 0;
			scroller.fling(0, 0, 0, (int) velocityTracker.getYVelocity(), 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
			velocityTracker.recycle();
			velocityTracker = null;
			post(scrollStep);
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		if (adapter != null && adapter.getItemsCount() > 0) {
			View item = itemView(0, 0);
			int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			item.measure(unspecified, unspecified);
			width = item.getMeasuredWidth();
			height = item.getMeasuredHeight() * VISIBLE_ITEMS;
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		int itemHeight = itemHeight();
		if (count == 0 || itemHeight == 0) {
			return;
		}
		float centerTop = (getHeight() - itemHeight) / 2f;
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int k = -half; k <= half; k++) {
			int index = currentItem + k;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			View item = itemView(k + half, index);
			item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			item.layout(0, 0, getWidth(), itemHeight);
			canvas.save();
			canvas.translate(0, centerTop + k * itemHeight + offset);
			item.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
		canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
	}
}
