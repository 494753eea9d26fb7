/*
 * Names one village id for "/village/delete". The token is captured from AccountManager when the
 * object is created and can be replaced with setToken.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

public class JiaDeleteMyCommunityRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/village/delete";
    public Body body = new Body();

    public void setToken(String token) {
        this.body.token = token;
    }

    public void setVillageId(String villageId) {
        this.body.villageId = villageId;
    }

    public class Body {
        public String token = AccountManager.getInstance().getToken();
        /**
         * Private, so it is set only through setVillageId.
         */
        private String villageId;
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
