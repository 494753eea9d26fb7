/*
 * Plain holder; price is numeric, while num keeps the typed text and needs parsing.
 */
package cn.valririo.bean;

/**
 * 报价中的一条（房间的项目或增项）。
 */
public class JiaBaoJiaItemBean {
    public String roomName;
    public String name;
    public String units;
    public double price;
    public String num;      // 数量，保存输入的原文
    public boolean isCount; // 是否计入总价
}
