/*
 * Plain holder: a material name and its selected items.
 */
package cn.valririo.bean;

import java.util.List;

/**
 * 需求清单中选中的一种材料及其施工项。
 */
public class ReportMaterialModel {
    public String materialName;
    public List<ReportNeedModel> basicMaterialArray;
}
