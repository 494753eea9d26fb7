package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

/**
 * 意见反馈
 */
public class JiaSugestionRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/user/suggestion";
    public Body body = new Body();

    public class Body {
        public String token = AccountManager.getInstance().getToken();
        public String content;
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
