/*
 * Plain holder; count is a double, so quantities may be fractional.
 */
package cn.valririo.bean;

/**
 * 水电清单中的一条明细。
 */
public class JiaHydroelectricDetailedItem {
    public String name;          // 材料名称
    public String specification; // 规格
    public double count;         // 数量
    public String unit;          // 单位
}
