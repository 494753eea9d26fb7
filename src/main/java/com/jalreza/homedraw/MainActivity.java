/*
 * Runs the launch screen. It hides system bars, measures the screen, overlays a previously
 * downloaded advert with a skip button, reads push-chat extras from the intent and asks for
 * storage permission. Once permission is granted, it initialises the SDK, fetches advert data for
 * a later launch, seeds cached config JSON from assets and then refreshes it through a chain of
 * requests. It also starts a timer thread that posts to MyHandler. MyHandler then picks the
 * welcome, login or home screen, going through a JMessage login when a token exists; isBack,
 * t_start and myHandler are shared between the timer thread and the main thread.
 */
package com.jalreza.homedraw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import cn.valririo.common.LogUtil;
import cn.valririo.common.SPUtil;
import cn.valririo.common.Utils;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaControlCancelRequest;
import cn.valririo.request.JiaGetAdvert2Request;
import cn.valririo.request.JiaGetCityListRequest;
import cn.valririo.request.JiaGetEffectCityListRequest;
import cn.valririo.request.JiaGetMaterialListRequest;
import cn.valririo.request.JiaGetPersonalNeedsRequest;
import cn.valririo.request.JiaGetRelateElementRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseBack2ExitActivity;
import cn.valririo.toolkit.IntentUtil;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import com.jalreza.bluetooth.ACSUtilityService;
import com.jalreza.utils.CommonUtil;
import com.jalreza.utils.MJSdkImageDownLoader;
import com.jalreza.utils.ToastUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseBack2ExitActivity implements
		ActivityCompat.OnRequestPermissionsResultCallback {

	/**
	 * Static so other code can check it without an instance; onResume sets it true and onPause
	 * sets it false.
	 */
	public static boolean isForeground = false;
	/**
	 * Screen size in pixels, filled in onCreate before usingAdvert, which sizes the overlay and
	 * places the skip button from these values.
	 */
	private int mScreenWidth, mScreenHeight;

	private SharedPreferences preferences;
	private boolean bUpdateChecked = false; // 是否检查过更新；
	private boolean bGotoNext = false;
	/**
	 * Both are set only from the advert response in getAdvert.
	 */
	private String imgSrc, localFileName;
	/**
	 * isBack becomes true in onDestroy, and the timer thread checks it before posting; hasAdvert,
	 * set by usingAdvert, makes initStart use the advert's display time instead of the default.
	 */
	private boolean isBack, isGetJMessage, updateVersion, hasAdvert;
	/**
	 * Push extras read in getPushIntent and passed unchanged to the switch and home screens.
	 */
	private int jMessageId;
	private String jUserName, jNickName;
	private JMMPermissionUtil mPermissionUtil;
	private boolean bPermited = false;

	// 输出日志的工具类；
	private ACSUtilityService.LogCat mDebugLog = new ACSUtilityService.LogCat();
	/**
	 * Created in getPushIntent, which onCreate calls after usingAdvert; the advert click listeners
	 * only fire after that, so the handler exists by then.
	 */
	private MyHandler myHandler;
	private Thread t_start;
	/**
	 * Delay in milliseconds before the timer thread posts message 1.
	 */
	private long chixuTime;

	class ActivityViewHolder extends TitleViewHolder {
	}

	private ActivityViewHolder viewHolder = new ActivityViewHolder();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mDebugLog.e("mjlf5.0", "MainActivity onCreate...");
		super.onCreate(savedInstanceState);

		// Full-screen flags are set here in onCreate, before the advert overlay views are added.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		hideNavigation(MainActivity.this);
		ToastUtil.init(activity);
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		mScreenWidth = metrics.widthPixels;
		mScreenHeight = metrics.heightPixels;
		// The order matters: metrics must be known before usingAdvert, and usingAdvert must set
		// hasAdvert before the permission callback reaches initStart.
		usingAdvert();
		getPushIntent(getIntent());
		
		// The JPush registration id is stored only when none is cached and JPush returns a
		// non-empty one.
		if(AccountManager.getInstance().getRegistrationID().isEmpty()){
			String registrationId = JPushInterface.getRegistrationID(getApplicationContext());
			if(!registrationId.isEmpty()){
				AccountManager.getInstance().setRegistrationID(registrationId);
			}
		} else {
			AccountManager.getInstance().getRegistrationID();
		}
		
		//请求控制器按钮是否取消
		controlCancelBtn();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_main_2;
	}

	@Override
	protected void initDataBeforeView(Bundle savedInstanceState) {

	}

	@Override
	protected void initViewDisplayHead(Bundle savedInstanceState) {
		MyApplication.getInstance().SetCurrActivity(this);
	}

	@Override
	protected TitleViewHolder initViewHolder() {
		return viewHolder;
	}

	@Override
	protected void intentAnim() {

	}

	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	//控制器是否取消按钮
	private void controlCancelBtn()
	{
		JiaControlCancelRequest jiaRequest = new JiaControlCancelRequest();
		JiaBaseAsyncHttpTask task = new JiaBaseAsyncHttpTask(activity, jiaRequest) {
			@Override
			public void onStart() {

			}
			
			@Override
			public void onNormal(JiaBaseResponse response, String msg, String responseJson) {
				// The raw response JSON is kept under "controlCancelBtn" for whatever screen reads
				// that key later.
				SPUtil.getInstance(activity).setSP("controlCancelBtn", responseJson);
			}
		};
	}

	private void loginJMessage(){
		//jMessage 登录
		LogUtil.trace("phone = " + AccountManager.getInstance().getUser().getPhone());
		JMessageClient.login(AccountManager.getInstance().getUser().getPhone(), "YOUR_JMESSAGE_PASSWORD", new BasicCallback() {
			@Override
			public void gotResult(int i, String s) {
				// Code 0 goes to home; 801003 triggers a registration followed by another login;
				// any other code falls back to the login screen.
				if (i == 0) {
					toHomeActivity();
				} else if (i == 801003) {
					registerJMessage();
				} else {
					toLoginActivity();
				}
			}
		});
	}

	private void registerJMessage(){
		//jMessage 注册
		JMessageClient.register(AccountManager.getInstance().getUser().getPhone(), "YOUR_JMESSAGE_PASSWORD", new BasicCallback() {
			@Override
			public void gotResult(int i, String s) {
				if (i == 0){
					loginJMessage();
				} else {
					toLoginActivity();
				}
			}
		});
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent re-reads the extras and runs the permission request again, which can
		// restart the start-up flow.
		getPushIntent(intent);
	}
	
	private void getPushIntent(Intent intent){
		// Missing extras fall back to false, 0 and null.
		isGetJMessage = intent.getBooleanExtra("boolean_extra", false);
		jMessageId = intent.getIntExtra("int_extra2", 0);
		jUserName = intent.getStringExtra("string_extra");
		jNickName = intent.getStringExtra("string_extra2");
		myHandler = new MyHandler();
		// Reset so that a timer started for this intent is allowed to post.
		isBack = false;

		mPermissionUtil = new JMMPermissionUtil(this, new JMMPermissionUtil.JMMPermissionResult() {
			@Override
			public void onPermissionResult(boolean result) {
				// Only a granted result continues start-up; a refusal just shows the message, and
				// the activity stays on this screen.
				if(result){
					MyApplication.getInstance().initSdk(activity);
					getAdvert();
					initStart();
				} else {
					ToastUtil.showMessage("非常遗憾，您没有允许需要的权限，应用不能正常运行！");
				}

			}
		});
		bPermited = mPermissionUtil.reqExternalStoragePermission();
	}
	
	private void usingAdvert() {
		// Stays false when no advert id is stored or its file is missing, so initStart keeps the
		// 1500 ms default.
		hasAdvert = false;
		String sPath = Environment.getExternalStorageDirectory() + "/jmm/advert";
		String advertID = AccountManager.getInstance().getAdvertID();
		if(advertID == null || TextUtils.isEmpty(advertID)){
			return;
		}
		// The image path is <external storage>/jmm/advert/<advertID>, the same path getAdvert
		// downloads to.
		String fileName = sPath + "/" + advertID;
		File dir = new File(sPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		boolean isExists = CommonUtil.isFileExists(dir, advertID);
		if (isExists) {
			hasAdvert = true;
			ImageView im = new ImageView(this);
			im.setScaleType(ScaleType.FIT_XY);
			Bitmap bitmap = CommonUtil.getBitmapFromPath(fileName);
			im.setImageBitmap(bitmap);
			LayoutParams pa = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			pa.gravity = Gravity.TOP | Gravity.LEFT;
			// These overwrite the MATCH_PARENT/WRAP_CONTENT sizes, so the image covers exactly the
			// measured screen.
			pa.width = mScreenWidth;
			pa.height = mScreenHeight;
			addContentView(im, pa);
			im.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Message 111 opens the stored advert click URL; the timer keeps running.
					myHandler.sendEmptyMessage(111);
				}
			});

			TextView tv = new TextView(this);
			tv.setText("跳过");
			tv.setTextColor(Color.parseColor("#ffffff"));
			tv.setTextSize(14f);
			tv.setGravity(Gravity.CENTER);
			tv.setBackgroundResource(R.drawable.custom_button_ellipse_transparent_bg);
			LayoutParams params = new LayoutParams(Utils.dip2px(activity, 50f), Utils.dip2px(activity, 30f));
			// Places the 50x30 dp button near the top right; for example, a 1080 px wide screen at
			// density 3 gives a left margin of 1080-240=840 px, a 150 px wide button and a 90 px
			// top margin.
			params.setMargins(mScreenWidth - Utils.dip2px(activity, 80f), Utils.dip2px(activity, 30f), 0, 0);
			addContentView(tv, params);
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Message 112 cancels the timer and moves on immediately.
					myHandler.sendEmptyMessage(112);
				}
			});
		}
	}

	/**
	 * Stores the new id, URL and display time, then downloads the image for usingAdvert to show on
	 * a later launch, not this one.
	 */
	private void getAdvert() {
		JiaGetAdvert2Request jiaRequest = new JiaGetAdvert2Request();
		jiaRequest.setAdvertid(AccountManager.getInstance().getAdvertID());
		JiaBaseAsyncHttpTask task = new JiaBaseAsyncHttpTask(activity,
				jiaRequest) {

			@Override
			public void onFinish() {

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onNormal(JiaBaseResponse response, String msg,
					String responseJson) {
				if (response != null) {
					try {
						JSONObject json = new JSONObject(responseJson);
						imgSrc = json.optString("imgSrc");
						String clickUrl = json.optString("url");
						// Read in seconds; initStart multiplies it by 1000, and a missing field
						// gives 0.
						int existTime = json.optInt("existTime");
						String advertID = json.optString("id");
						AccountManager.getInstance().setAdvertID(advertID);
						AccountManager.getInstance().setAdvertClickUrl(
								clickUrl);
						AccountManager.getInstance().setAdvertExistTime(
								existTime);
						String fileName = Environment
								.getExternalStorageDirectory()
								+ "/"
								+ "jmm/advert";
						localFileName = fileName + "/" + advertID;
						MJSdkImageDownLoader downLoader = new MJSdkImageDownLoader(
								MyApplication.mActivity, fileName);
						downLoader.loadImage(0, imgSrc, localFileName,
								advertID, mScreenWidth,
								new MJSdkImageDownLoader.AsyncImageLoaderListener() {

									@Override
									public void onImageLoader(int id,
											Bitmap bitmap) {
									}
								});

					} catch (JSONException e) {
					}
				}
			}
		};
	}

	private void initConfig(){
		try {
			// Each key is seeded from the bundled asset only when empty, so values cached by
			// earlier requests are not overwritten.
			if(TextUtils.isEmpty(SPUtil.getInstance(activity).getSP("MaterialRoadWork"))){
				String json = Utils.inputStreamToString(getResources().getAssets().open("MaterialRoadWork.json"));
				SPUtil.getInstance(activity).setSP("MaterialRoadWork", json);
			}

			if(TextUtils.isEmpty(SPUtil.getInstance(activity).getSP("IndividualNeed"))){
				String json = Utils.inputStreamToString(getResources().getAssets().open("IndividualNeed.json"));
				SPUtil.getInstance(activity).setSP("IndividualNeed", json);
			}

			if(TextUtils.isEmpty(SPUtil.getInstance(activity).getSP("RoomElement"))){
				String json = Utils.inputStreamToString(getResources().getAssets().open("RoomElement.json"));
				SPUtil.getInstance(activity).setSP("RoomElement", json);
			}

			//行政区划
			if(TextUtils.isEmpty(SPUtil.getInstance(activity).getSP("CityList"))){
				String json = Utils.inputStreamToString(getResources().getAssets().open("CityList.json"));
				SPUtil.getInstance(activity).setSP("CityList", json);
			}

			//已经开通城市列表
			if(TextUtils.isEmpty(SPUtil.getInstance(activity).getSP("EffectCityList"))){
				// The opened-city key is seeded from the same CityList.json asset as the full city
				// list.
				String json = Utils.inputStreamToString(getResources().getAssets().open("CityList.json"));
				SPUtil.getInstance(activity).setSP("EffectCityList", json);
			}

		} catch (IOException e) {
			// If an asset read fails, the remaining seeds are skipped, but the request chain below
			// still starts.
			e.printStackTrace();
		}
		initPersonalNeeds();
	}

	//以下请求依次执行，把返回的json缓存到本地。
	private void initPersonalNeeds(){
		JiaGetPersonalNeedsRequest request = new JiaGetPersonalNeedsRequest();
		JiaBaseAsyncHttpTask task = new JiaBaseAsyncHttpTask(activity, request){
			@Override
			public void onStart() {

			}

			@Override
			public void onNormal(JiaBaseResponse response, String msg, String responseJson) {
				super.onNormal(response, msg, responseJson);
				LogUtil.trace("IndividualNeed responseJson = " + responseJson);
				SPUtil.getInstance(activity).setSP("IndividualNeed", responseJson);
				// Each request starts the next only from onNormal, so a failed step leaves the
				// later keys at their seeded or earlier values.
				initMaterialList();
			}
		};
	}

	private void initMaterialList(){
		JiaGetMaterialListRequest request = new JiaGetMaterialListRequest();
		JiaBaseAsyncHttpTask task = new JiaBaseAsyncHttpTask(activity, request){
			@Override
			public void onStart() {

			}

			@Override
			public void onNormal(JiaBaseResponse response, String msg, String responseJson) {
				super.onNormal(response, msg, responseJson);
				LogUtil.trace("MaterialRoadWork responseJson = " + responseJson);
				SPUtil.getInstance(activity).setSP("MaterialRoadWork", responseJson);
				initRelateElement();
			}
		};
	}

	private void initRelateElement(){
		JiaGetRelateElementRequest request = new JiaGetRelateElementRequest();
		JiaBaseAsyncHttpTask task = new JiaBaseAsyncHttpTask(activity, request){
			@Override
			public void onStart() {

			}

			@Override
			public void onNormal(JiaBaseResponse response, String msg, String responseJson) {
				super.onNormal(response, msg, responseJson);
				LogUtil.trace("RoomElement responseJson = " + responseJson);
				SPUtil.getInstance(activity).setSP("RoomElement", responseJson);
				initCity();
			}
		};
	}

	private void initCity(){
		JiaGetCityListRequest request = new JiaGetCityListRequest();
		// The request command is "get".
		request.setCmd("get");
		JiaBaseAsyncHttpTask task = new JiaBaseAsyncHttpTask(activity, request){
			@Override
			public void onStart() {

			}

			@Override
			public void onNormal(JiaBaseResponse response, String msg, String responseJson) {
				super.onNormal(response, msg, responseJson);
				LogUtil.trace("initCity responseJson = " + responseJson);
				SPUtil.getInstance(activity).setSP("CityList", responseJson);
				initEffectCity();
			}
		};
	}

	private void initEffectCity(){
		JiaGetEffectCityListRequest request = new JiaGetEffectCityListRequest();
		JiaBaseAsyncHttpTask task = new JiaBaseAsyncHttpTask(activity, request){
			@Override
			public void onStart() {

			}

			@Override
			public void onNormal(JiaBaseResponse response, String msg, String responseJson) {
				super.onNormal(response, msg, responseJson);
				LogUtil.trace("initEffectCity responseJson = " + responseJson);
				// Last step of the chain; nothing follows it.
				SPUtil.getInstance(activity).setSP("EffectCityList", responseJson);
			}
		};

	}

	private boolean isFirst() {
		preferences = getSharedPreferences("welcome_version",
				Activity.MODE_PRIVATE);
		// Defaults to 0 when never written, so isFirst returns true; for example, a stored value
		// of 4 is also treated as first.
		int version = preferences.getInt("welcome_version", 0);

		if (version < 5) {
			return true;
		} else {
			return false;
		}
	}

	private void initStart() {
		// An instance that is not the task root (for example, a launch on top of an existing task)
		// finishes without loading config or starting the timer.
		if (!isTaskRoot()) {
			finish();
			return;
		}
		initConfig();
		chixuTime = 1500;
		if (hasAdvert) {
			// For example, an advert with existTime 3 waits 3000 ms instead of 1500 ms.
			chixuTime = AccountManager.getInstance().getAdvertExistTime() * 1000;
		}

		if (!isBack) {
			t_start = new Thread() {
				public void run() {
					try {
						sleep(chixuTime);
						// Checked again after sleeping, because onDestroy may have run during the
						// wait.
						if (!isBack) {
							// myHandler was created on the main thread, so navigation happens
							// there, not on this thread.
							myHandler.sendEmptyMessage(1);
						}
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
				}
			};
			t_start.start();

		}

	}

	class MyHandler extends android.os.Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					toNextActivity(0);
					break;
				case 111:

					IntentUtil.getInstance().toJiaAdvertHelpActivitys(activity, AccountManager.getInstance().getAdvertClickUrl());

					break;
				case 112:

					// Interrupting the sleeping thread makes sleep throw, so the thread never
					// posts message 1; this avoids a second navigation after the skip.
					if (t_start != null && !t_start.isInterrupted()) {
						try {
							t_start.interrupt();
							// Blocks the main thread until the timer thread ends, which is quick
							// once it has been interrupted.
							t_start.join();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					toNextActivity(0);
					break;
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// On RESULT_CANCELED the app continues to the next screen without updating.
			case 14:
				// Other result codes for 14 are ignored, and the activity stays on this screen.
				if (resultCode == RESULT_CANCELED) {
					updateVersion = false;
					toNextActivity(0L);
				}
				break;
		}
	}

	private void toNextActivity(long ms) {
		Handler h = new Handler();
		h.postDelayed(new Runnable() {

			@Override
			public void run() {
				// While the application reports an update in progress, nothing happens and the
				// activity stays on this screen.
				if (MyApplication.getInstance().isUpdateing()) {
					return;
				}
				// First launch goes to the switch screen; otherwise, with no token it goes to
				// login, and with a token it goes through JMessage login, which chooses home or
				// login.
				if (isFirst()) {
					IntentUtil.getInstance().toJiaSwitchActivity(activity, isGetJMessage, jMessageId, jUserName, jNickName);
					finish();
				} else {
					if(TextUtils.isEmpty(AccountManager.getInstance().getToken())){
						bGotoNext = true;
						toLoginActivity();
					} else {
						bGotoNext = true;
						loginJMessage();
					}
				}

			}
		}, ms);
	}

	private void toHomeActivity() {
		IntentUtil.getInstance().toJiaHomeActivity(activity, isGetJMessage, jMessageId, jUserName, jNickName);
		finish();
	}

	private void toLoginActivity() {
		IntentUtil.getInstance().toJiaLoginActivity(activity);
		finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down is consumed and handed to Utils.back2Exit; the key-up and other keys
		// go to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Utils.back2Exit();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Forwarded so that JMMPermissionUtil can call the result callback set in getPushIntent.
		mPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops a still-sleeping timer from posting, and the null makes a later message 112 skip
		// the interrupt step.
		isBack = true;
		t_start = null;
	}


}
