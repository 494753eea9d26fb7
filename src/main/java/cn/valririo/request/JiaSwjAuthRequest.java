/*
 * Builds the "/swj/auth" request. Its only body field is a token that defaults to AccountManager's
 * token at construction time.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

public class JiaSwjAuthRequest extends JiaHttpRequest implements RequestBean{
    private String action = "/swj/auth";

    public JiaSwjAuthRequest.Body body = new JiaSwjAuthRequest.Body();

    /**
     * Replaces the token captured at construction, and passing null leaves the field null.
     */
    public void setToken(String token) {
        body.token = token;
    }

    public class Body {

        public String token = AccountManager.getInstance().getToken();

    }


    @Override
    public String getRequestName(){


        return action;
    }
}
