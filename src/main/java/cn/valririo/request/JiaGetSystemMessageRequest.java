/*
 * Pages through "/user/message/query" at 20 messages per page, using the token captured at
 * construction.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

public class JiaGetSystemMessageRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/user/message/query";
    public Body body = new Body();

    public void setPage(int page) {
        this.body.page = page;
    }

    public class Body {
        public String token = AccountManager.getInstance().getToken();
        public int page;
        /**
         * limit is the string "20" while page is an int; only page has a setter.
         */
        public String limit = "20"; // 必须
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
