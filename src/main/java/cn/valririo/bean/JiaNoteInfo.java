package cn.valririo.bean;

/**
 * 量房备注。
 */
public class JiaNoteInfo {
}
