/*
 * Password reset with phone, SMS code and new password; no token is sent, unlike the logged-in
 * requests.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;

/**
 * 找回密码：手机号 + 短信验证码设置新密码
 */
public class JiaResetPasswordRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/resetPwd";
    public Body body = new Body();

    /**
     * The setters only store values, so the order of calls does not matter.
     */
    public void setPhone(String phone) {
        this.body.phone = phone;
    }

    public void setPassword(String password) {
        this.body.password = password;
    }

    public void setSmsCode(String smsCode) {
        this.body.smsCode = smsCode;
    }

    public class Body {
        public String phone;
        public String password;
        public String smsCode;
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
