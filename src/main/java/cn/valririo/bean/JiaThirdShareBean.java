/*
 * Read-only holder: the four fields have getters but no setters, and vendorFields is returned as a
 * plain string.
 */
package cn.valririo.bean;

/**
 * 可分享到的第三方平台。
 */
public class JiaThirdShareBean {
    private String name;
    private String logoUrl;
    private String vendorId;     // swj 走授权，其他直接分享
    private String vendorFields;

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getVendorId() {
        return vendorId;
    }

    public String getVendorFields() {
        return vendorFields;
    }
}
