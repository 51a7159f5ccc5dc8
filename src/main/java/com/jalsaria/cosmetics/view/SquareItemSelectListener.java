/*
 * Callback that receives the square item the user selected.
 */
package com.jalsaria.cosmetics.view;

import com.jalsaria.cosmetics.entity.CusmeticsSquareInfo;

public interface SquareItemSelectListener {
	
	public void onItemSelected(CusmeticsSquareInfo.CusmeticsSquareItemInfo info);
}
