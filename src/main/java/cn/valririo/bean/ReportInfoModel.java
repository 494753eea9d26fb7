/*
 * Plain holder; isEditSynch is an int flag, and roomArray may be null.
 */
package cn.valririo.bean;

import java.util.List;

/**
 * 本地保存的需求清单，按房间保存。
 */
public class ReportInfoModel {
    public int isEditSynch; // 0 未同步，1 已同步
    public String uid;      // 清单所属用户
    public List<ReportRoomModel> roomArray;
}
