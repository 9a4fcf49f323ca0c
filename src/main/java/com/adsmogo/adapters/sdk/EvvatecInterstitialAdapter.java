/*
 * Loads an interstitial through an external ad SDK view and shows it later in a full-screen
 * dialog. handle resolves the config interface, activity and config center from weak references,
 * reads the keys from the ration's JSON, and for ad type 128 builds the view and wires its
 * listeners. A request success marks the ad ready, while a failure or load error reports failure.
 * showInterstitialAd wraps the stored view in a new dialog, and the close listener closes that
 * dialog through the shared fullScreenDialog field.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;

import cn.evvatec.ns.android.view.AdCloseListenHandler;
import cn.evvatec.ns.android.view.AdRequestListenHandler;
import cn.evvatec.ns.android.view.InterstitialAdView;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adview.ShowFullScreenDialog;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.GetUserInfo;
import com.adsmogo.util.L;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class EvvatecInterstitialAdapter extends AdsMogoAdapter {
	/**
	 * core interface
	 */
	private AdsMogoConfigInterface adsMogoConfigInterface;
	/**
	 * config manager
	 */
	private AdsMogoConfigCenter configCenter;
	/**
	 * ad view
	 */
	private InterstitialAdView interstitialAdView;
	/**
	 * full screen dialog
	 */
	private ShowFullScreenDialog fullScreenDialog;

	public EvvatecInterstitialAdapter(
			AdsMogoConfigInterface adsMogoConfigInterface, Ration ration) {
		super(adsMogoConfigInterface, ration);
	}

	@Override
	public void handle() {
		L.d("AdsMOGO SDK", "点媒 Evvatec handle");
		adsMogoConfigInterface = adsMogoConfigInterfaceReference.get();
		if (adsMogoConfigInterface == null) {
			return;
		}
		WeakReference<Activity> reference = adsMogoConfigInterface
				.getActivityReference();
		if (reference == null) {
			return;
		}
		Activity activity = reference.get();
		if (activity == null) {
			return;
		}
		configCenter = adsMogoConfigInterface.getAdsMogoConfigCenter();
		if (configCenter == null) {
			return;
		}
		try {
			// A malformed key or a missing appkey or secretkey throws here, and the catch reports
			// a failed request.
			JSONObject jsonObj = new JSONObject(getRation().key);
			String appkey = jsonObj.getString("appkey");
			String secretkey = jsonObj.getString("secretkey");
			// 广告类型 128 interstitial
			switch (configCenter.getAdType()) {
			case 128:
				// The timer starts before construction, so it covers a request that never calls
				// back.
				startFullTimer();

				// The user id joins the device id and the app name. A null device id becomes the
				// text "null".
				interstitialAdView = new InterstitialAdView(
						activity,
						GetUserInfo.getDeviceID(activity)
								+ GetUserInfo.getApplicationName(activity), GetUserInfo
								.getApplicationName(activity), appkey,
						secretkey, "12", InterstitialAdView.INLINE_SIZE_300X250, InterstitialAdView.DEBUG_IN_MOBILEPHONE);
				interstitialAdView.setIsTimingSwitchAd(false);
				// 开启广告请求监听
				interstitialAdView.setAdReqListener(new AdRequestListenHandler() {
					public void onAdReqSuccess(String ad, String msg) {
						// Success only reports the ad as ready; nothing is displayed until
						// showInterstitialAd runs.
						sendReadyed();
					}

					public void onAdLoadError(String errorCode, String errorMsg) {
						sendInterstitialRequestResult(false);
					}

					public void onAdReqFail(String errorCode, String errorMsg) {
						sendInterstitialRequestResult(false);
					}
				});
				// 开启广告关闭监听
				interstitialAdView.setAdCloseListener(new AdCloseListenHandler() {

					@Override
					public void onAdClosed() {
						// fullScreenDialog is set only in showInterstitialAd, so a close before
						// any show does nothing.
						if (fullScreenDialog != null) {
							fullScreenDialog.closeDialog();
						}
					}
				});

				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
			sendInterstitialRequestResult(false);
			L.e("AdsMOGO SDK", "error :" + e.getMessage());
		}
	}

	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "点媒 Evvatec timeOut");
	}

	@Override
	public Ration click() {
		return getRation();
	}

	@Override
	public void finish() {
		try {
			// Only the reference is dropped; an open dialog keeps its own view.
			if (interstitialAdView != null) {
				interstitialAdView = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showInterstitialAd() {
		// Uses the field set by handle, so handle must run first or this throws
		// NullPointerException.
		WeakReference<Activity> reference = adsMogoConfigInterface
				.getActivityReference();
		if (reference == null) {
			return;
		}
		Activity activity = reference.get();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// The base display step runs even when no view was built; only the dialog is skipped.
		super.showInterstitialAd();
		if (interstitialAdView == null) {
			return;
		}
		// Each call makes a new dialog and replaces the one the close listener acts on.
		fullScreenDialog = new ShowFullScreenDialog(activity);
		fullScreenDialog.setAdsMogoAdapter(this);
		fullScreenDialog.showFullAdDialog(interstitialAdView, false);
	}

	private void sendReadyed() {
		sendInterstitialRequestResult(true);
	}
}
