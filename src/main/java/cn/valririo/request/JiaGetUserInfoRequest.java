/*
 * User-info fetch whose token defaults to AccountManager's; setToken can replace it.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

/**
 * 当前用户信息，返回 UserInfoBean
 */
public class JiaGetUserInfoRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/user/info";
    public Body body = new Body();

    /**
     * Overwrites the token taken at construction, so the caller can query with a token other than
     * AccountManager's.
     */
    public void setToken(String token) {
        this.body.token = token;
    }

    @Override
    public String getRequestName() {
        return action;
    }

    public class Body {
        public String token = AccountManager.getInstance().getToken();
    }
}
