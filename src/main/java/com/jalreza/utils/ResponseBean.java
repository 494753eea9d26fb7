package com.jalreza.utils;

/**
 * SDK 返回结果的基类。
 */
public class ResponseBean {
}
