/*
 * Gathers the scheme ids plus the optional house, designer and owner ids for
 * "/case/price/calculate". Each setter writes one Body field, and the token is captured from
 * AccountManager when the request is created.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

public class JiaCalculateCaseRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/case/price/calculate";
    public Body body = new Body();

    /**
     * The array reference is stored as given, so later changes to the caller's array also show up
     * in body.
     */
    public void setSchemeIds(String[] schemeIds) {
        this.body.schemeIds = schemeIds;
    }

    public void setEHouseId(String eHouseId) {
        this.body.eHouseId = eHouseId;
    }

    public void setDesignerId(String designerId) {
        this.body.designerId = designerId;
    }

    public void setHouseId(String houseId) {
        this.body.houseId = houseId;
    }

    public void setOwnerId(String ownerId) {
        this.body.ownerId = ownerId;
    }

    public class Body {
        public String token = AccountManager.getInstance().getToken(); // 必须
        public String[] schemeIds; // 必须
        public String eHouseId; // 户型id
        public String designerId;
        public String houseId; // 房子id
        public String ownerId; // 用户id
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
