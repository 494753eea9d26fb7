/*
 * Plain pair of strings with no logic.
 */
package cn.valririo.bean;

import java.io.Serializable;

/**
 * 要加备注的照片，通过 Intent 传给备注界面。
 */
public class JiaPhotoBean implements Serializable {
    public String url;  // 照片地址或本地路径
    public String note; // 备注（JSON）
}
