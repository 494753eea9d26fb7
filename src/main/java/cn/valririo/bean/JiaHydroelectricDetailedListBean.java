/*
 * Plain holder; either list may be null when it is absent.
 */
package cn.valririo.bean;

import java.util.List;

/**
 * 电路或水路的清单：辅材和主材。
 */
public class JiaHydroelectricDetailedListBean {
    public List<JiaHydroelectricDetailed> fucai;  // 辅材
    public List<JiaHydroelectricDetailed> zhucai; // 主材
}
