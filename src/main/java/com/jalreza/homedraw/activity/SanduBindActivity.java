/*
 * Verifies a phone number by SMS code and binds it to the designer id received from the caller,
 * returning RESULT_OK once the server answers with a token. The intent supplies a SanDuBean, the
 * designer id and a second string, and the checkbox decides whether a password is sent. The user
 * taps get-code first, which needs only a phone number, then confirm, which needs both phone and
 * code. On success the phone number is saved as the current account before the screen closes.
 */
package com.jalreza.homedraw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.bean.SanDuBean;
import cn.valririo.bean.UserInfoBean;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaResetPwdGetSms;
import cn.valririo.request.SanduBindRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseBack2ExitActivity;
import cn.valririo.util.EmptyUtils;

import com.jalreza.homedraw.R;
import com.jalreza.utils.StringUtils;
import com.jalreza.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SanduBindActivity extends BaseBack2ExitActivity implements View.OnClickListener {


    private ActivityViewHolder viewHolder = new ActivityViewHolder();
    /**
     * Filled with the entered phone as both phone and user id just before the bind request, and
     * saved only after a token comes back.
     */
    private UserInfoBean user = new UserInfoBean();
    private String sSwjUUID;
    /**
     * May be null; supplies the vendor name when its from field is set.
     */
    private SanDuBean sanduBean;
    private String sMobile;

    private class ActivityViewHolder extends TitleViewHolder {
       EditText edt_tel, edt_code, edt_paddword;
        TextView tv_getcode, tv_confirm;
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

        sanduBean = (SanDuBean) activity.getIntent().getSerializableExtra("bean_extra");
        sSwjUUID = activity.getIntent().getStringExtra("string_extra");
        sMobile = activity.getIntent().getStringExtra("string_extra2");
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);

        viewHolder.tv_getcode.setOnClickListener(this);
        viewHolder.tv_confirm.setOnClickListener(this);
        // Checked hides the password row, and the password is then left out of the request;
        // unchecked shows the row and sends its trimmed text.
        viewHolder.rb_account.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked){ viewHolder.ly_password.setVisibility(View.INVISIBLE);}
                else{viewHolder.ly_password.setVisibility(View.VISIBLE);}
            }
        });

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.swj_bing_activity;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_getcode:
                // Only emptiness is checked before the code is requested; the number's format is
                // left to the server.
                if (EmptyUtils.isEmpty(viewHolder.edt_tel)) {
                    ToastUtil.showMessage("请填写手机号码");
                } else {
                    getSmsCode();
                }
                break;

            case R.id.tv_confirm:
                if (hasError()) {
                    return;
                }
                toBingMobile();

                break;


            default:
                break;
        }
    }



    /**
     * （获取短信验证码）
     */
    private void getSmsCode() {
        JiaResetPwdGetSms smsRequest = new JiaResetPwdGetSms();
        smsRequest.setPhone(StringUtils.getString(viewHolder.edt_tel));// 手机号
        new JiaBaseAsyncHttpTask(activity, smsRequest) {

            // Does not call super, so a normal response only shows the success toast.
            public void onNormal(JiaBaseResponse baseResponse, String errorMsg, String body) {
                ToastUtil.showMessage("验证码发送成功,请注意查收");
            }
        };
    }

    private void toBingMobile() {
        SanduBindRequest request = new SanduBindRequest();
        request.clientPhone = StringUtils.getString(viewHolder.edt_tel);// 手机号
        request.smsCode = StringUtils.getString(viewHolder.edt_code);
        request.setDesignerId(sSwjUUID);
        // Default vendor, replaced by the bean's from value when the bean and that value are both
        // non-empty.
        String vendor = "SD";
        if(!EmptyUtils.isEmpty(sanduBean)) {
            if(!EmptyUtils.isEmpty(sanduBean.getFrom())) {
                vendor = sanduBean.getFrom();
            }
        }
        request.setVendor(vendor);
        if (!viewHolder.rb_account.isChecked()) {
            request.setPassword(viewHolder.edt_paddword.getText().toString().trim());
        }

        user.setPhone(request.clientPhone);
        user.setUserid(request.clientPhone);

        new JiaBaseAsyncHttpTask(activity, request) {

            public void onNormal(JiaBaseResponse baseResponse, String errorMsg, String body) {
                super.onNormal(baseResponse, errorMsg, body);
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // throws when the response carries no token
                    jsonObject.getString("token");
                    // Reached only when the body parses as JSON with a string token. Otherwise the
                    // exception is printed and the screen stays open for another try. On success
                    // the caller's own intent is returned with its extras unchanged.
                    AccountManager.getInstance().save(user);
                    setResult(RESULT_OK, activity.getIntent());
                    finish();

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        };
    }

    /**
     * Checks the phone first, then the code, and shows one toast for the first empty field; the
     * password is not checked even when its row is shown.
     */
    private boolean hasError() {

        if (EmptyUtils.isEmpty(viewHolder.edt_tel)) {
            ToastUtil.showMessage("请填写手机号码");
            return true;
        }
        if (EmptyUtils.isEmpty(viewHolder.edt_code)) {
            ToastUtil.showMessage("请填写验证码");
            return true;
        }
        return false;

    }
}
