/*
 * Turns an expiry-alarm broadcast into a system notification. onReceive reads the product name and
 * the number of months left from the intent, builds the message text, and passes it to
 * showNotification, which posts a notification that opens CosmeticsManagerActivity when tapped.
 */
package com.jalsaria.cosmetcs.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.jalsaria.cosmetics.CosmeticsManagerActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;

/**
 * 接收广播(Receiver)是一种侦听机制
 * 通过Receiver，我们的程序可以很容易接收到来自Android系统和其它程序的各种广播消息
 * Android系统在产生各种事件时会发出相应的广播
 */
public class AlarmReceiver extends BroadcastReceiver {

	private static final String TAG = AlarmReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent == null) {
			return;
		}

		String name = intent.getStringExtra("name");
		// The month count defaults to 1 when the extra is missing.
		int time = intent.getIntExtra("time", 1);

		String message = null;

		// A cached template keyed by the month count as text (for example "3") takes priority,
		// with its {name} placeholder replaced by the product name; a missing or empty template
		// falls back to the built-in wording.
		String template = UIApplication.stringCache.get(String.valueOf(time));
		if (template != null && !template.equals("")) {
			message = template.replace("{name}", name);
		} else if (time == 1 || time == 3) {
			message = "小主," + name + "只剩下" + time + "个月有效期,为确保安全请勿再使用该产品!";
		} else {
			message = "小主," + name + "只剩下" + time + "个月有效期,为避免浪费请优先使用哦!";
		}

		Intent notifyIntent = new Intent(context, CosmeticsManagerActivity.class);
		notifyIntent.setClass(context, CosmeticsManagerActivity.class);
		// The same text serves as the ticker, the title and the content.
		showNotification(context, message, message, notifyIntent);
	}

	private void showNotification(Context context, String tickerText, String contentTitle, Intent intent) {

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setTicker(tickerText)
				.setContentTitle(contentTitle).setContentText(tickerText).setWhen(0).setAutoCancel(true).setSmallIcon(R.drawable.icon);
		if (intent != null) {
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
			mBuilder.setContentIntent(pendingIntent);
		}
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id comes from the current time cut to an int, so each alarm posts its own
		// notification instead of replacing the last one.
		int id = (int) System.currentTimeMillis();
		Notification notification = mBuilder.build();
		// Assigning to defaults replaces whatever the builder set, and the next line adds
		// vibration.
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		mNotificationManager.notify(id, notification);
	}

}
