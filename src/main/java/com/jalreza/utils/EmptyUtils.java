package com.jalreza.utils;

/**
 * 与 cn.valririo.util.EmptyUtils 相同。
 */
public class EmptyUtils extends cn.valririo.util.EmptyUtils {
}
