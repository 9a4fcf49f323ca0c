/*
 * Handler that calls onAdClick for messages with what 5; other codes only reach the base handler.
 */
package cn.evvatec.ns.android.view;

import android.os.Handler;
import android.os.Message;

/**
 *	广告点击事件，供调用者覆盖
 */
public abstract class AdClickListenHandler extends Handler {
	public abstract void onAdClick();

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 5:
			onAdClick();
			break;
		}
		super.handleMessage(msg);
	}
}
