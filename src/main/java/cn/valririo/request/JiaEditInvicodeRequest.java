/*
 * Sends a new invite code together with the current token.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

/**
 * 修改邀请码
 */
public class JiaEditInvicodeRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/user/updateInviteCode";
    public Body body = new Body();

    /**
     * Stored as given; no trimming or format check happens here.
     */
    public void setInviteCode(String inviteCode) {
        this.body.inviteCode = inviteCode;
    }

    public class Body {
        public String token = AccountManager.getInstance().getToken();
        public String inviteCode;
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
