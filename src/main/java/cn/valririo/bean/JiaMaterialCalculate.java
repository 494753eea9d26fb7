/*
 * Plain holder linking one material to its per-room amounts in materialAmountList.
 */
package cn.valririo.bean;

import java.util.List;

/**
 * 一种主材及其在各房间的用量。
 */
public class JiaMaterialCalculate {
    public String _id;
    public String name;
    public String icon;
    public String specification;       // 当前规格
    public List<String> specifications; // 可选规格
    public List<JiaMaterialCalculateChild> materialAmountList;
}
