/*
 * Builds the order request for "/pay/unifiedOrder2" for one good, set through setGoodId. The
 * token, the "APP" source tag and the fixed ip are filled in when the request is constructed.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

public class JiaPayMentRequest  extends JiaHttpRequest implements RequestBean {

    private String action = "/pay/unifiedOrder2";

    public JiaPayMentRequest.Body body = new JiaPayMentRequest.Body();

    public void setGoodId(String goodId) {
        body.goodId = goodId;
    }

    public class Body {


        public String goodId; //商品id

        /**
         * Captured at construction time, so the token must already be in AccountManager when this
         * request is created.
         */
        public String token = AccountManager.getInstance().getToken();

        public String payFrom = "APP";

        public String ip= "127.0.0.1";

    }

    @Override
    public String getRequestName(){


        return action;
    }
}
