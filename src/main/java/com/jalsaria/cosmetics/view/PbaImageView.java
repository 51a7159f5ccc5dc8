/*
 * An ImageView from this package that starts with option type 3, so it draws clipped to a centred
 * circle unless the type is changed later.
 */
package com.jalsaria.cosmetics.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形头像
 *
 */
public class PbaImageView extends ImageView {

	public PbaImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOptionType(3);
	}
}
