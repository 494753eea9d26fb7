/*
 * Removes the share for one house id through "/house/share/remove". The getter and setter give
 * access to the private Body field, and the token is read when the request is built.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

public class JiaGetShareRemoveRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/house/share/remove";
    public Body body = new Body();

    public String getHouseId() {
        return body.houseId;
    }

    public void setHouseId(String houseId) {
        this.body.houseId = houseId;
    }

    public class Body {
        public String token = AccountManager.getInstance().getToken();
        private String houseId;
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
