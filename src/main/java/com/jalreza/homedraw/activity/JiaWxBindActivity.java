/*
 * Binds a WeChat-authenticated user to a phone number, then logs in with the token that comes
 * back. The user types a phone, requests an SMS code and confirms. When the checkbox is ticked,
 * only the phone and code are sent. Otherwise a password is required and a dialog collects an
 * invite code before the bind request goes out. The bind's response data becomes the token, which
 * is stored and used to fetch the profile; that profile is saved and handed to MJSdk as a login
 * request, then the device id is saved and the home screen opens. Each network step is started
 * from the previous task's onNormal callback, so the steps always run in this order.
 */
package com.jalreza.homedraw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalreza.lib.MJSdk;
import cn.valririo.bean.MJSdkReqBean;
import cn.valririo.bean.UserInfoBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.dialog.JiaBdcodeFileDialog;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaDeviceSaveRequest;
import cn.valririo.request.JiaGetUserInfoRequest;
import cn.valririo.request.JiaResetPwdGetSms;
import cn.valririo.request.JiaWeiXinBindRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.IntentUtil;
import cn.valririo.util.EmptyUtils;
import cn.jpush.android.api.JPushInterface;

import com.jalreza.homedraw.R;
import com.jalreza.utils.StringUtils;
import com.jalreza.utils.ToastUtil;

public class JiaWxBindActivity extends BaseTitleActivity implements View.OnClickListener{
    private ActivityViewHolder viewHolder=new ActivityViewHolder();
    /**
     * Read from AccountManager once, when the activity object is built. toBingMobile reads its
     * openId, name and image, and writes the phone back into this same object.
     */
    private UserInfoBean user = AccountManager.getInstance().getUser();
    /**
     * inviteCode is set only by the invite-code dialog callback. token holds the bind response
     * data and is reused by getUserInfo for the profile request and the SDK login.
     */
    private String inviteCode,token;
    private class ActivityViewHolder extends TitleViewHolder{
        EditText edt_tel,edt_code,edt_paddword;
        TextView tv_getcode,tv_confirm;
        CheckBox rb_account;
        LinearLayout ly_password;
    }

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_nav_left.setVisibility(View.VISIBLE);
        viewHolder.mjsdk_head_title.setText("账号验证");
        viewHolder.mjsdk_nav_right.setVisibility(View.INVISIBLE);
    }


    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        viewHolder.tv_getcode.setOnClickListener(this);
        viewHolder.tv_confirm.setOnClickListener(this);
        viewHolder.rb_account.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Ticking hides the password row and unticking shows it again; INVISIBLE keeps the
                // row's space in the layout, so the form does not shift.
                viewHolder.ly_password.setVisibility(b?View.INVISIBLE:View.VISIBLE);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_getcode:
                if(EmptyUtils.isEmpty(viewHolder.edt_tel)){
                    ToastUtil.showMessage("请填写手机号码");
                }else{
                    getSmsCode();
                }
                break;
            case R.id.tv_confirm:
                // hasError shows its own toast, so returning here needs no further message.
                if(hasError())
                    return;
                // In checked mode the phone is bound with the SMS code alone, and no password or
                // invite code is asked for.
                if(viewHolder.rb_account.isChecked()){
                    toBingMobile();
                }else{
                    if(EmptyUtils.isEmpty(viewHolder.edt_paddword)){
                        ToastUtil.showMessage("请填写密码");
                    }else{
                        //验证邀请码
                        JiaBdcodeFileDialog registDialog = new JiaBdcodeFileDialog(
                                new CallBack<String>(){
                                    @Override
                                    public void execute(String t) {
                                        super.execute(t);
                                        inviteCode=t;
                                        toBingMobile();
                                    }

                                });
                        registDialog.createAndShowDialog(activity);
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Only the success path is overridden, so any other outcome gets whatever the base task does.
     */
    private void getSmsCode() {
        JiaResetPwdGetSms request = new JiaResetPwdGetSms();
        request.setPhone(StringUtils.getString(viewHolder.edt_tel));
        new JiaBaseAsyncHttpTask(activity, request) {

            @Override
            public void onNormal(JiaBaseResponse response, String msg, String data) {
                ToastUtil.showMessage("验证码发送成功,请注意查收");
            }

        };

    }


    private void toBingMobile() {
        JiaWeiXinBindRequest request = new JiaWeiXinBindRequest();
        request.setOpenId(user.getOpenId());
        request.setName(user.getName());
        request.setImg(user.getImg());
        request.setPhone(StringUtils.getString(viewHolder.edt_tel));
        // Password and invite code are attached only in unchecked mode; in checked mode they are
        // left unset on the request.
        if(!viewHolder.rb_account.isChecked()){
            request.setPassword(StringUtils.getString(viewHolder.edt_paddword));
            request.setInviteCode(inviteCode);
        }
        request.setSmsCode(StringUtils.getString(viewHolder.edt_code));
        // The phone is copied into the cached user as both phone and userid before the request is
        // sent, so the cached object changes even if the bind later fails.
        user.setPhone(request.getPhone());
        user.setUserid(request.getPhone());

        new JiaBaseAsyncHttpTask(activity, request) {
            // No super call here, so the base class start behaviour does not run for this request.
            @Override
            public void onStart() {

            }
            @Override
            public void onNormal(JiaBaseResponse response, String msg, String data) {
                token = data;
                AccountManager.getInstance().setToken(token);
                //获取个人信息，登录后上传deviceId
                getUserInfo();
            }
        };


    }

    /**
     * 获取个人信息接口
     */
    private void getUserInfo() {
        JiaGetUserInfoRequest request = new JiaGetUserInfoRequest();
        request.setToken(token);
        new JiaBaseAsyncHttpTask(activity, request) {
            @Override
            public void onStart() {

            }
            @Override
            public void onNormal(JiaBaseResponse response, String msg, String data) {
                if(response!=null){
                    // The cast assumes the response object for this request is a UserInfoBean.
                    UserInfoBean bean = (UserInfoBean) response;
                    //更新个人信息
                    AccountManager.getInstance().save(bean);
                    MJSdkReqBean.SdkWXLogin req = new MJSdkReqBean.SdkWXLogin();
                    //bean里面获取自己需要的数据
                    req.phone=bean.getPhone();
                    req.token=token;
                    // The SDK login runs only when both phone and token are non-empty. Otherwise
                    // the user sees an error and stays on this screen, with the profile already
                    // saved by the line above.
                    if(req.phone==null||req.phone.isEmpty()||req.token==null||req.token.isEmpty()){
                        ToastUtil.showMessage("账号数据异常！");
                        return;
                    }
                    // The device save request is asynchronous, so moving to the home screen does
                    // not wait for it.
                    MJSdk.getInstance().Execute(req.getString());
                    registDeviceId();
                    IntentUtil.getInstance().toJiaHomeActivity(activity);
                }
            }

            @Override
            public void onFinish() {

            }
        };

    }

    /**
     * Checks the phone first, then the code, and stops at the first empty field. The password is
     * checked in onClick instead, since only unchecked mode needs it.
     */
    private boolean hasError(){

        if(EmptyUtils.isEmpty(viewHolder.edt_tel)) {
            ToastUtil.showMessage("请填写手机号码");
            return true;
        }

        if(EmptyUtils.isEmpty(viewHolder.edt_code)) {
            ToastUtil.showMessage("请填写验证码");
            return true;
        }

        return false;
    }

    private void registDeviceId()
    {
        String registerID = AccountManager.getInstance().getRegistrationID();
        //获取手机设备唯一id
        if(registerID.isEmpty()){
            String uuIdCode = JPushInterface.getRegistrationID(getApplicationContext());
            if(!uuIdCode.isEmpty()){
                //登录成功后保存手机识别码
                AccountManager.getInstance().setRegistrationID(uuIdCode);
            }
        }
        JiaDeviceSaveRequest request = new JiaDeviceSaveRequest();
        new JiaBaseAsyncHttpTask(activity, request) {

            @Override
            public void onNormal(JiaBaseResponse response, String msg, String data) {

            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                // The toast is shown before the base error handling runs.
                ToastUtil.showMessage("注册设备ID失败");
                super.onError(errorCode, errorMsg);
            }
        };
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.swj_bing_activity;
    }
}
