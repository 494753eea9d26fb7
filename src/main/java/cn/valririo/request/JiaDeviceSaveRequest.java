/*
 * Registers a device with "/user/device/save" using only the OS type and device token. Unlike the
 * delete request, this Body has no user token.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

public class JiaDeviceSaveRequest extends JiaHttpRequest implements RequestBean {

    private String action = "/user/device/save";
    public Body body = new Body();

    public void setDeviceId(String deviceToken) {
        // Saves the token in AccountManager before placing it in the body, keeping both in step.
        AccountManager.getInstance().setRegistrationID(deviceToken);
        this.body.device_token = deviceToken;
    }

    @Override
    public String getRequestName() {
        return action;
    }

    class Body {
        public String osType = "Android";
        public String device_token = AccountManager.getInstance().getRegistrationID();
    }
}
