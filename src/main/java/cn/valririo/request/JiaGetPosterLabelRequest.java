/*
 * Calls "/poster/queryTag" with an empty Body, so the path is the only request-specific data.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;

public class JiaGetPosterLabelRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/poster/queryTag";
    public Body body = new Body();

    public class Body {

    }

    @Override
    public String getRequestName() {
        return action;
    }
}
