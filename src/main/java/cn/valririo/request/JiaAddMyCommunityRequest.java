/*
 * Collects province, city and community names for the "/village/add" call into Body. Body's token
 * defaults to the AccountManager token captured at construction time.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

public class JiaAddMyCommunityRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/village/add";
    public Body body = new Body();

    public void setToken(String token) {
        this.body.token = token;
    }

    /**
     * Setter names differ from the Body fields they fill: province goes to provinceName, city to
     * cityName and community to village.
     */
    public void setProvince(String province) {
        this.body.provinceName = province;
    }

    public void setCity(String city) {
        this.body.cityName = city;
    }

    public void setCommunity(String community) {
        this.body.village = community;
    }

    public class Body {
        public String token = AccountManager.getInstance().getToken();
        private String provinceName;
        private String cityName;
        private String village;
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
