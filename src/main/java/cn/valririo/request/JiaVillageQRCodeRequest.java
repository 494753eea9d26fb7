/*
 * Builds the "/designer/vCode/query" request for a village. Both the token and the designer id are
 * read from AccountManager when the request is constructed.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

public class JiaVillageQRCodeRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/designer/vCode/query";

    public JiaVillageQRCodeRequest.Body body = new JiaVillageQRCodeRequest.Body();

    public void setVillage(String village) {
        body.village = village;
    }

    public class Body {

        public String village;

        public String token = AccountManager.getInstance().getToken();

        /**
         * Calls getUser().getId() during construction, so building this request needs a user in
         * AccountManager; a null user throws here.
         */
        public String designerId = AccountManager.getInstance().getUser().getId();

    }


    @Override
    public String getRequestName(){


        return action;
    }
}
