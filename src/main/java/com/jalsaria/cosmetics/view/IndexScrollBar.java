/*
 * A vertical A–Z index strip drawn in equal-height rows. Touching or dragging maps the finger's y
 * to a row. Each time the row changes, it highlights that letter, shows it in the optional tip
 * TextView and reports it to the listener. Lifting or cancelling clears the highlight and hides
 * the tip.
 */
package com.jalsaria.cosmetics.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 竖排 A-Z 字母索引条：手指按住或划过时回调所在字母，并在提示文本中大字显示
 *
 */
public class IndexScrollBar extends View {

	/** 字母触摸回调 */
	public interface OnTouchBarListener {
		void onLetterTouched(String letter);
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 当前按住的字母序号，-1 表示没有 */
	private int touchedIndex = -1;
	private TextView tipView;
	private OnTouchBarListener listener;

	public IndexScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** 按住时显示当前字母的文本，松开后隐藏 */
	public void setTextView(TextView tipView) {
		this.tipView = tipView;
	}

	public void setOnTouchBarListener(OnTouchBarListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float rowHeight = (float) getHeight() / LETTERS.length;
		// Text size is 80% of a row's height or of the width, whichever is smaller, so letters
		// also fit in a narrow bar.
		paint.setTextSize(Math.min(rowHeight * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == touchedIndex ? Color.parseColor("#ff4666") : Color.DKGRAY);
			// The baseline is the bottom of row i, raised by half the row space the text leaves
			// free. For example, row height 20 and text size 16 put it 2 px above the row bottom.
			canvas.drawText(LETTERS[i], getWidth() / 2f, rowHeight * (i + 1) - (rowHeight - paint.getTextSize()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// y is scaled to a row. For example, y 130 on a 520 px bar gives 130/520*26 = 6.5,
			// which truncates to 6, G. The clamp keeps drags above or below the bar at A or Z.
			int index = (int) (event.getY() / getHeight() * LETTERS.length);
			index = Math.max(0, Math.min(index, LETTERS.length - 1));
			// The listener and tip update only when the row changes, not on every move.
			if (index != touchedIndex) {
				touchedIndex = index;
				if (tipView != null) {
					tipView.setText(LETTERS[index]);
					tipView.setVisibility(View.VISIBLE);
				}
				if (listener != null) {
					listener.onLetterTouched(LETTERS[index]);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchedIndex = -1;
			if (tipView != null) {
				tipView.setVisibility(View.GONE);
			}
			invalidate();
			break;
		}
		return true;
	}
}
