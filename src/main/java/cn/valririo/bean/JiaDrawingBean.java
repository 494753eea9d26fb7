/*
 * url starts as an empty list, so images can be added without a null check.
 */
package cn.valririo.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组图纸：名称（房间名或图纸类型）和它的图片地址。
 */
public class JiaDrawingBean {
    public String name;
    public List<String> url = new ArrayList<>();
    public int sortNo; // 按房间顺序排序用
}
