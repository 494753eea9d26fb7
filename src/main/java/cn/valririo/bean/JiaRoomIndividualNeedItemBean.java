package cn.valririo.bean;

/**
 * 房间的个性化需求项。
 */
public class JiaRoomIndividualNeedItemBean {
}
