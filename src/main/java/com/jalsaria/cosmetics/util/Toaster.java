/*
 * Shows a short toast built from the R.layout.taost_layout view. It sets UIApplication.typeface
 * and the message on its text view and places it at the bottom of the screen, lifted 140 pixels.
 * Because the application instance is the context, no Activity is needed.
 */
package com.jalsaria.cosmetics.util;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;

public class Toaster {

	public static void showToast(final String message){
		LayoutInflater mInflater = LayoutInflater.from(UIApplication.getInstance());
		View view = mInflater.inflate(R.layout.taost_layout,null);
		TextView textView=(TextView)view.findViewById(R.id.toast_textview);
		textView.setTypeface(UIApplication.typeface);
		textView.setText(message);
		Toast toast = new Toast(UIApplication.getInstance());
		toast.setView(view);
		toast.setGravity(Gravity.BOTTOM, 0, 140);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
}
