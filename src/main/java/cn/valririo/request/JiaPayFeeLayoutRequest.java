/*
 * Builds the order request for "/otherGoods/unifiedOrder". It carries a type and a house id set by
 * the caller, plus a token, source tag and ip that are filled in when the request is constructed.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

public class JiaPayFeeLayoutRequest extends JiaHttpRequest implements RequestBean {

    private String action = "/otherGoods/unifiedOrder";

    public JiaPayFeeLayoutRequest.Body body = new JiaPayFeeLayoutRequest.Body();

    public void setType(String type) {
        body.type = type;
    }

    public void setHouseId(String houseId) {
        body.houseId = houseId;
    }

    public class Body {
        public String type;

        public String houseId;

        /**
         * Read from AccountManager once, when the Body is created with the request. A token that
         * changes later is not picked up by this instance.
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
