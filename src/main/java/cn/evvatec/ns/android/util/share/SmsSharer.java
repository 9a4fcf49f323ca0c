/*
 * Opens the platform's SMS compose screen through an ACTION_SENDTO smsto: intent with no recipient
 * and with the text in the sms_body extra.
 */
package cn.evvatec.ns.android.util.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 *	短信分享：打开写短信界面，正文已填好
 */
public class SmsSharer {

	private Context context;

	public SmsSharer(Context context) {
		this.context = context;
	}

	public void send(String text) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", text);
		context.startActivity(intent);
	}
}
