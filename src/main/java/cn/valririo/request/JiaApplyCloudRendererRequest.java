/*
 * Holds the ids passed to "/render/make". The caller sets eHouseId, houseId and schemeId, while
 * the token is taken from AccountManager when the request is built.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

// 渲染接口
public class JiaApplyCloudRendererRequest extends JiaHttpRequest implements RequestBean {

    private String action = "/render/make";

    public Body body = new Body();

    public void setEHouseId(String eHouseId) {
        this.body.eHouseId = eHouseId;
    }

    public void setHouseId(String houseId) {
        this.body.houseId = houseId;
    }

    public void setSchemeId(String schemeId) {
        this.body.schemeId = schemeId;
    }
    /**
     * All fields are public, so they can also be assigned directly on body without the setters.
     */
    public class Body {
        public String token = AccountManager.getInstance().getToken();
        public String eHouseId;
        public String houseId;
        public String schemeId;
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
