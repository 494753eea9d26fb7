/*
 * Lists share vendors; the body is only the token captured at construction.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

/**
 * 可分享到的第三方平台列表
 */
public class JiaGetShareListRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/house/share/vendors";
    public Body body = new Body();

    public class Body {
        public String token = AccountManager.getInstance().getToken();
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
