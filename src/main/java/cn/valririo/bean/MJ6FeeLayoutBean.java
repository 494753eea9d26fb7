/*
 * Public fields, with getters for three of them; tag and layoutType are read directly. All values
 * are stored as text.
 */
package cn.valririo.bean;

/**
 * 房屋下的布局文件，layoutType 为 capacity 的是收费布局。
 */
public class MJ6FeeLayoutBean {
    public String _id;
    public String name;
    public String tag;        // HOUSE_SURVEY 为量房文件
    public String layoutType;
    public String createdAt;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
