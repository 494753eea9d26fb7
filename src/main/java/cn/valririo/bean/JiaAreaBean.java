/*
 * Plain holder with no logic. Every measure is a String, so a missing value is null rather than 0,
 * and callers must parse values before summing them.
 */
package cn.valririo.bean;

/**
 * 面积清单中的一个房间（最后一项为合计）。数值都按字符串保存，由列表截成两位小数显示。
 */
public class JiaAreaBean {
    public String name;
    public String area;           // 地面面积
    public String ceillingRound;  // 顶面周长
    public String floorRound;     // 地面周长
    public String wallfaceArea;   // 墙面面积
    public String windoorArea;    // 门窗面积
    public String beamArea;       // 梁面积
    public String ceillingHeight; // 层高
    public String floorHeight;    // 地面高度
    public String skirtingHeight; // 踢脚线高度
}
