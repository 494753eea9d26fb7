/*
 * type defaults to 0 for real files; HouseModuleItemAdapter checks type 2 before tag.
 */
package cn.valririo.bean;

import java.io.Serializable;

/**
 * 房屋下的一个文件（量房或方案），分享时通过 Intent 传递。
 */
public class JiaHouseModuleBean implements Serializable {
    public String _id;
    public String tag;       // HOUSE_SURVEY 量房，HOUSE_DESIGN 方案
    public String createdAt;
    public int type;         // 2 为列表末尾的占位项
}
