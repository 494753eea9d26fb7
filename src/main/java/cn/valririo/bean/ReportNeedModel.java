/*
 * Plain id and name pair with no logic.
 */
package cn.valririo.bean;

import java.io.Serializable;

/**
 * 需求清单中的一个施工项，选择时随 Intent 传递。
 */
public class ReportNeedModel implements Serializable {
    public String id;
    public String name;
}
