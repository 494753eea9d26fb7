/*
 * Builds the "/case/save" request, which ties a designer id and an owner id to price data passed
 * as one JSON string. The token is copied from AccountManager when the request is constructed.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

public class JiaSaveCaseRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/case/save";

    public JiaSaveCaseRequest.Body body = new JiaSaveCaseRequest.Body();


    /**
     * Takes JSON that is already serialized. Nothing here parses or checks it, so an invalid
     * string is stored as given.
     */
    public void setPriceJson(String priceJson) {
        body.priceJson = priceJson;
    }

    public void setDesignerId(String designerId) {
        body.designerId = designerId;
    }

    public void setOwnerId(String ownerId) {
        body.ownerId = ownerId;
    }

    public class Body {

        public String designerId;

        public String ownerId;

        public String priceJson; //手册信息

        public String token = AccountManager.getInstance().getToken();

    }

    @Override
    public String getRequestName(){


        return action;
    }
}
