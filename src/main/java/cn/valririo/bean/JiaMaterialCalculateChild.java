/*
 * Plain holder; area is numeric while amount is kept as text.
 */
package cn.valririo.bean;

/**
 * 主材在一个房间的用量。
 */
public class JiaMaterialCalculateChild {
    public String name;          // 房间名
    public double area;          // 面积
    public String amount;        // 数量
    public String unit;
    public String specification; // 为空时显示主材的规格
}
