/*
 * Identifies a device for "/user/device/delete" by OS type, device token and user token, all
 * defaulted when the request is created.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

public class JiaDeviceDeleteRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/user/device/delete";
    public Body body = new Body();

    public void setDeviceId(String deviceToken) {
        // Also stores the value in AccountManager as the registration ID, so later requests that
        // read it start with the same device token.
        AccountManager.getInstance().setRegistrationID(deviceToken);
        this.body.device_token = deviceToken;
    }

    @Override
    public String getRequestName() {
        return action;
    }

    class Body {
        public String osType = "Android";
        /**
         * Read at construction, so setDeviceId must be called to send a different value.
         */
        public String device_token = AccountManager.getInstance().getRegistrationID();
        public String token = AccountManager.getInstance().getToken();
    }
}
