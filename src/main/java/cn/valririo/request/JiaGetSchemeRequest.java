/*
 * Pages through "/scheme/list" with the token captured at construction. Only page and limit have
 * setters.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

public class JiaGetSchemeRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/scheme/list";
    public Body body = new Body();

    public void setPage(int page) {
        this.body.page = page;
    }

    public void setLimit(int limit) {
        this.body.limit = limit;
    }

    /**
     * colorId, roomName and styleId have no setters; they keep 0, null and 0 unless assigned
     * directly on the public fields.
     */
    public class Body {
        // 字段不明
        public int colorId;
        public String roomName;
        public int styleId;

        // 必须
        public String token = AccountManager.getInstance().getToken();
        public int page; // 页码
        /**
         * page and limit both stay 0 when their setters are skipped.
         */
        public int limit; // 每页数目
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
