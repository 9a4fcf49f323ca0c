/*
 * Shows a full-screen in-app browser for the URL passed in the launching intent, with a bottom
 * toolbar of back, next, reload, share and close buttons, and lets the user share the page by SMS,
 * Weixin chat, Weixin timeline or Weibo. onCreate reads the share SDK keys from an asset config,
 * decodes the button images, builds and wires the views, and starts loading the page. The static
 * share helpers take the activity and read or fill its package-private fields, such as webView,
 * the dialog views and the sizing values. Sharing to the social apps first snapshots the web view
 * to a timestamped PNG under external storage, then either hands it to the SDK sharer when the SDK
 * reports ready or falls back to an explicit send intent aimed at the installed app.
 */
package cn.evvatec.ns.android.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvatec.ns.android.util.AppHelper;
import cn.evvatec.ns.android.util.CacheCleaner;
import cn.evvatec.ns.android.util.DeviceInfo;
import cn.evvatec.ns.android.util.LogUtils;
import cn.evvatec.ns.android.util.share.SdkManager;
import cn.evvatec.ns.android.util.share.SmsSharer;
import cn.evvatec.ns.android.util.share.WeiboSharer;
import cn.evvatec.ns.android.util.share.WeixinSharer;
import cn.evvatec.ns.android.widget.AdWebView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomWebView extends Activity {
	
	/**
	 * Package-private so the static share helpers can snapshot its drawing cache.
	 */
	AdWebView webView;
	private RelativeLayout rootLayout;
	private LinearLayout toolbar;
	private ImageView backButton;
	private ImageView nextButton;
	private ImageView reloadButton;
	private ImageView shareButton;
	private ImageView closeButton;
	private String url = "";
	private Bitmap prevBitmap;
	private Bitmap nextBitmap;
	private Bitmap reloadBitmap;
	private Bitmap shareBitmap;
	private Bitmap closeBitmap;
	private TextView[] separators;
	/**
	 * Base pixel value; onCreate multiplies it by the screen density only when the screen is wider
	 * than 800 pixels, so narrower screens keep the raw 10.
	 */
	private int buttonPadding = 10;
	
	// share dialog
	
	AlertDialog shareDialog;
	/**
	 * Share dialog state, package-private because the static showShareDialog replaces these fields
	 * with new views on every call; the sizes are base values scaled in onCreate like
	 * buttonPadding.
	 */
	TextView shareTitle;
	int dialogWidth = 300;
	int titleHeight = 50;
	int iconWidth = 100;
	int labelWidth = 200;
	int iconHeight = 50;
	int labelHeight = 50;
	Bitmap messageIcon;
	Bitmap weixinIcon;
	Bitmap weiboIcon;
	Bitmap timelineIcon;
	LinearLayout shareDialogLayout;
	LinearLayout messageOption;
	LinearLayout weixinOption;
	LinearLayout weiboOption;
	LinearLayout timelineOption;
	ImageView messageOptionIcon;
	ImageView weixinOptionIcon;
	ImageView weiboOptionIcon;
	ImageView timelineOptionIcon;
	TextView messageOptionLabel;
	TextView weixinOptionLabel;
	TextView weiboOptionLabel;
	TextView timelineOptionLabel;
	
	/**
	 * Matches the directory the share helpers build for their snapshots, so it must stay in step
	 * with them for onDestroy to hand the right path to CacheCleaner.
	 */
	private String cacheDir;
	private int screenWidth;
	private float density;
	
	int toolbarColor = Color.rgb(233, 113, 78);

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/AdExampleDownload/cache";
		
		density = DeviceInfo.getDensity(this);
		screenWidth = DeviceInfo.getScreenWidth(this);
		// Compound assignment truncates the float product back to int: with density 1.5,
		// titleHeight 50 becomes 75 and buttonPadding 10 becomes 15; with density 2.0, dialogWidth
		// 300 becomes 600.
		if (screenWidth > 800){
			buttonPadding *= density;
			dialogWidth *= density;
			titleHeight *= density;
			iconWidth *= density;
			labelWidth *= density;
			iconHeight *= density;
			labelHeight *= density;
		}
		
		// The config is read as a "sina" object holding "appkey" and a "weixin" object holding
		// "appid"; a null or empty file only logs a warning and leaves both SDKs uninitialised.
		String sdkConfigStr = AppHelper.readAssetText(CustomWebView.this, "ImportSDKConfig.json");
		try {
			if (sdkConfigStr == null || sdkConfigStr.equals("")) {
				LogUtils.warn("CustomWebView", "sdkConfigStr is null or empty");
			} else {
				JSONObject configObject = new JSONObject(sdkConfigStr);
				
				JSONObject sinaJson = configObject.optJSONObject("sina");
				JSONObject wxJson = configObject.optJSONObject("weixin");
				String sinaKey = sinaJson == null ? "" : sinaJson.optString("appkey");
				String wxKey = wxJson == null ? "" : wxJson.optString("appid");
				// A missing section or an empty key leaves that SDK uninitialised. Each key is
				// checked on its own.
				if (sinaKey == null || sinaKey.equals("")) {
				} else {
					SdkManager.setWeiboAppKey(sinaKey);
					SdkManager.initWeibo();
				}

				if ((wxKey == null) || (wxKey.equals(""))) {
				} else {
					SdkManager.setWeixinAppId(wxKey);
					SdkManager.initWeixin();
				}
			}
		} catch (JSONException e) {
			// malformed config is ignored
		}
		
		// The launching intent is expected to carry a "url" extra; it is the start page loaded
		// further down.
		url = getIntent().getExtras().getString("url");

		// The bitmaps are decoded before initViews because initViews copies whatever these fields
		// hold into the ImageViews at that moment. One failed open jumps to the catch, so that
		// image and every one after it stay null and those buttons show no image.
		try 
		{
			InputStream in = getResources().getAssets().open("btn_close.png");
			closeBitmap = BitmapFactory.decodeStream(in);
			in.close();
			
			in = getResources().getAssets().open("btn_next_normal.png");
			nextBitmap = BitmapFactory.decodeStream(in);
			in.close();
			
			in = getResources().getAssets().open("btn_pre_normal.png");
			prevBitmap = BitmapFactory.decodeStream(in);
			in.close();
			
			in = getResources().getAssets().open("btn_reload.png");
			reloadBitmap = BitmapFactory.decodeStream(in);
			in.close();

			in = getResources().getAssets().open("btn_share.png");
			shareBitmap = BitmapFactory.decodeStream(in);
			in.close();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}

		initViews();
		
		// Six weight-1 separators sit before, between and after the five buttons, so the spare
		// width is split into six equal gaps and the buttons spread evenly across the bar.
		toolbar.setOrientation(LinearLayout.HORIZONTAL);
		toolbar.setBackgroundColor(toolbarColor);
		toolbar.addView(separators[0]);
		toolbar.addView(backButton);
		toolbar.addView(separators[1]);
		toolbar.addView(nextButton);
		toolbar.addView(separators[2]);
		toolbar.addView(reloadButton);
		toolbar.addView(separators[3]);
		toolbar.addView(shareButton);
		toolbar.addView(separators[4]);
		toolbar.addView(closeButton);
		toolbar.addView(separators[5]);
		
		
		// The ABOVE rule on the web view below refers to this id 1, so the two must change
		// together or the web view no longer sits above the toolbar.
		toolbar.setId(1);
		RelativeLayout.LayoutParams toolbarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Pins the toolbar to the bottom edge.
		toolbarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		rootLayout.addView(toolbar, toolbarParams);

		webView.setId(2);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setPadding(0, 0, 0, 0);
		// Wide viewport plus overview mode lays the page out at its own width and zooms out to fit
		// the screen; the built-in controls let the user zoom back in.
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSupportZoom(true); 
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);

		webView.loadUrl(url);
		webView.setWebViewClient(new PageClientListener(this));
		webView.setOnKeyListener(new KeyListener(this));

		webView.setWebChromeClient(new ChromeClientListener(this));

		RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		webViewParams.addRule(RelativeLayout.ABOVE, 1);
		rootLayout.addView(webView, webViewParams);

		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addContentView(rootLayout, rootParams);
	}
	
	/**
	 * Id 1 yields a modal progress dialog with a loading message; any other id goes to the default
	 * Activity handling, which returns null.
	 */
	protected Dialog onCreateDialog(int id) 
	{
		if (id == 1) 
		{
			return ProgressDialog.show(CustomWebView.this, null, 
					"加载中...");
		}
		
		return super.onCreateDialog(id);
	}

	/**
	 * Creates the root, web view, toolbar, buttons and separators without attaching them; onCreate
	 * adds them to layouts afterwards. Each button gets its own ButtonTouchListener plus a click
	 * listener of its own type, and padding only on screens wider than 800 pixels, where
	 * buttonPadding has already been scaled.
	 */
	private void initViews() {
		rootLayout = new RelativeLayout(this);
		rootLayout.setBackgroundColor(Color.WHITE);

		webView = new AdWebView(this);
		toolbar = new LinearLayout(this);
		
		backButton = new ImageView(this);
		backButton.setImageBitmap(prevBitmap);
		if (screenWidth > 800){
			backButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
		}
		backButton.setOnTouchListener(new ButtonTouchListener(this));
		backButton.setOnClickListener(new BackClickListener(this));
		
		nextButton = new ImageView(this);
		nextButton.setImageBitmap(nextBitmap);
		if (screenWidth > 800){
			nextButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
		}
		nextButton.setOnTouchListener(new ButtonTouchListener(this));
		nextButton.setOnClickListener(new NextClickListener(this));
		
		reloadButton = new ImageView(this);
		reloadButton.setImageBitmap(reloadBitmap);
		if (screenWidth > 800){
			reloadButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
		}
		reloadButton.setOnTouchListener(new ButtonTouchListener(this));
		reloadButton.setOnClickListener(new ReloadClickListener(this));
		
		shareButton = new ImageView(this);
		shareButton.setImageBitmap(shareBitmap);
		if (screenWidth > 800){
			shareButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
		}
		shareButton.setOnTouchListener(new ButtonTouchListener(this));
		shareButton.setOnClickListener(new ShareClickListener(this));

		closeButton = new ImageView(this);
		closeButton.setImageBitmap(closeBitmap);
		if (screenWidth > 800){
			closeButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
		}
		closeButton.setOnTouchListener(new ButtonTouchListener(this));
		closeButton.setOnClickListener(new CloseClickListener(this));
		
		separators = new TextView[6];
		TextView tv;
		for (int i=0; i<6; i++)
		{
			tv = new TextView(this);
			tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			separators[i] = tv;
		}
	}

	/**
	 * Writes the web view's current drawing cache to dirPath/imgName as PNG, creating the
	 * directory on demand. PNG is lossless, so the quality value 30 does not change the output.
	 * The write happens synchronously, which the share helpers rely on when they read the file
	 * back right after this returns. If external storage is not mounted, only a toast appears and
	 * no file is written.
	 */
	final void saveBitmap(String dirPath, String imgName) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(dirPath);
			if (!dir.exists()) {
				if (dir.mkdirs()) {
					LogUtils.debug("test", "Directory  Created");
				}
			}
			String path = dirPath + "/" + imgName;

			webView.setDrawingCacheEnabled(true);
			Bitmap bitmap = webView.getDrawingCache();
			try {
				FileOutputStream fos = new FileOutputStream(path);
				bitmap.compress(Bitmap.CompressFormat.PNG, 30, fos);

				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Turns the cache off again so the web view stops keeping this snapshot bitmap for
			// later draws.
			webView.setDrawingCacheEnabled(false);
		} 
		else {
			Toast.makeText(this, "SD卡不存在，可能无法分享", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();

		if (cacheDir != null)
		{
			// Runs as the activity ends, handing over the directory that holds the share snapshots
			// saved while it was open.
			CacheCleaner.clear(cacheDir);
		}
	}

	/**
	 * Builds the share chooser from scratch and shows it. Each option row is a horizontal icon
	 * plus label with its own click and touch listeners. An icon asset that fails to open leaves
	 * that icon field and the ones after it as they were before the call.
	 */
	static void showShareDialog(CustomWebView activity)
	{
		try 
		{
			InputStream in = activity.getResources().getAssets().open("message_share_icon.png");
			activity.messageIcon = BitmapFactory.decodeStream(in);
			in.close();
			in = activity.getResources().getAssets().open("weixin_share_icon.png");
			activity.weixinIcon = BitmapFactory.decodeStream(in);
			in.close();
			in = activity.getResources().getAssets().open("sina_weibo_share_icon.png");
			activity.weiboIcon = BitmapFactory.decodeStream(in);
			in.close();
			in = activity.getResources().getAssets().open("weixin_timeline_share_icon.png");
			activity.timelineIcon = BitmapFactory.decodeStream(in);
			in.close();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}

		activity.shareTitle = new TextView(activity);
		activity.shareTitle.setText("选择分享方式");
		activity.shareTitle.setTextColor(Color.WHITE);
		activity.shareTitle.setBackgroundColor(Color.argb(200, 0, 0, 0));
		activity.shareTitle.setGravity(Gravity.CENTER_VERTICAL);
		activity.shareTitle.setPadding(10, 0, 0, 0);
		activity.shareTitle.setTextSize(20.0F);

		activity.shareDialogLayout = new LinearLayout(activity);
		activity.messageOption = new LinearLayout(activity);
		activity.weixinOption = new LinearLayout(activity);
		activity.weiboOption = new LinearLayout(activity);
		activity.timelineOption = new LinearLayout(activity);
		activity.messageOptionIcon = new ImageView(activity);
		activity.weixinOptionIcon = new ImageView(activity);
		activity.weiboOptionIcon = new ImageView(activity);
		activity.timelineOptionIcon = new ImageView(activity);
		activity.messageOptionLabel = new TextView(activity);
		activity.weixinOptionLabel = new TextView(activity);
		activity.weiboOptionLabel = new TextView(activity);
		activity.timelineOptionLabel = new TextView(activity);

		activity.messageOptionIcon.setImageBitmap(activity.messageIcon);
		activity.weixinOptionIcon.setImageBitmap(activity.weixinIcon);
		activity.weiboOptionIcon.setImageBitmap(activity.weiboIcon);
		activity.timelineOptionIcon.setImageBitmap(activity.timelineIcon);

		activity.messageOptionLabel.setText("短信");
		activity.messageOptionLabel.setTextColor(Color.BLACK);
		activity.messageOptionLabel.setTextSize(20.0F);
		activity.weixinOptionLabel.setText("微信");
		activity.weixinOptionLabel.setTextColor(Color.BLACK);
		activity.weixinOptionLabel.setTextSize(20.0F);
		activity.weiboOptionLabel.setText("新浪微博");
		activity.weiboOptionLabel.setTextColor(Color.BLACK);
		activity.weiboOptionLabel.setTextSize(20.0F);
		activity.timelineOptionLabel.setText("朋友圈");
		activity.timelineOptionLabel.setTextColor(Color.BLACK);
		activity.timelineOptionLabel.setTextSize(20.0F);

		activity.messageOption.setOnClickListener(new SmsOptionClickListener(activity));
		activity.weixinOption.setOnClickListener(new WeixinOptionClickListener(activity));
		activity.weiboOption.setOnClickListener(new WeiboOptionClickListener(activity));
		activity.timelineOption.setOnClickListener(new TimelineOptionClickListener(activity));

		// One LayoutParams instance is shared by all four icons and another by all four labels, so
		// editing either one resizes every row at once.
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(activity.iconWidth, activity.iconHeight);
		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(activity.labelWidth, activity.labelHeight);

		activity.messageOptionIcon.setLayoutParams(iconParams);
		activity.messageOptionLabel.setLayoutParams(labelParams);
		activity.messageOptionLabel.setGravity(Gravity.CENTER_VERTICAL);
		activity.messageOption.setOrientation(LinearLayout.HORIZONTAL);
		activity.messageOption.setGravity(Gravity.CENTER_VERTICAL);
		activity.messageOption.setOnTouchListener(new OptionTouchListener(activity));
		activity.messageOption.addView(activity.messageOptionIcon);
		activity.messageOption.addView(activity.messageOptionLabel);

		activity.weixinOptionIcon.setLayoutParams(iconParams);
		activity.weixinOptionLabel.setLayoutParams(labelParams);
		activity.weixinOptionLabel.setGravity(Gravity.CENTER_VERTICAL);
		activity.weixinOption.setOrientation(LinearLayout.HORIZONTAL);
		activity.weixinOption.setGravity(Gravity.CENTER_VERTICAL);
		activity.weixinOption.setOnTouchListener(new OptionTouchListener(activity));
		activity.weixinOption.addView(activity.weixinOptionIcon);
		activity.weixinOption.addView(activity.weixinOptionLabel);

		activity.weiboOptionIcon.setLayoutParams(iconParams);
		activity.weiboOptionLabel.setLayoutParams(labelParams);
		activity.weiboOptionLabel.setGravity(Gravity.CENTER_VERTICAL);
		activity.weiboOption.setOrientation(LinearLayout.HORIZONTAL);
		activity.weiboOption.setGravity(Gravity.CENTER_VERTICAL);
		activity.weiboOption.setOnTouchListener(new OptionTouchListener(activity));
		activity.weiboOption.addView(activity.weiboOptionIcon);
		activity.weiboOption.addView(activity.weiboOptionLabel);

		activity.timelineOptionIcon.setLayoutParams(iconParams);
		activity.timelineOptionLabel.setLayoutParams(labelParams);
		activity.timelineOptionLabel.setGravity(Gravity.CENTER_VERTICAL);
		activity.timelineOption.setOrientation(LinearLayout.HORIZONTAL);
		activity.timelineOption.setGravity(Gravity.CENTER_VERTICAL);
		activity.timelineOption.setOnTouchListener(new OptionTouchListener(activity));
		activity.timelineOption.addView(activity.timelineOptionIcon);
		activity.timelineOption.addView(activity.timelineOptionLabel);

		activity.shareDialogLayout.setOrientation(LinearLayout.VERTICAL);
		activity.shareDialogLayout.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(activity.dialogWidth, activity.titleHeight);
		activity.shareDialogLayout.addView(activity.shareTitle, titleParams);
		activity.shareDialogLayout.addView(activity.messageOption);
		activity.shareDialogLayout.addView(activity.weixinOption);
		activity.shareDialogLayout.addView(activity.weiboOption);
		activity.shareDialogLayout.addView(activity.timelineOption);

		// show() runs first so the dialog's window is created and its default layout installed;
		// the width and the custom content are applied afterwards, the content replacing that
		// default layout, and the height wraps the option rows.
		activity.shareDialog = new AlertDialog.Builder(activity).create();
		activity.shareDialog.show();
		WindowManager.LayoutParams attributes = activity.shareDialog.getWindow().getAttributes();
		attributes.width = activity.dialogWidth;
		attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		activity.shareDialog.getWindow().setAttributes(attributes);
		activity.shareDialog.getWindow().setContentView(activity.shareDialogLayout);
	}

	static void shareBySms(CustomWebView activity, String shareUrl)
	{
		// Only the fixed prefix plus the URL is sent; no snapshot is taken for SMS.
		new SmsSharer(activity).send("示例广告分享：" + shareUrl);
	}

	// scene 0 shares to a chat, scene 1 to the timeline
	static void shareToWeixin(CustomWebView activity, String shareUrl, int scene)
	{
		// The SDK path is taken whenever SdkManager reports Weixin ready, before any install
		// check. The snapshot file name carries the current milliseconds, so each share writes a
		// new file, which is read back as a bitmap for the sharer.
		if (SdkManager.isWeixinReady())
		{
			WeixinSharer sharer = new WeixinSharer(activity, SdkManager.getWeixinAppId());
			sharer.register();
			String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/AdExampleDownload/cache";
			String imgName = "ExampleAdBmp" + System.currentTimeMillis() + ".png";
			activity.saveBitmap(dirPath, imgName);
			Bitmap bitmap = AppHelper.loadBitmap(dirPath + "/" + imgName);
			sharer.share(shareUrl, "示例广告分享：" + shareUrl, "", bitmap, scene);
			return;
		}

		// Without the SDK, falls back to explicit activities of the installed app: scene 0 sends
		// only text to the chat screen, scene 1 attaches the saved snapshot as a file URI to the
		// timeline screen, and any other scene value does nothing.
		if (AppHelper.isAppInstalled(activity, "com.tencent.mm"))
		{
			if (scene == 0)
			{
				Intent intent = new Intent();
				intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_TEXT, "示例广告分享：" + shareUrl);
				activity.startActivity(intent);
				return;
			}
			if (scene == 1)
			{
				String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/AdExampleDownload/cache";
				String imgName = "ExampleAdBmp" + System.currentTimeMillis() + ".png";
				activity.saveBitmap(dirPath, imgName);
				File file = new File(dirPath, imgName);
				Intent intent = new Intent();
				intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("image/*");
				intent.putExtra("Kdescription", "示例广告分享：" + shareUrl);
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				activity.startActivity(intent);
				return;
			}
		}
		else
		{
			Toast.makeText(activity, "未安装微信客户端", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Same order as shareToWeixin: the SDK sharer when Weibo is ready, otherwise an explicit
	 * intent to the installed app, otherwise a toast.
	 */
	static void shareToWeibo(CustomWebView activity, String shareUrl)
	{
		if (SdkManager.isWeiboReady())
		{
			WeiboSharer sharer = new WeiboSharer(activity, SdkManager.getWeiboAppKey());
			sharer.register();
			String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/AdExampleDownload/cache";
			String imgName = "ExampleAdBmp" + System.currentTimeMillis() + ".png";
			activity.saveBitmap(dirPath, imgName);
			Bitmap bitmap = AppHelper.loadBitmap(dirPath + "/" + imgName);
			// The sharer receives both the image decoded from the saved file and the live drawing
			// cache, so the cache is enabled just around the share call and disabled right after
			// it.
			activity.webView.setDrawingCacheEnabled(true);
			Bitmap drawingCache = activity.webView.getDrawingCache();
			sharer.share(shareUrl, "", "示例广告分享：" + shareUrl, "", bitmap, drawingCache);
			activity.webView.setDrawingCacheEnabled(false);
			return;
		}

		if (AppHelper.isAppInstalled(activity, "com.sina.weibo"))
		{
			String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/AdExampleDownload/cache";
			String imgName = "ExampleAdBmp" + System.currentTimeMillis() + ".png";
			activity.saveBitmap(dirPath, imgName);
			File file = new File(dirPath, imgName);
			ComponentName component = new ComponentName("com.sina.weibo", "com.sina.weibo.EditActivity");
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_TEXT, "示例广告分享：" + shareUrl);
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			// NEW_TASK starts the app's edit activity in its own task; the explicit component
			// skips the system chooser, and the snapshot travels as a file URI.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(component);
			activity.startActivity(intent);
			return;
		}
		Toast.makeText(activity, "未安装新浪微博客户端", Toast.LENGTH_LONG).show();
	}
}
