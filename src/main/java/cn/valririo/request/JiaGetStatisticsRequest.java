/*
 * Requests statistics from "/stat/info" for the current designer, optionally narrowed by page,
 * province and city.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

/**
 * 我的数据接口
 */
public class JiaGetStatisticsRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/stat/info";
    public Body body = new Body();

    /**
     * page is a String here, not an int as in the other paging requests.
     */
    public void setPage(String page) {
        this.body.page = page;
    }

    public void setProvince(String province) {
        this.body.province = province;
    }

    public void setCity(String city) {
        this.body.city = city;
    }

    public class Body {
        /**
         * Read when the request is created, so getUser() must return a non-null object then, or
         * construction throws NullPointerException. This Body has no token field.
         */
        public String designerId = AccountManager.getInstance().getUser().getId();
        public String page;
        public String province;
        public String city;
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
