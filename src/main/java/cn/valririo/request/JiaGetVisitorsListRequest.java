/*
 * Lists the visitors of a user through "/stat/myVisit", using the token read from AccountManager
 * at construction.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

/**
 *获取我的访客列表
 */
public class JiaGetVisitorsListRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/stat/myVisit";
    public Body body = new Body();

    public void setUserId(String userId) {
        this.body.userId = userId;
    }

    public class Body {
        public String token = AccountManager.getInstance().getToken();
        public String userId;
        /**
         * No setter exists, so page stays 0 unless assigned directly on the public body.
         */
        public int page;
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
