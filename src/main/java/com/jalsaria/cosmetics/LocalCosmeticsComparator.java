package com.jalsaria.cosmetics;

import com.jalsaria.cosmetics.entity.LocalCosmeticsInfo;

import java.util.Comparator;

public class LocalCosmeticsComparator implements Comparator {
	@Override
	public int compare(Object arg0, Object arg1) {
		return compareByTopCatId((LocalCosmeticsInfo) arg0, (LocalCosmeticsInfo) arg1);
	}
	
	public int compareByTopCatId(LocalCosmeticsInfo mInfo1, LocalCosmeticsInfo mInfo2) {
		int value1 = Integer.valueOf(mInfo1.getTop_cat_id());
		int value2 = Integer.valueOf(mInfo2.getTop_cat_id());
		return (value1 > value2 ? 1 : (value1 < value2 ? -1 : 0));
	}
}
