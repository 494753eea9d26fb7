/*
 * Looks up a house manual through "/house/getManual" by old or new house type id, designer and
 * owner. Body has no token field, so no AccountManager value is attached.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;

/**
 * 获取户型手册
 */
public class JiaGetHouseManuallRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/house/getManual";
    public Body body = new Body();

    public void setHouseId(String houseId) {
        this.body.houseId = houseId;
    }

    public void setEHouseId(String eHouseId) {
        this.body.eHouseId = eHouseId;
    }

    public void setDesignerId(String designerId) {
        this.body.designerId = designerId;
    }

    public void setOwnerId(String ownerId) {
        this.body.ownerId = ownerId;
    }

    /**
     * Every field stays null until its setter is called or it is assigned directly.
     */
    public class Body {
        public String houseId; // 户型 id
        public String eHouseId; // 新的户型 id
        public String designerId;
        public String ownerId;
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
