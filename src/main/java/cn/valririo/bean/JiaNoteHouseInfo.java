package cn.valririo.bean;

/**
 * 量房备注的房屋信息。
 */
public class JiaNoteHouseInfo {
}
