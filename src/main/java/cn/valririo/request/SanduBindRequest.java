package cn.valririo.request;

import cn.valririo.bean.RequestBean;

/**
 * 第三方（三度等）设计师账号绑定手机号。手机号和验证码由调用方直接填写；
 * 参数都在请求本身上，不另设 body。成功时返回 token。
 */
public class SanduBindRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/bindVendor";

    public String clientPhone; // 手机号
    public String smsCode;
    public String designerId; // 第三方设计师id
    public String vendor; // 来源，默认 SD
    public String password; // 新建账号时的密码，可为空

    public void setDesignerId(String designerId) {
        this.designerId = designerId;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
