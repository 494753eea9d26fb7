/*
 * Serializable floor-plan record holding village, building and address, room counts, coordinates,
 * door model, thumbnail and image URLs, region names, measured area, an open or close type flag
 * and an integer progress.
 */
package cn.valririo.bean;

import java.io.Serializable;

public class JiaHouseTypeBean implements Serializable {

    public String id;
    public String village;
    public String buildingNo;
    public String address;
    public int livingRooms;
    public int beddingRooms;
    public double latitude;
    public double lontitude;
    public String doorModel;
    public String thumbUrl;
    public String opType;// 户型扫描信息 open or close
    public String province;
    public String city;
    public String district;
    public String thumbUrl2;//  户型渲染图
    public String printScreenUrl; // 户型 3D 图
    public double measuredArea;// 建筑面积

    public int progress;
}
