/*
 * Builds and posts one auto-cancelling status-bar notification from a PushMessage, with its
 * content as ticker and body and its title as heading. A given intent is wrapped in a
 * PendingIntent with FLAG_UPDATE_CURRENT so a tap opens it. notifyId 0 gives each call a fresh id
 * from the current time, so it never replaces an earlier notification; any other id replaces the
 * notification already shown under that id.
 */
package com.jalsaria.cosmetics.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.jalsaria.cosmetics.R;

public class NotificationHelper {
    
    public static void showNotification(Context context, Intent intent, int notifyId, PushMessage message) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setTicker(message.getContent())
                .setContentTitle(message.getTitle())
                .setContentText(message.getContent())
                .setWhen(0)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.icon);
        
        if (intent != null) {
            PendingIntent pi = PendingIntent.getActivity(context, notifyId == 0 ? (int) System.currentTimeMillis() : notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pi);
        }
        
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        // Set after build, this replaces the defaults field outright, so only the default sound is
        // played.
        notification.defaults = Notification.DEFAULT_SOUND;
        if (notifyId == 0) {
            nm.notify((int)System.currentTimeMillis(), notification);
        } else {
            nm.notify(notifyId, notification);
        }
    }
}
