/*
 * Registers a new account with a phone number, an SMS verification code and a password. The SMS
 * button first checks that a phone number was entered, then requests a code; on success it starts
 * a 60-second countdown that keeps the button disabled. The submit button runs the field checks in
 * hasRegisterError before it sends the registration request. On success the activity returns
 * RESULT_OK with the entered phone under GPValues.JIA_PHONE and finishes. Tapping the underlined
 * agreement opens the agreement screen, and the back image closes this screen.
 */
package com.jalreza.homedraw.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaRegRequest;
import cn.valririo.request.JiaSendSmsRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.IntentUtil;
import cn.valririo.util.EmptyUtils;
import cn.valririo.util.GPValues;

import com.jalreza.homedraw.R;
import com.jalreza.utils.StringUtils;
import com.jalreza.utils.ToastUtil;

public class JiaRegisterActivity extends BaseTitleActivity implements View.OnClickListener {
    private ActivityViewHolder viewHolder = new ActivityViewHolder();

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        viewHolder.mj_agreement_txt.setText("《示例应用用户协议&隐私政策》");
        // Clicks are registered on the enclosing mj_agreement layout, not on this underlined text
        // view.
        viewHolder.mj_agreement_txt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        viewHolder.img_left.setOnClickListener(this);
        viewHolder.btn_get_sms_code.setOnClickListener(this);
        viewHolder.btn_submit.setOnClickListener(this);
        viewHolder.mj_agreement.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.img_left:
                finish();
                break;
            case R.id.btn_get_sms_code:
                // Only emptiness is checked here; any other problem with the number comes back
                // from the server and is shown by onError.
                if (TextUtils.isEmpty(StringUtils.getString(viewHolder.et_phone))) {
                    ToastUtil.showMessage("请填写手机号");
                } else {
                    getCode();
                }
                break;
            case R.id.btn_submit:
                // Returning here has the same effect as break: nothing after the switch runs.
                if (hasRegisterError()) {
                    return;
                }
                toRegister();
                break;
            case R.id.mj_agreement:
                IntentUtil.getInstance().toJiaJMMAgreementTxtActivity(activity);
                break;
        }
    }

    private void getCode() {
        JiaSendSmsRequest request = new JiaSendSmsRequest();
        request.setPhone(StringUtils.getString(viewHolder.et_phone));
        // Nothing else is called on the task after it is constructed. Its overrides report
        // success, a server error, a failed request and a missing network.
        new JiaBaseAsyncHttpTask(activity, request) {

            @Override
            public void onNormal(JiaBaseResponse jiaBaseResponse, String errorMsg, String data) {
                ToastUtil.showMessage("验证码发送成功,请注意查收");
                // 60 * 1000 ms with 1000 ms ticks gives roughly sixty ticks, after which onFinish
                // re-enables the button.
                myCountDownTimer = new MyCountDownTimer(60 * 1000, 1000);
                myCountDownTimer.start();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                // The server's message is shown when present; otherwise a generic text with the
                // error code formatted in is shown.
                if ((errorMsg != null) && !errorMsg.isEmpty()) {
                    ToastUtil.showMessage(errorMsg);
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
     * Holds the most recently started timer; a new one is assigned on every successful code
     * request.
     */
    private MyCountDownTimer myCountDownTimer;

    // disables the SMS button and shows the remaining seconds until it can be used again
    class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Every tick disables the button again. The seconds shown use integer division: for
            // example, 42300 ms left gives 42300 / 1000 = 42, so the button reads 已发送(42).
            viewHolder.btn_get_sms_code.setClickable(false);
            viewHolder.btn_get_sms_code.setText("已发送(" + millisUntilFinished / 1000 + ")");
            viewHolder.btn_get_sms_code.setBackgroundResource(R.drawable.custom_button_gray);
        }

        @Override
        public void onFinish() {
            // Restores the text, clickability and normal background that onTick changed.
            viewHolder.btn_get_sms_code.setText("获取验证码");
            viewHolder.btn_get_sms_code.setClickable(true);
            viewHolder.btn_get_sms_code.setBackgroundResource(R.drawable.custom_button);
        }
    }

    /**
     * The checks run in order and report only the first missing field; true means the caller must
     * not send the request. The phone and password checks pass the EditText itself to
     * EmptyUtils.isEmpty, while the code check passes its text.
     */
    private boolean hasRegisterError() {
        if (EmptyUtils.isEmpty(viewHolder.et_phone)) {
            ToastUtil.showMessage("请输入手机号");
            return true;
        }
        if (EmptyUtils.isEmpty(StringUtils.getString(viewHolder.et_code))) {
            ToastUtil.showMessage("请填写验证码");
            return true;
        }
        if (EmptyUtils.isEmpty(viewHolder.et_password)) {
            ToastUtil.showMessage("请设置密码");
            return true;
        }
        return false;
    }

    private void toRegister() {
        JiaRegRequest request = new JiaRegRequest();
        request.body.phone = StringUtils.getString(viewHolder.et_phone);
        request.body.smsCode = StringUtils.getString(viewHolder.et_code);
        request.body.password = StringUtils.getString(viewHolder.et_password);
        new JiaBaseAsyncHttpTask(activity, request) {

            @Override
            public void onNormal(JiaBaseResponse jiaBaseResponse, String errorMsg, String data) {
                ToastUtil.showMessage("注册成功！");

                Intent intent = new Intent();
                // The phone is read from the field again when the response arrives, so it is the
                // field's content at that moment.
                intent.putExtra(GPValues.JIA_PHONE, viewHolder.et_phone.getText().toString());

                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                if ((errorMsg != null) && !errorMsg.isEmpty()) {
                    ToastUtil.showMessage(errorMsg);
                } else {
                    ToastUtil.showMessage(String.format("注册失败，错误码：%s", errorCode));
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.showMessage("注册失败，请稍后重试");
            }

            @Override
            public void onNoNet() {
                ToastUtil.showMessage("没有网络有效的网络");
            }

        };
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_register_activity;
    }

    class ActivityViewHolder extends TitleViewHolder {
        EditText et_phone, et_password, et_code;
        Button btn_submit, btn_get_sms_code;
        ImageView img_left;

        LinearLayout mj_agreement;
        TextView mj_agreement_txt;
    }
}
