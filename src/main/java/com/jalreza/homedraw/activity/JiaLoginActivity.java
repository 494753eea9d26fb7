/*
 * Runs the login screen, which supports phone-and-password login through MJSdk and WeChat login
 * through the Umeng share API. Phone login validates the input in hasLoginError. It then calls
 * MJSdk synchronously on a worker thread, parses the JSON result, stores the token and user in
 * AccountManager, and posts LOGIN_WHAT or FAIL_WHAT to MyHandler, which finishes the work on the
 * thread that created it. WeChat login chains several callbacks: WxLogin authorizes, getWXinfo
 * fetches the profile into umAuthListener, toAutoWx exchanges the openId for a token, and
 * getUserInfo logs into MJSdk and navigates. The fields token, openId, name, img and user carry
 * state between these callbacks. onActivityResult must forward results to UMShareAPI for the
 * WeChat callbacks to arrive.
 */
package com.jalreza.homedraw.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalreza.lib.MJSdk;
import cn.valririo.bean.MJSdkReqBean;
import cn.valririo.bean.UserInfoBean;
import cn.valririo.common.UmengPushUtil;
import cn.valririo.common.Utils;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaDeviceSaveRequest;
import cn.valririo.request.JiaGetUserInfoRequest;
import cn.valririo.request.JiaWeiXinAuthRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseBack2ExitActivity;
import cn.valririo.toolkit.IntentUtil;
import cn.valririo.util.EmptyUtils;
import cn.valririo.util.GPValues;
import cn.jpush.android.api.JPushInterface;

import com.jalreza.homedraw.R;
import com.jalreza.utils.StringUtils;
import com.jalreza.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class JiaLoginActivity extends BaseBack2ExitActivity implements
        View.OnClickListener {
    /**
     * Holds the login screen's views; initViewHolder returns it so the base activity works with
     * this same instance.
     */
    class ActivityViewHolder extends TitleViewHolder {
        EditText et_phone;
        EditText et_password;
        Button btn_login;
        TextView txt_forget_password;
        TextView txt_register;
        TextView txt_wx_login;
        ImageView ic_show_hide_psw;
        LinearLayout mj_agreement;
        TextView mj_agreement_txt;
    }

    private final String sDemoUser = "17000000000";
    private final String sDemoPwd = "123456";
    private boolean bWaitDemoData = false;
    /**
     * True while the password field masks its text; it starts masked, and each tap on the eye icon
     * flips it.
     */
    private boolean isHidePassword = true;
    /**
     * Request code for the register screen; onActivityResult does not compare it, so any RESULT_OK
     * result with data fills the phone field.
     */
    private final int REQUEST_REGISTER_CODE = 1;

    /**
     * Message codes the login worker thread sends to MyHandler; FAIL_WHAT carries its toast text
     * under the bundle key "message".
     */
    private final int FAIL_WHAT = 21;
    private final int LOGIN_WHAT = 120;

    private ActivityViewHolder viewHolder = new ActivityViewHolder();

    /**
     * Created in initViewDisplayHead; it must exist before toLogtin's thread posts to it.
     */
    private MyHandler mHandler;

    /**
     * Shared by both login paths: phone login sets the mobile and user id, and toAutoWx sets the
     * WeChat name, image and openId before saving it.
     */
    private UserInfoBean user = new UserInfoBean();
    private AccountManager accountManager = AccountManager.getInstance();
    /**
     * Set from the WeChat auth response body in toAutoWx, then sent by getUserInfo and passed to
     * MJSdk.
     */
    private String token;
    private UMShareAPI mShareAPI;
    /**
     * openId, name and img are filled by umAuthListener from the profile map; a key the map lacks
     * leaves the previous value, which is initially null.
     */
    private String openId;
    private String name;
    private String img;

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void isToken() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_login_activity;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        // A Handler built without a Looper binds to the current thread's Looper, so messages from
        // the login thread are handled here, on the creating thread.
        mHandler = new MyHandler();
    }

    @Override
    protected void initDataBeforeView(Bundle savedInstanceState) {
        super.initDataBeforeView(savedInstanceState);
        // Kept for both WeChat steps: doOauthVerify in WxLogin and getPlatformInfo in getWXinfo.
        mShareAPI = UMShareAPI.get(this);
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        viewHolder.mj_agreement_txt.setText("《示例应用用户协议&隐私政策》");
        // setFlags replaces the whole flag set, so the agreement text is drawn with the underline
        // flag alone.
        viewHolder.mj_agreement_txt.getPaint().setFlags(
                Paint.UNDERLINE_TEXT_FLAG);

        viewHolder.txt_register.setOnClickListener(this);

        viewHolder.btn_login.setOnClickListener(this);
        viewHolder.txt_forget_password.setOnClickListener(this);
        viewHolder.txt_wx_login.setOnClickListener(this);
        viewHolder.ic_show_hide_psw.setOnClickListener(this);
        viewHolder.mj_agreement.setOnClickListener(this);
        viewHolder.et_password
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // The keyboard's Done key starts the same login as the button; returning
                        // false leaves the event unconsumed, so default handling still runs.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            toLogtin();
                        }
                        return false;
                    }
                });
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_forget_password:// 忘记密码
                IntentUtil.getInstance().toJiaForgetPasswordActivity(activity);
                break;
            case R.id.btn_login:// 登录
                toLogtin();
                break;
            case R.id.txt_register:// 注册
                // The registered phone comes back through onActivityResult under
                // GPValues.JIA_PHONE.
                startActivityForResult(new Intent(activity,
                        JiaRegisterActivity.class), REQUEST_REGISTER_CODE);
                break;
            case R.id.txt_wx_login:// 微信登录
                if (!Utils.isNetWorkAvailable(activity)) {
                    ToastUtil
                            .showMessage(R.string.network_connection_unavailable);
                }
                WxLogin();
                break;

            case R.id.ic_show_hide_psw:
                // HideReturnsTransformationMethod shows the plain text and
                // PasswordTransformationMethod masks it again; the icon changes along with the
                // transformation.
                if (isHidePassword) {
                    viewHolder.et_password
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                    viewHolder.ic_show_hide_psw
                            .setImageResource(R.drawable.ic_login_password_hide);
                    isHidePassword = false;
                } else {
                    viewHolder.et_password
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                    viewHolder.ic_show_hide_psw
                            .setImageResource(R.drawable.ic_login_password_show);
                    isHidePassword = true;
                }
                break;

            case R.id.mj_agreement:
                IntentUtil.getInstance().toJiaJMMAgreementTxtActivity(activity);
                break;
            default:
                break;
        }
    }

    /**
     * Receives the WeChat profile from getPlatformInfo; keys are matched case-insensitively, so
     * "openid" and "OpenID" both count. toAutoWx runs whenever the map is non-null, even if it
     * held no openid.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            if (data != null) {
                for (String key : data.keySet()) {
                    Log.e("TestFile", "xxxxxx key = " + key);
                    if (key.equalsIgnoreCase("openid")) {
                        openId = data.get(key);
                        // Records the sign-in in Umeng analytics with "wx" as the provider and the
                        // openId as the user id.
                        MobclickAgent.onProfileSignIn("wx", openId);
                    }
                    if (key.equalsIgnoreCase("name")) {
                        name = data.get(key);
                    }
                    if (key.equalsIgnoreCase("profile_image_url")) {
                        img = data.get(key);
                    }
                }
                toAutoWx();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {

            Toast.makeText(getApplicationContext(), "get fail" + t.getMessage(), Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), "get cancel", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * First of the two WeChat steps: it only requests OAuth authorization. A non-null result map
     * leads to getWXinfo, which fetches the profile; a null map ends the flow silently.
     */
    private void WxLogin() {
        mShareAPI.doOauthVerify(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                Log.e("TestFile", "xxxxxx key =onComplete ");
                if (data == null) {
                    Log.e("TestFile", "xxxxxx key onComplete = ");
                } else {
                    for (String key : data.keySet()) {
                        Log.e("TestFile", "xxxxxx key onComplete = " + key);
                    }
                    getWXinfo();
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                Log.e("TestFile", "xxxxxx key =onError ");
                Toast.makeText(getApplicationContext(), "微信登录失败", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                Log.e("TestFile", "xxxxxx key = onCancel");
                Toast.makeText(getApplicationContext(), "Authorize onCancel", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Saves the WeChat profile locally before the server call, then sends the openId. On an error
     * code, the user is sent to the bind-phone screen. On success the body is stored as the token
     * and user info is fetched.
     */
    protected void toAutoWx() {
        user.setName(name);
        user.setImg(img);
        user.setOpenId(openId);
        accountManager.save(user);
        JiaWeiXinAuthRequest request = new JiaWeiXinAuthRequest();
        request.setOpenId(openId);
        new JiaBaseAsyncHttpTask(activity, request) {

            @Override
            public void onError(String code, String message) {
                ToastUtil.showMessage("err:" + code, Toast.LENGTH_LONG);
                //跳转到绑定手机
                IntentUtil.getInstance().toJiaWxBindActivity(activity);
                super.onError(code, message);
            }

            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg,
                                 String body) {
                super.onNormal(response, errorMsg, body);
                // The server returns the token as the body, not in the response object.
                token = body;
                // 备份token
                accountManager.setToken(token);
                getUserInfo();
            }
        };
    }
    /**
     * Fetches the full user with the WeChat token, saves it, and logs into MJSdk with its phone
     * and the token. It then opens the profile screen if data is missing, the launch window if one
     * is configured, and finally the home screen.
     */
    private void getUserInfo() {
        JiaGetUserInfoRequest request = new JiaGetUserInfoRequest();
        request.body.token = token;
        new JiaBaseAsyncHttpTask(activity, request) {

            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg,
                                 String body) {
                if (response != null) {

                    // This local user is the server's response and shadows the activity's user
                    // field.
                    UserInfoBean user = (UserInfoBean) response;
                    AccountManager.getInstance().save(user);
                    MJSdkReqBean.SdkWXLogin sdkWXLogin = new MJSdkReqBean.SdkWXLogin();
                    sdkWXLogin.phone = user.getPhone();
                    sdkWXLogin.token = token;
                    // An empty or missing phone or token stops the flow here: no MJSdk login takes
                    // place and no screen opens.
                    if (sdkWXLogin.phone == null || sdkWXLogin.phone.isEmpty() || sdkWXLogin.token == null || sdkWXLogin.token.isEmpty())
                    {
                        ToastUtil.showMessage("账号数据异常！");
                        return;
                    }
                    MJSdk.getInstance().Execute(sdkWXLogin.getString());
                    // Opens the profile editing screen, with the flag true, when AccountManager
                    // reports empty fields in the saved user.
                    if (AccountManager.getInstance().userHaveEmptyMsg()) {
                        IntentUtil.getInstance().toJiaMyMsgActivity(activity,
                                true);
                    }
                    //闪屏广告
                    UserInfoBean.LaunchWindow window = user.getLaunchWindow();
                    // The launch window opens only for a non-empty URL; its closability and active
                    // time come from the same server object.
                    if (window != null && !EmptyUtils.isEmpty(window.getUrl())) {
                        IntentUtil.getInstance().toJiaLaunchWindowActivity(activity, window.getUrl(), window.isCanClose(), window.getActiveTime());
                    }
                    IntentUtil.getInstance().toJiaHomeActivity(activity);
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
    protected void getWXinfo() {
        mShareAPI.getPlatformInfo(JiaLoginActivity.this, SHARE_MEDIA.WEIXIN, umAuthListener);
    }
    /**
     * Handles the results the login worker thread posts, on the thread that created mHandler, so
     * dialog, toast and navigation work stay off the worker thread.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // On success it hides the progress dialog, sends the device ID, opens home, and
                // finishes this screen.
                case LOGIN_WHAT:
                    hideProgressDialog();
                    registDeviceId();
                    IntentUtil.getInstance().toJiaHomeActivity(activity);

                    finish();

                    break;
                case FAIL_WHAT:
                    hideProgressDialog();
                    String message = msg.getData().getString("message");
                    ToastUtil.showMessage(message);
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * Validates on the calling thread, then runs MJSdk.Execute on a new thread, because the result
     * is returned synchronously as a JSON string. Success needs errorCode 0 together with a
     * "result" object that holds "token".
     */
    private void toLogtin() {
        if (hasLoginError()) {
            return;
        }
        showProgressDialog();
        new Thread() {
            @Override
            public void run() {
                super.run();
                MJSdkReqBean.SdkLoginReq loginReq = new MJSdkReqBean.SdkLoginReq();

                loginReq.phone = StringUtils.getString(viewHolder.et_phone);
                loginReq.password = StringUtils
                        .getString(viewHolder.et_password);
                String strLoginResult = MJSdk.getInstance().Execute(
                        loginReq.getString());
                try {
                    JSONObject jsonObject = new JSONObject(strLoginResult);
                    // optInt returns 0 when "errorCode" is absent, so a reply without it but with
                    // a result object counts as success.
                    int errorCode = jsonObject.optInt("errorCode");
                    JSONObject jsonObject_Result = jsonObject
                            .optJSONObject("result");
                    if (errorCode == 0 && jsonObject_Result != null) {
                        MobclickAgent.onProfileSignIn(loginReq.phone);
                        // getString throws JSONException when "token" is missing, which lands in
                        // the catch and shows the generic failure message.
                        String token = jsonObject_Result.getString("token");
                        user.setMobile(loginReq.phone);
                        // The phone number serves as both the mobile number and the user id of the
                        // saved user.
                        user.setUserid(loginReq.phone);
                        accountManager.setToken(token);
                        accountManager.save(user);
                        // 向友盟推送注册别名，推送时以别名推送
                        UmengPushUtil.getInstance().AddAlias(user.getMobile());
                        mHandler.sendEmptyMessage(LOGIN_WHAT);
                    } else {
                        // Example: errorCode 3 with errorMessage "x" gives the toast "登录失败，请重试，x";
                        // an empty errorMessage gives only "登录失败，请重试".
                        String message = jsonObject.optString("errorMessage");
                        Message mess = mHandler.obtainMessage();
                        mess.what = FAIL_WHAT;
                        Bundle b = new Bundle();
                        b.putString("message", "登录失败，请重试"
                                + (TextUtils.isEmpty(message) ? "" : "，" + message));
                        mess.setData(b);
                        mHandler.sendMessage(mess);
                    }

                } catch (JSONException e) {
                    // Reached when the reply is not valid JSON or lacks the token; the user sees
                    // the plain failure text.
                    e.printStackTrace();
                    Message mess = mHandler.obtainMessage();
                    mess.what = FAIL_WHAT;
                    Bundle b = new Bundle();
                    b.putString("message", "登录失败，请重试");
                    mess.setData(b);
                    mHandler.sendMessage(mess);
                }

            }
        }.start();
    }

    /**
     * 登录输入校验
     *
     * @return 有错误时返回 true
     **/
    private boolean hasLoginError() {
        // Checks run in order (phone, password, network), and the first that fails shows its toast
        // and blocks login.
        if (EmptyUtils.isEmpty(viewHolder.et_phone)) {
            ToastUtil.showMessage("请输入手机号");
            return true;
        }
        if (EmptyUtils.isEmpty(viewHolder.et_password)) {
            ToastUtil.showMessage("请输入密码");
            return true;
        }


        if (!Utils.isNetWorkAvailable(activity)) {
            ToastUtil.showMessage(R.string.network_connection_unavailable);
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The phone number is filled in only when the result is RESULT_OK and carries data.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                viewHolder.et_phone.setText(data
                        .getStringExtra(GPValues.JIA_PHONE));
            }
        }
        // Forwarded for every result, so Umeng can finish the WeChat authorization and call the
        // listeners.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Caches the JPush registration ID in AccountManager only if none is stored yet and JPush
     * returns a non-empty one. It then sends JiaDeviceSaveRequest in every case, ignores the
     * success reply, and shows a toast on error.
     */
    private void registDeviceId() {
        if (AccountManager.getInstance().getRegistrationID().isEmpty()) {
            String regID = JPushInterface.getRegistrationID(getApplicationContext());
            if (!regID.isEmpty()) {
                AccountManager.getInstance().setRegistrationID(regID);
            }
        }
        new JiaBaseAsyncHttpTask(activity, new JiaDeviceSaveRequest()) {
            @Override
            public void onError(String code, String message) {
                ToastUtil.showMessage("注册设备ID失败");
                super.onError(code, message);
            }

            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg,
                                 String body) {
            }

        };

    }
}
