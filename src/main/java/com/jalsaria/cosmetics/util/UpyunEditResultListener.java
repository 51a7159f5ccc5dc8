/*
 * Callback interface that hands UpyunBean results to its implementer together with an EditText.
 */
package com.jalsaria.cosmetics.util;

import android.widget.EditText;

import com.jalsaria.cosmetics.entity.UpyunBean;

import java.util.List;

public interface UpyunEditResultListener {
	public void onUpyunEditResult(List<UpyunBean> data, EditText et);
}
