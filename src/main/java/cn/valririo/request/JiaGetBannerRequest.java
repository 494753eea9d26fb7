/*
 * Banner fetch whose body holds nothing but the token, captured when the request is built.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

/**
 * 首页轮播图，以 GET 发送
 */
public class JiaGetBannerRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/advert/banner";
    public Body body = new Body();

    public class Body {
        public String token = AccountManager.getInstance().getToken();
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
