/*
 * Serializable record of one community entry: province, city and village names, house count,
 * sample flag, creation time string and a code URL.
 */
package cn.valririo.bean;

import java.io.Serializable;

public class MyCommunityListBean implements Serializable {

    public String id;
    public int houseNum;
    public String provinceName;
    public String cityName;
    public String village;
    public String createdAt;
    public boolean isSample;
    public String villageCodeUrl;


}
