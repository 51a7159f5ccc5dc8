package com.jalsaria.cosmetics.view;

/**
 * 滚轮滑动监听
 * 
 *
 */
public interface OnWheelScrollListener {

	/**
	 * 滑动开始
	 * 
	 * @param wheel
	 *            滚轮
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * 滑动结束
	 * 
	 * @param wheel
	 *            滚轮
	 */
	void onScrollingFinished(WheelView wheel);
}
