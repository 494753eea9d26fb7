/*
 * Plain holder; items are grouped into floor, wall and roof lists plus otherNeedArray, and any of
 * them may be null.
 */
package cn.valririo.bean;

import java.util.List;

/**
 * 需求清单中的一个房间。
 */
public class ReportRoomModel {
    public String roomName;
    public String reqDesc; // 重点需求
    public List<ReportMaterialModel> floorArray;
    public List<ReportMaterialModel> wallArray;
    public List<ReportMaterialModel> roofArray;
    public List<ReportNeedModel> otherNeedArray;
}
