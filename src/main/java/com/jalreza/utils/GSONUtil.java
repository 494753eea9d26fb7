package com.jalreza.utils;

/**
 * 与 cn.valririo.util.GSONUtil 相同。
 */
public class GSONUtil extends cn.valririo.util.GSONUtil {
}
