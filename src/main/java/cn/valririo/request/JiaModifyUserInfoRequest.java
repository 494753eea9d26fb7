/*
 * Builds the request for the "/user/update" endpoint, and getRequestName returns that path.
 * Callers fill the inner Body through the setters. Each setter writes into the one Body created
 * with the request, so a value stays until it is set again. Fields that are never set keep Java
 * defaults: null for the strings and 0 for sex and experance.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;

public class JiaModifyUserInfoRequest extends JiaHttpRequest implements RequestBean {

    private String action = "/user/update";
    /**
     * Created once per request and never replaced, so every setter mutates this same instance.
     * Body is a non-static inner class, so each Body also holds a reference to the request that
     * created it.
     */
    public JiaModifyUserInfoRequest.Body body = new JiaModifyUserInfoRequest.Body();

    @Override
    public String getRequestName() {


        return action;
    }

    public void setCareer(String career) {
        body.career = career;
    }
    public void setName(String nameStr) {
        body.name=nameStr;
    }
    public void setAvatar(String avatar) {
        body.avatar = avatar;
    }

    public void setPhone(String phone) {
        body.phone = phone;
    }

    public void setCorporation(String corporation) {
        body.corporation = corporation;
    }

    public void setCorporationDesc(String corporationDesc) {
        body.corporationDesc = corporationDesc;
    }

    public void setIndustry(String industry) {
        body.industry = industry;
    }



    public void setServer_province(String server_province) {
        body.server_province = server_province;
    }

    public void setServer_city(String server_city) {
        body.server_city = server_city;
    }

    public void setServer_county(String server_county) {
        body.server_county = server_county;
    }

    /**
     * Stored as a plain int with no range check, so a value that is never set reads as 0.
     */
    public void setSex(int sex) {
        body.sex = sex;
    }

    /**
     * Taken as given with no bounds check, and it defaults to 0 when not set.
     */
    public void setExperance(int experance) {
        body.experance = experance;
    }

    public void setBirdhday(String birdhday) {
        body.birdhday = birdhday;
    }

    public void setSkillStyle(String skillStyle) {
        body.skillStyle = skillStyle;
    }

    public void setIntroduce(String introduce) {
        body.introduce = introduce;
    }

    public class Body {


        public String avatar;

        public String name;
        public String phone;

        public String corporation;  //公司名称

        public String corporationDesc; //公司描述

        public String industry;

        public String career;

        public String server_province;//服务城市编号-省级

        public String server_city; //服务城市编号-市级

        public String server_county; //服务城市编号-县级

        public int sex; //用户性别

        public int experance;  //从业经验

        public String birdhday; //生日

        public String skillStyle;//拿手风格

        public String introduce;

    }
}
