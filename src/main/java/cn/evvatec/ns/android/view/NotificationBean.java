/*
 * Notification preset that the user cannot clear. It shows a built-in one-line list layout, and
 * tapping it reopens the class of the given context as a single-top activity.
 */
package cn.evvatec.ns.android.view;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class NotificationBean extends Notification {

	private Context context;

	public NotificationBean(Context context, int icon, CharSequence tickerText, long when) {
		super(icon, tickerText, when);
		this.context = context;
		flags = FLAG_NO_CLEAR;
		String packageName = this.context.getPackageName();
		// 指定该通知所现实的UI布局
		contentView = new RemoteViews(packageName, android.R.layout.simple_list_item_1);
		Intent notificationIntent = new Intent(this.context,this.context.getClass());// 点击该通知后要跳转的Activity
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT means each new bean reuses and updates the same
		// pending intent.
		contentIntent = PendingIntent.getActivity(this.context, 0,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
