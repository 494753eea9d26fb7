/*
 * Requests one page of "/case/checkScale/list" with a fixed page size of 20, together with the
 * token captured at construction.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

/**
 * 接口名：需要出预算（审核界面)
 */
public class JiaGetCaseCheckScaleListRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/case/checkScale/list";
    public Body body = new Body();

    public void setPage(int page) {
        // page starts at 0 until this is called; limit has no setter and stays at 20.
        this.body.page = page;
    }

    public class Body {
        public String token = AccountManager.getInstance().getToken(); // 必须
        public int page; // 必须
        public int limit = 20; // 必须
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
