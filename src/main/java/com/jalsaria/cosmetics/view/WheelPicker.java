/*
 * Pops up a WheelView of the items' color names under an anchor. The listener hears of every
 * change of the middle row while scrolling. A tap on the wheel reports the current item again and
 * closes the popup.
 */
package com.jalsaria.cosmetics.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jalsaria.cosmetics.entity.ColorInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 在输入框下方弹出的滚轮，显示各项的 color_name；滚到哪项就回调哪项，点击滚轮确认并关闭
 *
 */
public class WheelPicker {

	private PopupWindow popupWindow;
	private View anchor;
	private List<ColorInfo> items;
	private WheelView wheelView;
	private WheelSelectListener listener;

	/**
	 * @param items
	 *            可选的项
	 * @param anchor
	 *            弹窗显示在它下方
	 * @param width
	 *            弹窗宽度（像素），-2 为按内容
	 * @param textSize
	 *            文字大小（像素）
	 */
	public WheelPicker(Context context, List<ColorInfo> items, View anchor, int width, int textSize) {
		this.items = items;
		this.anchor = anchor;
		// labels keeps the order of items, so a wheel index is an index into items.
		List<String> labels = new ArrayList<String>();
		for (ColorInfo item : items) {
			labels.add(item.getColor_name());
		}
		wheelView = new WheelView(context);
		wheelView.setTextSize(textSize);
		wheelView.setLabels(labels);
		wheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				notifySelected(newValue);
			}
		});
		wheelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reported even if unchanged, so tapping the already-centered row still confirms
				// it.
				notifySelected(wheelView.getCurrentItem());
				popupWindow.dismiss();
			}
		});
		// The true argument makes the popup focusable; with the background and the
		// outside-touchable flag, touches outside close it.
		popupWindow = new PopupWindow(wheelView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setOutsideTouchable(true);
	}

	public void setOnWheelSelectListener(WheelSelectListener listener) {
		this.listener = listener;
	}

	public void show() {
		popupWindow.showAsDropDown(anchor);
	}

	private void notifySelected(int position) {
		// An empty list leaves the wheel at 0, and this bound keeps a click from reaching
		// items.get with it.
		if (listener != null && position < items.size()) {
			listener.onWheelSelected(items.get(position), position);
		}
	}
}
