/*
 * Tutorial-video list fetch with a token-only body captured at construction.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

/**
 * 教程视频列表
 */
public class JiaGetVideoListRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/app/videos";
    public Body body = new Body();

    public class Body {
        public String token = AccountManager.getInstance().getToken();
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
