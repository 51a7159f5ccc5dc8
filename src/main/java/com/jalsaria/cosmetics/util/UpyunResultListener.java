/*
 * Callback interface receiving a list of UpyunBean results plus a string.
 */
package com.jalsaria.cosmetics.util;

import com.jalsaria.cosmetics.entity.UpyunBean;

import java.util.List;

public interface UpyunResultListener {
	public void onUpyunResult(List<UpyunBean> data, String succeedStr);
}
