/*
 * Builds the parameters for the "/village/addHouse" call: callers fill the inner Body through the
 * setters, and getRequestName supplies the path. The token is read from AccountManager when the
 * request object is constructed, so setToken is needed only to replace that value.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

public class JiaAddMarkHouseTypeRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/village/addHouse";
    public Body body = new Body();

    public void setToken(String token) {
        this.body.token = token;
    }

    public void setVillageId(String villageId) {
        this.body.villageId = villageId;
    }

    public void setHouseIds(String houseIds) {
        this.body.houseIds = houseIds;
    }

    public void setIsLocalHouse(boolean isLocalHouse) {
        this.body.isLocalHouse = isLocalHouse;
    }

    public class Body {
        public String token = AccountManager.getInstance().getToken();
        private String houseIds;
        /**
         * Private, so the outer class's setters are the only way to fill it; houseIds is a single
         * string, not a list.
         */
        private String villageId;
        private boolean isLocalHouse;
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
