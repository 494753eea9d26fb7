/*
 * Asks "/case/detail" for one case by its id, with the token taken from AccountManager when the
 * request is built. The id stays null until setCaseId is called.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

/**
 * 接口名称：设计师查看作品详情，带客户信息
 */
public class JiaGetCaseDetailRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/case/detail";
    public Body body = new Body();

    public void setCaseId(String caseId) {
        this.body.caseId = caseId;
    }

    public class Body {
        public String token = AccountManager.getInstance().getToken(); // 必须
        public String caseId; // 必须
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
