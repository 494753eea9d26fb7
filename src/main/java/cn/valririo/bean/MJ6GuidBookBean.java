/*
 * Serializable scheme record with isVR and isFuChi flags, house ids, owner, village, area, style,
 * colour, price, thumbnail, timestamps and linked scheme ids.
 */
package cn.valririo.bean;

import java.io.Serializable;
import java.util.List;

public class MJ6GuidBookBean implements Serializable {

    public boolean isVR;
    public boolean isFuChi;
    public String id;

    public String eHouseId;

    public String houseId;

    public ownerBean owner;

    /**
     * Defaults to an empty string, so it is non-null unless something assigns null.
     */
    public String village = "";
    public String area;
    public String style;
    public String from;
    public String designer;
    public String doorModel;
    public String color;
    public int state;
    public String totalPrice;
    public String schemeName;
    public String thumbUrl;
    public String createdAt;
    public String updatedAt;
    /**
     * A boxed Boolean, so it can be null when unset, unlike isVR.
     */
    public Boolean isSample;
    public List<String> schemeIds;
    public String styleDes;
    public String colorDes;

    public class ownerBean implements Serializable {
        public String id;
        public String name;
    }
}
