/*
 * Plain holder: a group name with its detail rows.
 */
package cn.valririo.bean;

import java.util.List;

/**
 * 水电清单中的一种材料及其明细。
 */
public class JiaHydroelectricDetailed {
    public String name;
    public List<JiaHydroelectricDetailedItem> items;
}
