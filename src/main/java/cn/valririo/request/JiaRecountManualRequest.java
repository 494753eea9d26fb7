/*
 * Builds the "/case/detail" request for one case. The caller sets caseId, and the token comes from
 * AccountManager when the request object is created.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

public class JiaRecountManualRequest extends JiaHttpRequest implements RequestBean{
    private String action = "/case/detail";

    public JiaRecountManualRequest.Body body = new JiaRecountManualRequest.Body();

    public void setCaseId(String caseId) {

        body.caseId = caseId;
    }

    public class Body {

        public String caseId; //任务id

        /**
         * Evaluated once per Body, at the moment this request is constructed.
         */
        public String token = AccountManager.getInstance().getToken();
    }

    @Override
    public String getRequestName(){


        return action;
    }
}
