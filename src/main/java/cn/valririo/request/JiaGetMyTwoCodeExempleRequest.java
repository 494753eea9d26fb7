/*
 * Calls "/my/twoCode" with only the token, which is read from AccountManager when the request is
 * created. There are no setters.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

/**
 * 获取我的二维码(个人主页和用户主页)
 */
public class JiaGetMyTwoCodeExempleRequest extends JiaHttpRequest implements RequestBean{

    private String action = "/my/twoCode";
    public Body body = new Body();

    @Override
    public String getRequestName() {
        return action;
    }

    public class Body {
        public String token = AccountManager.getInstance().getToken();
    }
}
