/*
 * Calls "/poster/getSample" with an empty Body and no setters, so only the path distinguishes this
 * request.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;

public class JiaGetSampleCasesRequest extends JiaHttpRequest implements RequestBean{
    private String action = "/case/getSample";
    public Body body = new Body();

    public class Body {
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
