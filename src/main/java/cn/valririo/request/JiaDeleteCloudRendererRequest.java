/*
 * Lists render ids for "/render/delete". The token is captured at construction, and setRenderIds
 * stores the caller's own list, so later changes to that list also change the body.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

import java.util.List;

public class JiaDeleteCloudRendererRequest extends JiaHttpRequest implements RequestBean {

    private String action = "/render/delete";
    public Body body = new Body();

    public void setRenderIds(List<String> renderIds) {
        this.body.renderIds = renderIds;
    }
    public class Body {
        public String token = AccountManager.getInstance().getToken();
        public List<String> renderIds;
    }

    @Override
    public String getRequestName() {
        return action;
    }

}
