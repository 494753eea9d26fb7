/*
 * Groups the houses of one door model. Each houseBean holds one house's address, owner, room
 * counts, measured area and timestamps.
 */
package cn.valririo.bean;

import java.io.Serializable;
import java.util.List;

public class MyCommunityLivingListBean implements Serializable {

    public String doorModel;
    public List<houseBean> houses;

    /**
     * A non-static inner class, so every instance needs an enclosing MyCommunityLivingListBean;
     * its coordinates are held as int.
     */
    public class houseBean implements Serializable {

        public String id;
        public String opType;
        public String address;
        public String buildingNo;
        public String village;
        public String doorModel;
        public String thumbUrl;
        public String user;
        public String userVillage;
        public int lontitude;
        public int latitude;
        public int livingRooms;
        public int beddingRooms;
        public int washingRooms;
        public int measuredArea;
        public String houseId;
        public String createdAt;
        public String updatedAt;


    }
}
