/*
 * Queries "/poster/query" for one tag id. Body has no token, and tagId stays null until setTagId
 * is called.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;

public class JiaGetPosterRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/poster/query";
    public Body body = new Body();

    public void setTagId(String tagId) {
        this.body.tagId = tagId;
    }

    public class Body {
        public String tagId;
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
