/*
 * Personal-needs configuration fetch carrying only the token, read once when the request is
 * created.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

/**
 * 个性需求配置（缓存为 IndividualNeed）
 */
public class JiaGetPersonalNeedsRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/budget/individualNeeds";
    public Body body = new Body();

    @Override
    public String getRequestName() {
        return action;
    }

    public class Body {
        public String token = AccountManager.getInstance().getToken();
    }
}
