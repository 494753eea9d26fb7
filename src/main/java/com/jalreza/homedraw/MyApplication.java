/*
 * Sets up the app process and then serves as a shared hub for the rest of the code. onCreate
 * configures messaging, push, crash reporting, analytics, the database and the location objects,
 * then starts the X5 preload service. initSdk runs at most once: it prepares the MJSdk
 * environment, copies assets, replays a stored login, registers activity callbacks that track the
 * current BaseActivity, and starts a version check that can end in an update dialog.
 * startMeasUtility opens a Bluetooth rangefinder whose userCallback forwards JSON status and
 * distances to a BluetoothStateListener, and also starts location updates that fill locationBean
 * and GPValues.
 */
package com.jalreza.homedraw;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jalreza.lib.MJSdk;
import cn.valririo.bean.JiaLocationBean;
import cn.valririo.bean.MJSdkReqBean;
import cn.valririo.common.GPActionCode;
import cn.valririo.common.ImageLoaderUtil;
import cn.valririo.common.LogUtil;
import cn.valririo.common.Utils;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.db.BaseDBOperation;
import cn.valririo.db.DBOperation;
import cn.valririo.dialog.JiaVerUpdateDialog;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.listener.GlobalEventListener;
import cn.valririo.request.JiaVersionUpdateRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.response.JiaVersionUpdateResponse;
import cn.valririo.service.LocationService;
import cn.valririo.service.PreLoadX5Service;
import cn.valririo.toolkit.BaseActivity;
import cn.valririo.util.GPValues;
import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.google.gson.Gson;
import com.jalreza.bluetooth.ACSUtilityService;
import com.jalreza.bluetooth.MeasUtility;
import com.jalreza.bluetooth.MeasureDevice;
import com.jalreza.utils.ToastUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.DeviceConfig;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.util.HashMap;

public class MyApplication extends Application
{
    /**
     * Assigned in init(), which onCreate calls, so getInstance returns null until onCreate has
     * reached that call.
     */
    private static MyApplication instance;
    /**
     * Replaced by SetCurrActivity from the resume callback. It hosts the measuring device, the
     * version request and the update dialog, and stays null until a BaseActivity other than the
     * three skipped ones resumes.
     */
    public static BaseActivity mActivity;//当前显示的Activity
    private MyDataCenter mDC;
    private boolean bNewestVer=true;//是否是最新版本
    private boolean bStartedUpdate=false;
    private boolean haveConnect=false;
    private boolean to_read_bluetooth = false;
    /**
     * Guards initSdk so that its asset copy, login replay and callback registration run once per
     * process.
     */
    private boolean bSdkInited = false;
    private ACSUtilityService.LogCat mDebugLog=new ACSUtilityService.LogCat();
    public static PushAgent mPushAgent;
    private MeasUtility mMeasUtility;
    public LocationService locationService;
    public Vibrator mVibrator;

    public LocationClient mLocationClient = null;//定位client
    private HeaderImgLoadListener mImgLoadListener;
    private LocationListener mLocationResultListener;//定位完成回调
    /**
     * Together with bUpdateConfirmed, this decides whether each activity resume shows the update
     * dialog: checked and not yet confirmed means show it.
     */
    private boolean bCheckedUpdate=false;//版本比较过
    private boolean bUpdateing=false;

    private boolean bUpdateConfirmed=false;
    /**
     * A single object reused for every state. GetState changes it in place, setBluetoothStatus
     * serializes it, and setBluetoothListener replays it to a newly set listener.
     */
    BluetoothState bluetoothState=new BluetoothState();
    Gson gson = new Gson();
    public static MyApplication getInstance() { return instance; }

    /**
     * Turns raw device bytes into a distance through MeasureDevice. If no listener is set, the
     * value is dropped.
     */
    public MeasUtility.MeasCallback userCallback = new MeasUtility.MeasCallback() {
        public void GetResult(byte[] bytes) {
            int distance = MeasureDevice.getInstance().GetDistanceResult(bytes);
            if (mBluetoothListener!=null){
                mBluetoothListener.setMeasureVal(distance);
            }

        }

        // Compares the message with string resources to choose the state. The jia_device_2 text
        // counts as connected (code 0), jia_device_3 or jia_device_4 as disconnected (code 2), and
        // jia_device_5 as not found (code 1). Any other text is only logged.
        public void GetState(String stateMessage)
        {
            // Clears bFirst so that a listener set later receives the last real state instead of
            // the default.
            MyApplication.this.bFirst=false;
            Log.d("bluetooth", stateMessage);

            if (stateMessage.equals(getString(R.string.jia_device_2)))
            {
                if (!haveConnect)
                {
                    haveConnect=true;
                }
                bluetoothState.errorCode=0;
                bluetoothState.errorMessage="测距仪连接成功";
                boolean noti = to_read_bluetooth;
                to_read_bluetooth = true;
                setBluetoothStatus(bluetoothState);
                // Location is started only when mLocationClient is not already running.
                // initLocation then applies its options to locationService, not to
                // mLocationClient.
                if (!mLocationClient.isStarted()) {
                    locationService.start();

                    mLocationClient.start();//用百度地图定位
                    initLocation();
                }
            }

            if ((stateMessage.equals(getString(R.string.jia_device_3))) || stateMessage.equals(getString(R.string.jia_device_4)))
            {
                if (haveConnect) haveConnect=false;

                bluetoothState.errorCode=2;
                bluetoothState.errorMessage="连接已断开";
                setBluetoothStatus(bluetoothState);
                // A disconnect triggers an immediate reconnect: startMeasUtility(0) closes the old
                // utility and opens a new one with the same callback.
                startMeasUtility(0);
            }

            if (stateMessage.equals(getString(R.string.jia_device_5)))
            {
                bluetoothState.errorCode=1;
                bluetoothState.errorMessage="未找到测距仪";
                setBluetoothStatus(bluetoothState);
                // When the device is not found, the utility is closed and nulled. No reconnect
                // follows until startMeasUtility is called again.
                closeMeasUtility();
            }
        }
    };
    /**
     * JMessage and JPush are initialized before init(), so instance is still null while they start
     * up.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        JMessageClient.setDebugMode(false);
        JMessageClient.init(getApplicationContext(),true);

    // 关闭 JPush 调试日志
        JPushInterface.setDebugMode(false);
    // 初始化 JPush
        JPushInterface.init(this);
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(getApplicationContext());
        builder.statusBarDrawable = R.drawable.ic_launcher_app;
        // FLAG_NO_CLEAR keeps notifications from builder id 1 in the status bar until the app
        // removes them.
        builder.notificationFlags = Notification.FLAG_NO_CLEAR | Notification.FLAG_SHOW_LIGHTS;  //设置为常驻通知栏并闪烁呼吸灯
        builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;  //设置为铃声、震动、呼吸灯闪烁都要
        JPushInterface.setPushNotificationBuilder(1, builder);
        // Built for its side effects in its constructor; no reference to it is kept.
        new GlobalEventListener(getApplicationContext());

        init();


        /*
         * 开启X5优化方案
         */
        HashMap<String, Object> map = new HashMap<>();
        // The X5 settings map must be passed to QbSdk before initX5 starts the preload service.
        map.put("use_speedy_classloader", true);
        QbSdk.initTbsSettings(map);
        initX5();

    }

    /**
     * 启动 x5 预加载服务
     */
    private void initX5(){
        Intent intent = new Intent(MyApplication.this, PreLoadX5Service.class);
        startService(intent);
    }

    /**
     * StopLocationService does nothing if location was never started. The listener is still
     * removed from mLocationClient in either case.
     */
    public void onTerminate() {
        super.onTerminate();
        StopLocationService();
        if (mLocationClient!=null) mLocationClient.unRegisterLocationListener(mLocationListener);
    }
    /**
     * Gives the SDK environment an Activity. init() already made the same call with the
     * application context.
     */
    public void initEnv(Activity activity){
        ///init sdk
        MJSdk.getInstance();
        MJSdk.InitEnv(activity);
    }
    public boolean isSdkInited(){
        return  bSdkInited;
    }
    /**
     * The order matters: the environment (storage path and API address) is sent first, then assets
     * are copied and registered as resources, then any saved session is replayed.
     */
    public  void initSdk(Context context){

        if(bSdkInited){
            return ;
        }
        mDebugLog.e("mjlf5.0","app init sdk");
        //create env
        MJSdkReqBean.SdkAppEnvironment sdkEnv=new MJSdkReqBean.SdkAppEnvironment();
        // RootPath and the SDK storage path both come from the same getMySystemPath call, so they
        // agree.
        GPValues.RootPath=Utils.getMySystemPath();
        sdkEnv.storagePath=Utils.getMySystemPath();
        sdkEnv.apiUrl=GPActionCode.IP;
        MJSdk.getInstance().Execute(sdkEnv.getString());
        //拷贝资源
        Utils.CopyAssets(context.getApplicationContext(),"res",Utils.getResPath());
        MJSdkReqBean.SdkCopyRes mResReq=new MJSdkReqBean.SdkCopyRes();
        mResReq.resPath=Utils.getResPath();
        MJSdk.getInstance().Execute(mResReq.getString());

        // A saved session is replayed only when a token exists. If the phone or the token is
        // empty, the account is cleared and a logout request goes to the SDK. For example, token
        // "abc" with phone "" takes the logout path.
        if(!TextUtils.isEmpty(AccountManager.getInstance().getToken())){
            //微信自动登录
            MJSdkReqBean.SdkWXLogin wxLogin =new MJSdkReqBean.SdkWXLogin();
            wxLogin.phone=AccountManager.getInstance().getUser().getPhone();
            wxLogin.token=AccountManager.getInstance().getToken();
            if(wxLogin.phone== null || wxLogin.phone.isEmpty()|| wxLogin.token == null || wxLogin.token.isEmpty()){
                AccountManager.getInstance().getUser().setPhone("");
                AccountManager.getInstance().setToken("");
                AccountManager.getInstance().logout(null);
                MJSdkReqBean.SdkLogoutReq mLogReq=new MJSdkReqBean.SdkLogoutReq();
                MJSdk.getInstance().Execute(mLogReq.getString());
            }else {
                MJSdk.getInstance().Execute(wxLogin.getString());
            }
        }
        // The flag is set before checkVersion, so a second call returns early even while the
        // version request is still in flight.
        bSdkInited=true;
        // The callbacks that set mActivity and show the update dialog are registered only on API
        // 14 and later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());
        }
        //处理一下升级
        getInstance().checkVersion(false);
        getTestDeviceInfo(context);
    }
    /**
     * Returns a two-element array: device id at index 0 and MAC at index 1. Entries stay null when
     * the context is null or when a lookup throws, because the exception is swallowed. initSdk
     * uses only the logging side effect.
     */
    public static String[] getTestDeviceInfo(Context context){
        String[] deviceInfo=new String[2];
        if(context != null){
            try {
                deviceInfo[0] = DeviceConfig.getDeviceIdForGeneral(context);
                deviceInfo[1] = DeviceConfig.getMac(context);
                LogUtil.trace("deviceInfoID..."+deviceInfo[0]);
                LogUtil.trace("deviceInfoMac..."+deviceInfo[1]);
            } catch (Exception e){
            }
        }
        return deviceInfo;
    }
    private class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }
        @Override
        public void onActivityStarted(Activity activity) {
        }
        /**
         * Three activities, matched by local class name, never become mActivity. Any other
         * activity that is not a BaseActivity fails the cast and is ignored, leaving mActivity
         * unchanged. While an update is pending and unconfirmed, every resume shows the dialog
         * again.
         */
        @Override
        public void onActivityResumed(Activity activity) {
            String name=activity.getLocalClassName();
            if(name.equals("com.jalreza.imagenote.JMMImgNoteActivity") || name.equals("com.jalreza.imagenote.JMMPhotoGridActivity")
                || name.equals("activity.JMMViewActivity")){
                return ;
            }
            try {
                BaseActivity baseActivity = (BaseActivity) activity;
                if (baseActivity == null) {
                    return ;
                }
                MyApplication.getInstance().SetCurrActivity(baseActivity);
                if (MyApplication.this.bCheckedUpdate && !MyApplication.this.bUpdateConfirmed){
                    MyApplication.this.showUpdateDlg(MyApplication.mActivity);
                }
            }
            catch (ClassCastException e) {
                return;
            }

        }
        @Override
        public void onActivityPaused(Activity activity) {
        }
        @Override
        public void onActivityStopped(Activity activity) {
        }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }
        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
    /**
     * instance is assigned first so that later code can reach getInstance. This also creates the
     * location objects that GetState, startLocation and onTerminate use without null checks.
     */
    public void init(){
        instance = this;
        UMConfigure.setLogEnabled(false);
        //初始化umeng
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "JalreZa", UMConfigure.DEVICE_TYPE_PHONE, null);
        //Bugly
        CrashReport.initCrashReport(getApplicationContext());
        //Toast Util
        ToastUtil.init(this);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        UMConfigure.setProcessEvent(true);
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");

        ImageLoaderUtil.initImageLoader(getApplicationContext());//初始化
        //先初始化 百度地图

        locationService = new LocationService(getApplicationContext());
        mLocationClient = new LocationClient(getApplicationContext());
        mVibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        initDB();
        initUmPush();
        UMShareAPI.get(this);
        mDC=MyDataCenter.getInstance();
        MJSdk.getInstance();
        MJSdk.InitEnv(getApplicationContext());
    }
    /**
     * Gson serializes these two fields. errorCode uses 0 for connected, 1 for not found and 2 for
     * disconnected.
     */
    class BluetoothState{
        int errorCode;
        String errorMessage;
    }
    private BluetoothStateListener mBluetoothListener;
    /**
     * While this is true, no state has arrived yet, so the default bluetoothState (code 0, null
     * message) is not replayed. Without it, a new listener would read code 0 as "connected".
     */
    private boolean bFirst=true;
    /**
     * Replaces the single listener and immediately replays the last known state, provided at least
     * one state callback has run. Passing null just stops further updates.
     */
    public void  setBluetoothListener(BluetoothStateListener listener){
        this.mBluetoothListener=listener;
        if (mBluetoothListener!=null){
            if (!bFirst){
                setBluetoothStatus(bluetoothState);
            }
        }
    }
    /**
     * Any previous utility is closed first, so only one device session exists at a time. The new
     * session is bound to the current mActivity, which should already be set. Location starts only
     * if it is not running yet.
     */
    public void  startMeasUtility(int startmodel){
        if (mMeasUtility != null) {
            mMeasUtility.CloseMeasDevice();
            mMeasUtility = null;
        }
        MeasureDevice.getInstance().setActivity(mActivity);
        mMeasUtility = new MeasUtility(getApplicationContext(), mActivity, this.userCallback);
        mMeasUtility.GetDistance();
        if (!bLocationRunning) {
            startLocation(startmodel);
        }

    }
    public  void  closeMeasUtility(){
        if (mMeasUtility!=null){
            mMeasUtility.CloseMeasDevice();
            mMeasUtility=null;
        }
    }
    /**
     * Mirrors haveConnect, which GetState sets on connect and clears on disconnect.
     */
    public  boolean IsBluetoothConnected(){
        return  haveConnect;
    }
    private void initUmPush(){
        // Umeng push is registered only when Utils.isJalreZa() is true; otherwise mPushAgent stays
        // null.
        if (!Utils.isJalreZa()){
            return ;
        }
        mPushAgent = PushAgent.getInstance(this);

        //注册推送服务
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
            }

            @Override
            public void onFailure(String s, String s1) {

            }

        });
    }
    /**
     * Creates the DBOperation singleton before BaseDBOperation.initDB runs. Both happen inside
     * init(), before push and the SDK environment are set up.
     */
    private void initDB(){
        DBOperation.getInstance();
        BaseDBOperation.initDB();
    }
    public interface HeaderImgLoadListener{
        void onSuccess();
        void onFailed();

    }
    public void SetLoadListener(HeaderImgLoadListener listener){
        this.mImgLoadListener=listener;
    }
    /**
     * Only stores the flag for other callers to read through isUpdateing; nothing here acts on it.
     */
    public void SetUpdateing(boolean UpDateFlag){bUpdateing=UpDateFlag;}
    public  boolean isUpdateing(){return  bUpdateing;}

    /**
     * Overwrites the static field, so the last resumed BaseActivity wins. Always returns true.
     */
    public  boolean SetCurrActivity(BaseActivity mActivity){
        MyApplication.mActivity=mActivity;
        return true;
    }
    public  void setUpdateConfirm(boolean flag){
        this.bUpdateConfirmed=flag;
    }
    public boolean hasCheckedVersion(){
        return bCheckedUpdate;
    }
    private JiaVersionUpdateResponse jiaVersionUpdateResponse;
    /**
     * Sends the request asynchronously, hosted by mActivity. Success stores the response and sets
     * bCheckedUpdate; with notify true, the dialog shows at once. Error sets bUpdateConfirmed,
     * which suppresses the dialog for the rest of the process. With no network, no flag changes.
     */
    public void checkVersion(final boolean notify){
        new JiaBaseAsyncHttpTask(mActivity,new JiaVersionUpdateRequest()){

            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg, String body) {
                jiaVersionUpdateResponse=(JiaVersionUpdateResponse)response;
                System.out.printf("version response:%s\n",body);
                bCheckedUpdate=true;
                if (notify){
                    showUpdateDlg(mActivity);
                }

            }

            @Override
            public void onError(String code, String message) {

                System.out.printf("version response :%s\n",code);

                // Marking the update as confirmed after an error stops the resume callback from
                // showing a dialog that has no response behind it.
                bUpdateConfirmed=true;
                if (notify){
                    if (message!=null) ToastUtil.showMessage(message, Toast.LENGTH_LONG);
                    else ToastUtil.showMessage(String.format("网络连接出现错误，错误码："+code), Toast.LENGTH_LONG);
                }

            }

            @Override
            public void onNoNet() {
                System.out.printf("version response: no net.\n");
                if (notify){
                    ToastUtil.showMessage(R.string.network_connection_unavailable, Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onStart() {

            }
        };
    }
    /**
     * Shows the dialog only when a response is stored, an activity is given and the user has not
     * confirmed. Each qualifying call builds a new dialog, and touching outside does not dismiss
     * it. Storing a response alone clears bNewestVer.
     */
    private void showUpdateDlg(BaseActivity mBaseActivity){
        if (jiaVersionUpdateResponse!=null) {
            bNewestVer=false;
            if (mBaseActivity!=null){
                if (!bUpdateConfirmed){
                    //需要升级
                    bStartedUpdate=true;
                    JiaVerUpdateDialog mDlg=new JiaVerUpdateDialog(jiaVersionUpdateResponse);
                    mDlg.createAndShowDialog(mBaseActivity);
                    mDlg.dialog.setCanceledOnTouchOutside(false);

                }
            }
        }
    }
    /**
     * Sends the state as JSON, for example {"errorCode":2,"errorMessage":"连接已断开"} after a
     * disconnect. Without a listener, the state is only kept in bluetoothState.
     */
    private  void setBluetoothStatus(BluetoothState state){
        String data=gson.toJson(state);

        if (mBluetoothListener!=null) {
            mBluetoothListener.setStatus(data);
        }
    }
    /**
     * Needs an open utility from startMeasUtility. After closeMeasUtility, or after a "not found"
     * state, the field is null.
     */
    public void ReadMeasurment()
    {
        mMeasUtility.GetDistance();
    }
    public interface BluetoothStateListener{
        void setStatus(String data);
        void setMeasureVal(int value);
    }
    /**
     * Returns the live shared bean. The location listener overwrites its fields in place on each
     * result, so callers see later updates.
     */
    public JiaLocationBean getLocationBean(){
        return locationBean;
    }

    /**
     * Holds the most recent location fields. Street and direction are logged but not stored in it.
     */
    JiaLocationBean locationBean=new JiaLocationBean();
    private BDLocationListener mLocationListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Results of type server error are dropped whole. Other types, including failures,
            // still overwrite the fields of locationBean.
            if (null != location && location.getLocType() != BDLocation.TypeServerError) {
                StringBuffer sb = new StringBuffer(512);
                sb.append("time : ");
                sb.append(location.getTime());
                sb.append("\nerror code : ");
                sb.append(location.getLocType());
                sb.append("\nlatitude : ");
                sb.append(location.getLatitude());
                locationBean.latitude=location.getLatitude();
                sb.append("\nlontitude : ");
                sb.append(location.getLongitude());
                locationBean.lontitude=location.getLongitude();
                sb.append("\nradius : ");
                sb.append(location.getRadius());
                locationBean.radius=location.getRadius();
                sb.append("\nCountryCode : ");
                sb.append(location.getCountryCode());
                locationBean.countryCode=location.getCountryCode();
                sb.append("\nCountry : ");
                sb.append(location.getCountry());
                locationBean.country=location.getCountry();
                sb.append("\ncitycode : ");
                sb.append(location.getCityCode());
                locationBean.citycode=location.getCityCode();
                sb.append("\ncity : ");
                sb.append(location.getCity());
                locationBean.city=location.getCity();
                sb.append("\nDistrict : ");
                sb.append(location.getDistrict());
                locationBean.district=location.getDistrict();
                sb.append("\nStreet : ");
                sb.append(location.getStreet());
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                locationBean.addr=location.getAddrStr();
                sb.append("\nDescribe: ");
                sb.append(location.getLocationDescribe());
                locationBean.describe=location.getLocationDescribe();
                sb.append("\nDirection(not all devices have value): ");
                sb.append(location.getDirection());
                sb.append("\nPoi: ");

                // POIs are replaced only when the new list is non-empty; otherwise the previous
                // POIs stay in locationBean.
                if (location.getPoiList() != null && !location.getPoiList().isEmpty()) {
                    locationBean.clearPoi();
                    for (int i = 0; i < location.getPoiList().size(); i++) {
                        Poi poi = location.getPoiList()
                                .get(i);
                        sb.append(poi.getName() + ";");
                        locationBean.addPoi(poi.getName());
                    }
                }
                // The location type only chooses the describe text appended to the log buffer; the
                // bean was already filled above.
                int type=location.getLocType();
                if (type == BDLocation.TypeGpsLocation){
                    sb.append("\nspeed : ");
                    sb.append(location.getSpeed());
                    sb.append("\nsatellite : ");
                    sb.append(location.getSatelliteNumber());
                    sb.append("\nheight : ");
                    sb.append(location.getAltitude());
                    sb.append("\ndescribe : ");
                    sb.append("gps定位成功");

                } else if (type == BDLocation.TypeNetWorkLocation){
                    // 运营商信息
                    sb.append("\noperationers : ");
                    sb.append(location.getOperators());
                    sb.append("\ndescribe : ");
                    sb.append("网络定位成功");
                } else if (type == BDLocation.TypeOffLineLocation) {
                    sb.append("\ndescribe : ");
                    sb.append("离线定位成功，离线定位结果也是有效的");
                } else if (type == BDLocation.TypeServerError) {
                    sb.append("\ndescribe : ");
                    sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
                } else if (type == BDLocation.TypeNetWorkException) {
                    sb.append("\ndescribe : ");
                    sb.append("网络不同导致定位失败，请检查网络是否通畅");
                } else if (type == BDLocation.TypeCriteriaException) {
                    sb.append("\ndescribe : ");
                    sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
                }
                Gson gson=new Gson();
                gson.toJson(locationBean);
                // ADDRESSJSON holds the whole bean as JSON, and ADDRESS holds the raw address
                // string. The listener then receives the same shared bean object, not a copy.
                GPValues.ADDRESSJSON=gson.toJson(locationBean);
                GPValues.ADDRESS=location.getAddrStr();
                if(mLocationResultListener!=null){
                    mLocationResultListener.onLocationResult(locationBean);
                }

            }
        }
    };
    /**
     * Uses high-accuracy mode with bd09ll coordinates. A scan span of 3000 ms asks for a new fix
     * every 3 seconds. Describe and POI options are first set to false and later to true; the last
     * call wins, so both are requested.
     */
    private void initLocation(){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        int span=3000;
        option.setScanSpan(span);//设置发起定位请求的间隔
        option.setIsNeedAddress(true);//设置需要地址信息
        option.setLocationNotify(false);
        option.setIsNeedLocationDescribe(false);
        option.setIsNeedLocationPoiList(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        option.setIgnoreKillProcess(false);
        option.setOpenGps(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        locationService.setLocationOption(option);
    }
    private boolean bLocationRunning=false;
    /**
     * Registers the listener and marks location as running, then resets to the default option
     * before initLocation overrides it and the service starts.
     */
    public void startLocation(int startCheckModel){
        locationService.registerListener(mLocationListener);
        bLocationRunning=true;
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        initLocation();
        locationService.start();

    }
    /**
     * Returns early when not running, so repeated calls, such as the one from onTerminate, are
     * harmless. Unregistering before stop keeps later fixes out of locationBean.
     */
    public void StopLocationService(){
        if (!bLocationRunning){
            return;
        }
        bLocationRunning=false;
        locationService.unregisterListener(mLocationListener);
        locationService.stop();
    }
    public boolean getLocationStatus(){
        return bLocationRunning;
    }
    /**
     * Holds one listener at a time; setting null stops location result callbacks.
     */
    public void setLocationResultListener(LocationListener listener){
        this.mLocationResultListener=listener;
    }
    public interface LocationListener{
        public void onLocationResult(JiaLocationBean bean);
    }
}
