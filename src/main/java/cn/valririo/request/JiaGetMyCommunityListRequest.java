/*
 * Community-list fetch. setAction must supply the village, page and limit; otherwise
 * getRequestName returns the bare default.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

/**
 * 我的小区列表，以 GET 发送；路径由调用方带上 village、page、limit
 */
public class JiaGetMyCommunityListRequest extends JiaHttpRequest implements RequestBean {
    /**
     * Replaced as a whole by setAction, not appended to.
     */
    private String action = "/village/list";
    public Body body = new Body();

    /**
     * 完整路径（可带查询参数），覆盖默认的 action。
     */
    public void setAction(String action) {
        this.action = action;
    }

    public class Body {
        public String token = AccountManager.getInstance().getToken();
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
