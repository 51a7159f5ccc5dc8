/*
 * A ScrollView that forwards every scroll change to an optional listener after the normal
 * handling. It passes the new and old horizontal and vertical offsets unchanged.
 */
package com.jalsaria.cosmetics.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动时通知监听器的 ScrollView
 *
 */
public class ObservableScrollView extends ScrollView {

	/** 滚动回调，参数同 View.onScrollChanged */
	public interface OnScrollChangedListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	private OnScrollChangedListener listener;

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Without a listener, the view behaves like a plain ScrollView.
		if (listener != null) {
			listener.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
