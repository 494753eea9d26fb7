/*
 * Builds the "/authWx" request. It carries only an openId, which callers set and read through the
 * request's own accessors.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;

public class JiaWeiXinAuthRequest  extends JiaHttpRequest implements RequestBean {
    private String action="/authWx";

    public JiaWeiXinAuthRequest.Body body=new JiaWeiXinAuthRequest.Body();

    public JiaWeiXinAuthRequest(){
        super();
    }
    /**
     * openId is private, yet getOpenId and setOpenId below reach it, because Java lets an
     * enclosing class access its inner class's private members.
     */
    public class Body{
        //微信登录返回的openId参数
        private String openId;
    }


    public String getOpenId() {
        return body.openId;
    }


    public void setOpenId(String openId) {
        this.body.openId = openId;
    }


    @Override
    public String getRequestName() {
        return action;
    }
}
