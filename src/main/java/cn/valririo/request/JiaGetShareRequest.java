/*
 * Shares one house to a vendor. Four setters fill Body, and the token is captured when the request
 * is built.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

/**
 * 把户型分享到第三方平台
 */
public class JiaGetShareRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/house/share/vendor";
    public Body body = new Body();

    public void setHouseId(String houseId) {
        this.body.houseId = houseId;
    }

    public void setPhone(String phone) {
        this.body.phone = phone;
    }

    public void setVendorId(String vendorId) {
        this.body.vendorId = vendorId;
    }

    /**
     * vendorFields is one string stored as passed; any structure inside it is up to the caller.
     */
    public void setVendorFields(String vendorFields) {
        this.body.vendorFields = vendorFields;
    }

    public class Body {
        public String token = AccountManager.getInstance().getToken();
        public String houseId;
        public String phone;
        public String vendorId;
        public String vendorFields;
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
