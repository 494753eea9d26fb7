/*
 * Plain holder. The basic construction items sit under ext, so reading them needs ext to be
 * non-null.
 */
package cn.valririo.bean;

import java.util.List;

/**
 * 材质及其基础施工项。positionType：1 地面，2 墙面，3 顶面，8 门窗垭口；spaceType 为空间类型。
 */
public class JiaRoomMaterialRoadWorkBean {
    public String id;
    public String name;
    public int positionType;
    public int spaceType;
    public Ext ext;

    /**
     * Wrapper that only holds the basicDecoration list.
     */
    public static class Ext {
        public List<BasicDecoration> basicDecoration;

        // 基础施工项
        public static class BasicDecoration {
            public String id;
            public String name;
        }
    }
}
