/*
 * Elements are plain Objects, and each list may be null.
 */
package cn.valririo.bean;

import java.util.List;

/**
 * 房屋的门、窗和垭口，只用来判断各有没有。
 */
public class JiaHouseDoorWindowBean {
    public List<Object> doorList;
    public List<Object> windowList;
    public List<Object> yakouList;
}
