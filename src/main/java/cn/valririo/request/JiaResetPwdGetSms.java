/*
 * Requests an SMS code for a phone number; the body carries only that phone, with no token.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;

/**
 * 给已有账号的手机号发短信验证码（找回密码、绑定时用）
 */
public class JiaResetPwdGetSms extends JiaHttpRequest implements RequestBean {
    private String action = "/sms/verify";
    public Body body = new Body();

    public void setPhone(String phone) {
        this.body.phone = phone;
    }

    public class Body {
        public String phone;
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
