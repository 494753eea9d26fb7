/*
 * Sends the id of a case to delete to "/case/delete", with the token read from AccountManager when
 * the request is built.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

/**
 * 接口名称：删除作品
 */
public class JiaDeleteCaseRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/case/delete";
    public Body body = new Body();

    public void setCaseId(String caseId) {
        // The case id is stored in Body under the name manualId.
        this.body.manualId = caseId;
    }

    public class Body {
        public String token = AccountManager.getInstance().getToken(); // 必须
        public String manualId; // 必须
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
