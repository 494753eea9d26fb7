/*
 * memoInfo starts as an empty MemoInfo, so callers can set client fields without a null check. The
 * room counts default to 0.
 */
package cn.valririo.bean;

/**
 * 房屋基本信息和客户备注，与 SDK 的 house info 对应。
 */
public class MJHouseBaseInfoBean {
    public String village;
    public String buildingNo;
    public int beddingRooms;
    public int livingRooms;
    public int washingRooms;
    public MemoInfo memoInfo = new MemoInfo();

    // 客户备注
    public static class MemoInfo {
        public String clientName;
        public String clientPhone;
        public String clientAddress;
        public String clientTime; // 预约时间
        public String clientNote;
    }
}
