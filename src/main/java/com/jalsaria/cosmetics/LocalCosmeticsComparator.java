/*
 * Orders LocalCosmeticsInfo objects in ascending order of top category id, parsing each id string
 * as an int before comparing.
 */
package com.jalsaria.cosmetics;

import com.jalsaria.cosmetics.entity.LocalCosmeticsInfo;

import java.util.Comparator;

public class LocalCosmeticsComparator implements Comparator {
	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByTopCatId((LocalCosmeticsInfo) lhs, (LocalCosmeticsInfo) rhs);
	}
	
	public int compareByTopCatId(LocalCosmeticsInfo mInfo1, LocalCosmeticsInfo mInfo2) {
		// An id that is not a decimal integer makes Integer.valueOf throw NumberFormatException.
		int value1 = Integer.valueOf(mInfo1.getTop_cat_id());
		int value2 = Integer.valueOf(mInfo2.getTop_cat_id());
		return (value1 > value2 ? 1 : (value1 < value2 ? -1 : 0));
	}
}
