/*
 * Drives a password-reset screen: the user enters a phone number, requests an SMS code, then
 * submits the code with a new password. onClick routes each tap to the password-visibility toggle,
 * to hasError and then resetPassword, or to getSmsCode after a phone check. A successful SMS
 * request starts MyCountDownTimer, which keeps the get-code button unclickable and shows the
 * remaining seconds until it ends. All views are reached through the shared viewHolder, which
 * initViewHolder hands to the base activity.
 */
package com.jalreza.homedraw.activity;

import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.RequiresApi;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaResetPasswordRequest;
import cn.valririo.request.JiaResetPwdGetSms;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.util.EmptyUtils;

import com.jalreza.homedraw.R;
import com.jalreza.utils.StringUtils;
import com.jalreza.utils.ToastUtil;

// resetPassword    重置密码
public class JiaForgetPasswordActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * Returned from initViewHolder; every handler in this class reads and writes the screen's
     * views through this one instance.
     */
    private ActivityViewHolder viewHolder = new ActivityViewHolder();

    //倒计时
    private JiaForgetPasswordActivity.MyCountDownTimer myCountDownTimer;

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_nav_left.setVisibility(View.VISIBLE);
        viewHolder.mjsdk_head_title.setText("重置密码");
        viewHolder.mjsdk_nav_right.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);

        viewHolder.tv_getcode.setOnClickListener(this);
        viewHolder.tv_confirm.setOnClickListener(this);
        viewHolder.edt_resetpasswd_show.setOnClickListener(this);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edt_resetpasswd_show:
                int tintActive = getResources().getColor(R.color.home_bottom_text_active_color);
                int tintDeactive = getResources().getColor(R.color.home_bottom_text_deactive_color);
                // An input type equal to plain TYPE_CLASS_TEXT means the password is currently
                // shown, so this case masks it with the password variation and tints the eye icon
                // active; any other type unmasks it and tints the icon inactive.
                if (viewHolder.edt_paddword.getInputType() == InputType.TYPE_CLASS_TEXT) {
                    viewHolder.edt_paddword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    viewHolder.edt_resetpasswd_show.setImageTintList(ColorStateList.valueOf(tintActive));
                } else {
                    viewHolder.edt_paddword.setInputType(InputType.TYPE_CLASS_TEXT);
                    viewHolder.edt_resetpasswd_show.setImageTintList(ColorStateList.valueOf(tintDeactive));
                }
                break;
            case R.id.tv_confirm:
                // hasError shows its own toast for the first empty field, so returning here sends
                // no request.
                if (hasError()) {
                    return;
                }
                resetPassword();
                break;
            case R.id.tv_getcode:
                // Only the phone is needed to request a code; the code and password fields are
                // checked later by hasError.
                if (!EmptyUtils.isEmpty(viewHolder.edt_tel)) {
                    getSmsCode();
                } else {
                    ToastUtil.showMessage("请填写手机号码");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 重置密码
     */
    private void resetPassword() {
        // Field values are copied from the views at tap time, after hasError has ensured none of
        // the three is empty.
        JiaResetPasswordRequest mRequest = new JiaResetPasswordRequest();
        mRequest.setPhone(StringUtils.getString(viewHolder.edt_tel));
        mRequest.setPassword(StringUtils.getString(viewHolder.edt_paddword));
        mRequest.setSmsCode(StringUtils.getString(viewHolder.edt_code));

        new JiaBaseAsyncHttpTask(activity, mRequest) {
            @Override
            public void onNormal(JiaBaseResponse mResponse, String errorMsg, String body) {
                // Only the success path is overridden here; on success the screen closes and
                // returns to whichever activity opened it.
                ToastUtil.showMessage("密码修改成功");
                JiaForgetPasswordActivity.this.finish();
            }
        };
    }


    /**
     * 获取短信验证码
     */
    private void getSmsCode() {
        JiaResetPwdGetSms jiaResetPwdGetSms = new JiaResetPwdGetSms();
        jiaResetPwdGetSms.setPhone(StringUtils.getString(viewHolder.edt_tel));

        new JiaBaseAsyncHttpTask(activity, jiaResetPwdGetSms) {
            @Override
            public void onNormal(JiaBaseResponse mResponse, String errorMsg, String body) {
                ToastUtil.showMessage("验证码发送成功,请注意查收");
                // 60000 ms with a 1000 ms interval gives about one tick per second for a minute,
                // each tick showing the remaining whole seconds.
                myCountDownTimer = new MyCountDownTimer(60000L, 1000L);
                myCountDownTimer.start();
            }

            @Override
            public void onError(String errorCode, String error) {
                // Prefers the server's message; an empty one falls back to showing the error code
                // inside the generic failure text.
                if (!error.isEmpty()) {
                    ToastUtil.showMessage(error);
                } else {
                    ToastUtil.showMessage(String.format("验证码获取失败，错误码：%s", errorCode));
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.showMessage("验证码获取失败，请稍后重试");
            }

            @Override
            public void onNoNet() {
                ToastUtil.showMessage("网络连接失败。");
            }
        };
    }

    /**
     * 校验用户输入的账号密码等
     */
    private boolean hasError() {
        // Fields are checked in screen order (phone, code, new password), and only the first empty
        // one is reported.
        if (EmptyUtils.isEmpty(viewHolder.edt_tel)) {
            ToastUtil.showMessage("请填写手机号码");
            return true;
        } else if (EmptyUtils.isEmpty(viewHolder.edt_code)) {
            ToastUtil.showMessage("请填写验证码");
            return true;
        } else if (EmptyUtils.isEmpty(viewHolder.edt_paddword)) {
            ToastUtil.showMessage("请填写新密码");
            return true;
        }
        return false;
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.jia_forgetpassword_activity;
    }

    /**
     * Field names match the view ids handled in onClick; TitleViewHolder supplies the title bar
     * views set up in initViewDisplayHead.
     */
    class ActivityViewHolder extends TitleViewHolder {
        EditText edt_tel;
        ImageView edt_resetpasswd_show;
        EditText edt_code;
        TextView tv_getcode;
        EditText edt_paddword;
        TextView tv_confirm;
    }


    /**
     * 获取验证码倒计时
     */
    class MyCountDownTimer extends CountDownTimer{
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            // Disabling clicks on each tick blocks a second code request while the countdown runs;
            // integer division turns, for example, 59400 ms left into 59.
            viewHolder.tv_getcode.setClickable(false);
            viewHolder.tv_getcode.setText("已发送(" + l / 1000 + ")");
            viewHolder.tv_getcode.setBackgroundResource(R.drawable.custom_button_gray);
        }

        @Override
        public void onFinish() {
            // Restores the text, clickability and normal background so that another code can be
            // requested.
            viewHolder.tv_getcode.setText("获取验证码");
            viewHolder.tv_getcode.setClickable(true);
            viewHolder.tv_getcode.setBackgroundResource(R.drawable.custom_button);
        }
    }
}
