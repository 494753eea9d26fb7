/*
 * Plain holder; area is numeric and the other two fields are text.
 */
package cn.valririo.bean;

/**
 * 智能布局中的一个空间，点击时转成 JSON 交给 SDK 打开布局页面。
 */
public class JiaIntelligentLayoutBean {
    public String _id;   // 空间 id
    public String name;  // 空间名称
    public double area;  // 面积（㎡）
}
