/*
 * Pairs two MyCommunityListBean entries in fixed slots within one Serializable object.
 */
package cn.valririo.bean;

import java.io.Serializable;

public class MyCommunityTwoCodeListBean implements Serializable {

    public MyCommunityListBean twoCodeBean0;
    public MyCommunityListBean twoCodeBean1;

}
