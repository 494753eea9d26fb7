/*
 * Serializable city record with an id, a name and its parent province id.
 */
package cn.valririo.bean;

import java.io.Serializable;

public class JiaEffectCityBean implements Serializable {
    public String id;
    public String name;
    public String provincesId;
}
