/*
 * Registration request. Its body has no token, and the caller fills phone, smsCode and password
 * directly.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;

/**
 * 手机号注册，调用方直接填写 body
 */
public class JiaRegRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/register";
    public Body body = new Body();

    public class Body {
        public String phone;
        public String smsCode;
        public String password;
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
