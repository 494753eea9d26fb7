package cn.valririo.request;

import cn.valririo.bean.RequestBean;

/**
 * 注册时发送短信验证码
 */
public class JiaSendSmsRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/sms/register";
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
