/*
 * Pages through "/render/list": the caller sets page and limit, and the token is captured at
 * construction.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

public class JiaGetCloudRendererListRequest extends JiaHttpRequest implements RequestBean {

    private String action = "/render/list";

    public Body body = new Body();

    public void setPage(int page) {
        this.body.page = page;
    }

    public void setLimit(int limit) {
        this.body.limit = limit;
    }

    public class Body {
        public String token = AccountManager.getInstance().getToken();
        public int page;
        /**
         * Both page and limit stay 0 if their setters are not called, since no initial values are
         * given.
         */
        public int limit;
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
