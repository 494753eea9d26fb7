/*
 * Fills the location and house data for "/manual/apply". Province, city and village are marked as
 * required, while the house id and layout are optional. The token comes from AccountManager at
 * construction time.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

/**
 * 接口名称：预算
 */
public class JiaCalculateCreatCaseRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/manual/apply";
    public Body body = new Body();

    /**
     * 省份
     */
    public void setProvince(String province) {
        this.body.province = province;
    }

    /**
     * 地市
     */
    public void setCity(String city) {
        this.body.city = city;
    }

    /**
     * 小区
     */
    public void setVillage(String village) {
        this.body.village = village;
    }

    /**
     * 户型 id
     * @param houseid
     */
    public void setHouseId(String houseid) {
        this.body.houseId = houseid;
    }

    /**
     * 房屋户型
     * @param layout
     */
    public void setLayout(String layout) {
        // The layout value is stored in Body.doorModel, a field whose name differs from the
        // setter's.
        this.body.doorModel = layout;
    }

    public class Body {
        public String token = AccountManager.getInstance().getToken(); // 必须
        public String province; // 必须
        public String city; // 必须
        public String village; // 必须
        public String houseId; // 户型id
        public String doorModel; // 户型门牌
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
