package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

/**
 * 把 CAD 图纸分享到设计家，调用方直接填写 body
 */
public class JiaShareCADToSjjRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/vendor/sjj/shareCad";
    public Body body = new Body();

    public class Body {
        public String token = AccountManager.getInstance().getToken();
        public String phone; // 设计家 userId
        public String file; // 图纸下载地址
        public String describe;
        public String sign;
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
