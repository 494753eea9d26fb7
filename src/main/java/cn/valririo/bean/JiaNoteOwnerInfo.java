package cn.valririo.bean;

/**
 * 量房备注的业主信息。
 */
public class JiaNoteOwnerInfo {
}
