/*
 * Plain holder: a room name with its list of material rows.
 */
package cn.valririo.bean;

import java.util.List;

/**
 * 一个房间的材料用量。
 */
public class JiaNeedMaterialCalculateBean {
    public String roomName;
    public List<NeedMaterialCalculateItem> materials;

    /**
     * One material row; amount is numeric and unit is separate text.
     */
    public static class NeedMaterialCalculateItem {
        public String materialName;
        public double amount;
        public String unit;
        public String specification;
    }
}
