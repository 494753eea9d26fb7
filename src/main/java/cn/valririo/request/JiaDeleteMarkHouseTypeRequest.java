/*
 * Mirrors the add-house request for "/village/delHouse". The village id and house ids go into
 * Body, and the token defaults to the AccountManager value read at construction.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

public class JiaDeleteMarkHouseTypeRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/village/delHouse";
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

    public class Body {
        public String token = AccountManager.getInstance().getToken();
        /**
         * Private fields, set only through the outer class's setters; house ids travel as one
         * string.
         */
        private String houseIds;
        private String villageId;
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
