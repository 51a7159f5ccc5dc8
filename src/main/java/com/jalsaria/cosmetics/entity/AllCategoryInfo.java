/*
 * Wraps a list of CusmeticsSquareInfo under the name allCategory and exposes only a setter for it.
 */
package com.jalsaria.cosmetics.entity;

import java.util.List;

public class AllCategoryInfo {

	private List<CusmeticsSquareInfo> allCategory;

	public void setAllCategory(List<CusmeticsSquareInfo> allCategory) {
		this.allCategory = allCategory;
	}
}
