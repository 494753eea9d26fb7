package com.jalreza.bean;

/**
 * SDK 中的一张照片。
 */
public class MJSdkPhotoBean {
}
