/*
 * Holds public fields for one rendering record: ids linking it to a user, house and scheme, its
 * URLs, area, size, village, numeric state and sample flag, plus nested payment details.
 */
package cn.valririo.bean;

public class JiaCloudRendererBean {

    public String id;

    public String area;

    public int state;

    public String userId;

    public String houseId;

    public String eHouseId;

    public String size;

    public String schemeName;

    public String schemeId;

    public String schemeUrl;

    public String url;

    public String village;
    public boolean isSample;
    public Pay pay;

    public class Pay {
        public String id;
        public String goodType;
        public double goodsPrice;
        public String goodsDesc;
    }


}
