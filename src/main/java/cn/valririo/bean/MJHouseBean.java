/*
 * Serializable house record with public fields and bean-style accessors for location, room counts,
 * URLs, sync markers, owner contact, payment state and three document flags. Several accessor
 * pairs are aliases over a single field: houseId and localId both use localId, qrcode and
 * qrCodeUrl both use qrCodeUrl, id uses _id, and washingRoom and washingRooms both use
 * washingRooms. Because the fields are public, a value can be set directly or through either
 * alias, and reads through the other stay consistent.
 */
package cn.valririo.bean;

import java.io.Serializable;

public class MJHouseBean implements Serializable {
    /**
     * Starts as an empty string rather than null, so getId returns "" for a bean that was never
     * given an id.
     */
    public String _id = "";
    public String clientId;
    public String localId;
    public String village;
    public String buildingNo;
    /**
     * Coordinates are kept as strings here, not doubles.
     */
    public String latitude;
    public String longitude;
    public String thumbUrl;
    public String shareUrl;
    public int livingRooms;
    public String qrCodeUrl;
    public int need_sync;
    /**
     * createdTime is a numeric long, while createdAt and updatedAt are strings.
     */
    public long createdTime;
    public String updatedAt;
    public String createdAt;
    public String userName;
    public String userPhone;
    public String vendorId;
    /**
     * Nested creator details, kept apart from the top-level userName, userPhone and createdAt; no
     * accessor links the two sets.
     */
    public HouseFromInfo from;
    /**
     * Also defaults to an empty string, while need_sync is an int that defaults to 0.
     */
    public String housedata_need_sync ="";
    public boolean isShared;


    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getHousedata_need_sync() {
        return housedata_need_sync;
    }

    public void setHousedata_need_sync(String housedata_need_sync) {
        this.housedata_need_sync = housedata_need_sync;
    }

    public boolean isShared() {
        return isShared;
    }

    public void setShared(boolean shared) {
        isShared = shared;
    }

    public int washingRooms;
    public int beddingRooms;
    public String exampleHouse;


    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * A non-static inner class, so each instance holds a reference to its enclosing MJHouseBean,
     * and Java serialization writes that reference out as well.
     */
    public class HouseFromInfo implements Serializable{

        public String userName;

        public String userPhone;

        public String createdAt;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    /**
     * The explicit no-arg constructor leaves every field at its declared default.
     */
    public MJHouseBean() {
    }


    public int getNeed_sync() {
        return need_sync;
    }

    public void setNeed_sync(int need_sync) {
        this.need_sync = need_sync;
    }

    /**
     * Reads localId, so getHouseId and getLocalId always return the same value.
     */
    public String getHouseId() {
        return localId;
    }

    public void setHouseId(String houseId) {
        this.localId = houseId;
    }

    public String getVillage() {
        return village;
    }

    public void setVillage(String village) {
        this.village = village;
    }

    public String getBuildingNo() {
        return buildingNo;
    }

    public void setBuildingNo(String buildingNo) {
        this.buildingNo = buildingNo;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }



    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * An alias of getQrCodeUrl over the same qrCodeUrl field.
     */
    public String getQrcode() {
        return qrCodeUrl;
    }

    public void setQrcode(String qrcode) {
        this.qrCodeUrl = qrcode;
    }
    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }
    /**
     * Writes washingRooms, the same field that setWashingRooms writes.
     */
    public void setWashingRoom(int washingRoom) {
        this.washingRooms = washingRoom;
    }

    public int getWashingRoom() {
        return this.washingRooms;
    }

    public String getExampleHouse() {
        return exampleHouse;
    }

    public void setExampleHouse(String exampleHouse) {
        this.exampleHouse = exampleHouse;
    }

    public int getBeddingRooms() {
        return beddingRooms;
    }

    public void setBeddingRooms(int beddingRooms) {
        this.beddingRooms = beddingRooms;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getWashingRooms() {
        return washingRooms;
    }

    public void setWashingRooms(int washingRooms) {
        this.washingRooms = washingRooms;
    }

    public int getLivingRooms() {
        return livingRooms;
    }

    public void setLivingRooms(int livingRooms) {
        this.livingRooms = livingRooms;
    }

    public String getVendorId() {
        return vendorId;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    /**
     * Starts at 0 until setPayState or a direct assignment changes it.
     */
    public int payState =0;

    public int getPayState() {
        return payState;
    }

    public boolean hasDemandR = false;//是否存在需求清单  true 则存在 false 则不存在

    public boolean hasQuotationR = false;//是否存在广联达输出的报价单 true 则存在 false 则不存在

    public boolean hasDemandQuantityR = false;//是否存在客户版广联达输出的主材需求清单
}
