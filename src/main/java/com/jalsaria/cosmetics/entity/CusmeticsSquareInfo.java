/*
 * Two-level category tree. Each entry has an id and a name, plus a sub_category list of
 * CusmeticsSquareItemInfo children that add an icon.
 */
package com.jalsaria.cosmetics.entity;

import java.util.List;

public class CusmeticsSquareInfo {

	private String category_id;
	private String name;
	/**
	 * Null if never filled; with no setters, only reflective binding can set these fields.
	 */
	private List<CusmeticsSquareItemInfo> sub_category;

	public String getCategory_id() {
		return category_id;
	}

	public String getName() {
		return name;
	}

	public List<CusmeticsSquareItemInfo> getSub_category() {
		return sub_category;
	}

	/**
	 * Static nested class, so it can be created without an outer instance.
	 */
	public static class CusmeticsSquareItemInfo {

		private String category_id;
		private String name;
		private String icon;

		public String getCategory_id() {
			return category_id;
		}

		public String getName() {
			return name;
		}

		public String getIcon() {
			return icon;
		}
	}
}
