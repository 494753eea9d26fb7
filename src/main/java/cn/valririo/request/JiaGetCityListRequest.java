/*
 * City-list fetch; the body holds only the token, taken when the request is constructed.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

/**
 * 行政区划（缓存为 CityList），以 GET 发送
 */
public class JiaGetCityListRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/city/list";
    public Body body = new Body();

    @Override
    public String getRequestName() {
        return action;
    }

    public class Body {
        public String token = AccountManager.getInstance().getToken();
    }
}
