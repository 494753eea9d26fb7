/*
 * Plain holder of six strings with no logic.
 */
package cn.valririo.bean;

/**
 * 购买记录，全部按文字显示。
 */
public class MJShoppingBean {
    public String name;
    public String addr;
    public String date;
    public String price;
    public String design; // 设计费
    public String pers;
}
