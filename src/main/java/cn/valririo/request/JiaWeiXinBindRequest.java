/*
 * Builds the "/bindWx" request from seven fields: name, smsCode, openId, password, img, phone and
 * inviteCode. Each field has a getter and setter on the request that read or write the single Body
 * created with it. Nothing is filled in automatically, so any field never set stays null.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;

public class JiaWeiXinBindRequest extends JiaHttpRequest implements RequestBean {
    private String action="/bindWx";

    public JiaWeiXinBindRequest.Body body=new JiaWeiXinBindRequest.Body();

    public JiaWeiXinBindRequest(){
        super();
    }
    public class Body{
        //人员姓名
        public String name;

        /**
         * name, openId and password are public on Body, but smsCode, img, phone and inviteCode are
         * private. From outside this file, those four can only be reached through the request's
         * accessors.
         */
        private String smsCode;

        public String openId;

        public String password;

        private String img;

        private String phone;

        private String inviteCode;
    }

    public String getSmsCode() {
        return body.smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.body.smsCode = smsCode;
    }
    public String getOpenId() {
        return body.openId;

    }

    public void setOpenId(String openId) {
        this.body.openId = openId;
    }
    public void setName(String nameStr) {
        this.body.name = nameStr;
    }
    public String getName() {
        return body.name;
    }

    public String getPhone() {
        return body.phone;
    }

    public void setPhone(String phoneNum) {
        this.body.phone = phoneNum;
    }
    public String getImg() {
        return body.img;
    }

    public void setImg(String imgUrl) {
        this.body.img = imgUrl;
    }
    public String getPassword() {
        return body.password;
    }


    public void setPassword(String password) {
        this.body.password = password;
    }
    public String getInviteCode() {
        return body.inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.body.inviteCode = inviteCode;
    }



    @Override
    public String getRequestName() {
        return action;
    }
}
