/*
 * Groups three lists, of brands, products and colours, behind plain getters and setters. Each list
 * is null until its setter runs, and each is stored and returned by reference, not copied.
 */
package com.jalsaria.cosmetics.entity;

import java.util.List;

public class CosmeticListEntity {

	private List<BrandInfo> brandInfos;
	private List<ProductInfo> productInfos;
	private List<ColorInfo> colorInfos;

	public List<BrandInfo> getBrandInfos() {
		return brandInfos;
	}

	public void setBrandInfos(List<BrandInfo> brandInfos) {
		this.brandInfos = brandInfos;
	}

	public List<ProductInfo> getProductInfos() {
		return productInfos;
	}

	public void setProductInfos(List<ProductInfo> productInfos) {
		this.productInfos = productInfos;
	}

	public List<ColorInfo> getColorInfos() {
		return colorInfos;
	}

	public void setColorInfos(List<ColorInfo> colorInfos) {
		this.colorInfos = colorInfos;
	}
}
