/*
 * Creates a house through "/house/create" from eHouseId, village and buildingNo, plus the
 * beddingRooms, livingRooms and washingRooms counts. The token is read from AccountManager when
 * the request is built.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

public class JiaGetCreateFromHouseTypeRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/house/create";
    /**
     * Package-private, unlike most sibling requests, so code outside this package has to go
     * through the setters.
     */
    Body body = new Body();

    public void seteHouseId(String eHouseId) {
        this.body.eHouseId = eHouseId;
    }

    public void setVillage(String village) {
        this.body.village = village;
    }

    public void setBuildingNo(String buildingNo) {
        this.body.buildingNo = buildingNo;
    }

    public void setBeddingRooms(int beddingRooms) {
        this.body.beddingRooms = beddingRooms;
    }

    public void setLivingRooms(int livingRooms) {
        this.body.livingRooms = livingRooms;
    }

    public void setWashingRooms(int washingRooms) {
        this.body.washingRooms = washingRooms;
    }

    class Body {
        public String token = AccountManager.getInstance().getToken();
        public String eHouseId, village, buildingNo;
        /**
         * Each count stays 0 when its setter is not called.
         */
        public int beddingRooms, livingRooms, washingRooms;
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
