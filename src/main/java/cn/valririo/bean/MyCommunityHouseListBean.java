/*
 * Holds four MyCommunityLivingListBean.houseBean entries in fixed numbered slots inside one
 * Serializable object; any slot may be null.
 */
package cn.valririo.bean;

import java.io.Serializable;

public class MyCommunityHouseListBean implements Serializable {

    public MyCommunityLivingListBean.houseBean houseBean0;
    public MyCommunityLivingListBean.houseBean houseBean1;
    public MyCommunityLivingListBean.houseBean houseBean2;

    public MyCommunityLivingListBean.houseBean houseBean3;


}
