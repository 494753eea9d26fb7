/*
 * Serializable sample record with region, village, door model, measured area kept as text, and
 * timestamps.
 */
package cn.valririo.bean;

import java.io.Serializable;

public class MJ6SampleBookBean implements Serializable {

    public String city;
    public String id;
    public String province;
    public String village = "";
    public String doorModel;
    public String measuredArea;

    public String createdAt;
    public String updatedAt;
}
