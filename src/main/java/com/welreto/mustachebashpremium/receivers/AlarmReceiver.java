/*
 * For each broadcast it receives, it posts one notification with the app name and a reminder
 * message. Tapping the notification starts StartupActivity and removes the notification.
 */
package com.welreto.mustachebashpremium.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welreto.mustachebashpremium.activities.StartupActivity;
import com.welreto.mustachebashpremiumnewapp.R;

/**
 * Shows the reminder that StartupActivity schedules; a tap on it opens the app.
 */
public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * Because the id is fixed, a new reminder replaces one that is still showing instead of adding
	 * another.
	 */
	private static final int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent startIntent = new Intent(context, StartupActivity.class);
		// The receiver's context is not an Activity, so the launch needs a new task.
		startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, startIntent, 0);

		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(R.string.reminder_msg))
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(NOTIFICATION_ID, notification);
	}
}
