/*
 * Lists a designer's cases page by page through "/designer/cases". The setters cover the token,
 * designer id, page and limit.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

/**
 * 接口名称：获取自己的作品列表
 */
public class JiaGetDesignCasesRequest extends JiaHttpRequest implements RequestBean{
    private String action = "/designer/cases";
    public Body body = new Body();

    public void setToken(String token) {
        this.body.token = token;
    }

    public void setDesignerId(String designerId) {
        this.body.designerId = designerId;
    }

    public void setPage(int page) {
        this.body.page = page;
    }

    public void setLimit(int limit) {
        this.body.limit = limit;
    }

    public class Body {
        public String token = AccountManager.getInstance().getToken(); // 必须
        private String designerId;
        /**
         * The defaults give page 1 with 20 entries; the fields are private, so only the outer
         * class's setters change them.
         */
        private int page = 1;
        private int limit = 20;
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
