/*
 * Fetches house types for a village from "/warehouse/houseList", narrowed by province and city.
 * The token is read from AccountManager at construction.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

public class JiaGetHouseTypeRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/warehouse/houseList";
    public Body body = new Body();

    public void setVillage(String village) {
        this.body.village = village;
    }

    public void setProvinceCode(String province) {
        // setProvinceCode and setCityCode store their values in fields named province and city.
        this.body.province = province;
    }

    public void setCityCode(String city) {
        this.body.city = city;
    }

    public class Body {
        public String token = AccountManager.getInstance().getToken();
        public String village;
        public String province;
        public String city;
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
