/*
 * Plain holder; price is kept as text, unlike the numeric price in JiaBaoJiaItemBean.
 */
package cn.valririo.bean;

import java.io.Serializable;

/**
 * 一个施工项，编辑时通过 Intent 传递。
 */
public class JiaNeedItemBean implements Serializable {
    public String id;
    public String name;
    public String price;
    public String units;
    public String detailedDescription; // 施工工艺说明
}
