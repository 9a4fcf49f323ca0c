/*
 * Requests a banner from an external ad SDK and reports the outcome to the mediation core. handle
 * resolves the config interface, activity and config center from weak references and stops
 * silently if any is gone. It then reads the keys from the ration's JSON, builds the banner view
 * and adds it to the host, centred at 320x50 scaled by screen density. The SDK's success and
 * failure callbacks, a parse error and an unsupported size all go through sendResult, which stops
 * the timer and notifies the core listener at most once.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.evvatec.ns.android.view.AdRequestListenHandler;
import cn.evvatec.ns.android.view.BannerAdView;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.GetUserInfo;
import com.adsmogo.util.L;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class EvvatecAdapter extends AdsMogoAdapter {
	/**
	 * core interface
	 */
	private AdsMogoConfigInterface adsMogoConfigInterface;
	/**
	 * config manager
	 */
	private AdsMogoConfigCenter configCenter;
	/**
	 * activity
	 */
	private Activity activity;
	/**
	 * banner size
	 */
	private double px320, px50, density;
	/**
	 * ad view
	 */
	private BannerAdView adView;

	public EvvatecAdapter(AdsMogoConfigInterface adsMogoConfigInterface,
			Ration ration) {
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
		activity = reference.get();
		if (activity == null) {
			return;
		}
		configCenter = adsMogoConfigInterface.getAdsMogoConfigCenter();
		if (configCenter == null) {
			return;
		}

		density = AdsMogoScreenCalc
				.getDensity(adsMogoConfigInterface
						.getActivityReference().get());
		px320 = AdsMogoScreenCalc.convertToScreenPixels(320, density);
		px50 = AdsMogoScreenCalc.convertToScreenPixels(50, density);

		try {
			// The ration key must be a JSON object with string fields appkey and secretkey;
			// malformed text or a missing field throws, and the catch below reports failure with a
			// null view.
			JSONObject jsonObj = new JSONObject(getRation().key);
			String appkey = jsonObj.getString("appkey");
			String secretkey = jsonObj.getString("secretkey");
			String adSize = BannerAdView.INLINE_SIZE_640X100;
			// 广告类型 2 banner
			switch (configCenter.getAdType()) {
			case 2:
				// Size 0 keeps the default size. Any other size goes ahead with that same default
				// only when the host accepts other sizes; otherwise it fails at once, before
				// adView exists, so the view passed is null on a first call.
				switch (configCenter.getAdSize()) {
				case 0:
					adSize = BannerAdView.INLINE_SIZE_640X100;
					break;
				default:
					if (!adsMogoConfigInterface.getIsOtherSizes()) {
						sendResult(false, adView);
						return;
					}
					break;
				}
				// The timer starts before the view is built, so a request that never calls back is
				// ended through requestTimeOut; sendResult stops it.
				startTimer();

				// 初始化广告请求
				adView = new BannerAdView(activity,
						GetUserInfo.getDeviceID(activity)
								+ GetUserInfo.getApplicationName(activity),
						GetUserInfo
								.getApplicationName(activity),
						appkey, secretkey, "12", adSize, BannerAdView.DEBUG_IN_MOBILEPHONE);
				adView.setIsTimingSwitchAd(false);
				// 开启广告请求监听
				adView.setAdReqListener(new AdRequestListenHandler() {
					/** 广告请求成功回调 */
					public void onAdReqSuccess(String ad, String msg) {
						sendResult(true, adView);
					}

					/** 广告请求失败回调 */
					public void onAdReqFail(String errorCode, String errorMsg) {
						sendResult(false, adView);
					}

					// A load error reports nothing, so such a request ends only through another
					// callback or the timer.
					public void onAdLoadError(String errorCode, String errorMsg) {
					}
				});
				// The int casts truncate fractional pixel sizes.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) px320, (int) px50);
				params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				adsMogoConfigInterface.addMogoView(adView, params);
				break;

			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
			sendResult(false, null);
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
		// Only the reference is dropped; the view stays in whatever layout it was added to.
		try {
			if (adView != null) {
				adView = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The timer is stopped before the activity check, so it stops even when nothing is reported.
	 * The listener is cleared after the first report, so a later callback, such as a failure after
	 * a success, is ignored.
	 */
	private void sendResult(boolean isSucceed, ViewGroup viewGroup) {
		shoutdownTimer();
		if (activity == null) {
			return;
		}
		if (!activity.isFinishing()) {
			if (adsMogoCoreListener != null) {
				if (!isSucceed) {
					adsMogoCoreListener.requestAdFail(viewGroup);
				} else {
					adsMogoCoreListener.requestAdSuccess(viewGroup, getRation().type);
				}
				adsMogoCoreListener = null;
			}
		}
	}
}
