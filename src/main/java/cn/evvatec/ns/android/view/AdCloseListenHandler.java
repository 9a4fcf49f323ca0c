/*
 * Handler that calls onAdClosed for messages with what 4; other codes only reach the base handler.
 */
package cn.evvatec.ns.android.view;

import android.os.Handler;
import android.os.Message;

public abstract class AdCloseListenHandler extends Handler {
	
	/**
	 * 广告关闭前调用此方法
	 */
	public abstract void onAdClosed();

	public void handleMessage(Message msg) {

		switch (msg.what) {
		case 4:
			onAdClosed();
			break;
		}
		super.handleMessage(msg);
	}
}
