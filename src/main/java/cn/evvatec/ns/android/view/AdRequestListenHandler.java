/*
 * Handler that maps message codes 1, 2 and 3 to the success, failure and load-error callbacks,
 * passing each the "status" and "statusMsg" strings from the message data.
 */
package cn.evvatec.ns.android.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 *	广告请求接口
 */
public abstract class AdRequestListenHandler extends Handler {
	
	/**
	 * 请求成功时调用
	 * @param ad
	 * @param msg
	 */
	public abstract void onAdReqSuccess(String ad, String msg);
	
	/**
	 * 请求失败时调用
	 * @param errorCode
	 * @param errorMsg
	 */
	public abstract void onAdReqFail(String errorCode, String errorMsg);
	
	/**
	 * 打印加载错误
	 * @param errorCode
	 * @param errorMsg
	 */
	public abstract void onAdLoadError(String errorCode, String errorMsg);

	public void handleMessage(Message msg) {
		// Both strings are read before the switch, even for codes no callback handles, and a
		// missing key gives null.
		Bundle data = msg.getData();
		String status = data.getString("status");
		String statusMsg = data.getString("statusMsg");
		switch (msg.what) {
		
		case 1:
			onAdReqSuccess(status, statusMsg);
			break;
			
		case 2:
			onAdReqFail(status, statusMsg);
			break;
			
		case 3:
			onAdLoadError(status, statusMsg);
			break;
			
		}
		super.handleMessage(msg);
	}

}
