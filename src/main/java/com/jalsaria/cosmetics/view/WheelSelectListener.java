package com.jalsaria.cosmetics.view;

import com.jalsaria.cosmetics.entity.ColorInfo;

/**
 * 滚轮选择回调
 *
 */
public interface WheelSelectListener {

	/**
	 * @param colorInfo
	 *            选中的项
	 * @param position
	 *            选中项的序号
	 */
	void onWheelSelected(ColorInfo colorInfo, int position);
}
