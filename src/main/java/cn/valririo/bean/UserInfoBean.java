/*
 * Holds the user's profile, service area and membership as public fields, with getter and setter
 * pairs for many of them. getVip() never returns null: on its first call it creates and keeps an
 * all-false Vip when none was loaded. getLaunchWindow() returns null when there is no launch
 * window. The nested types are Serializable too, so vip and launchWindow go through Java
 * serialization together with the bean.
 */
package cn.valririo.bean;

import cn.valririo.response.JiaBaseResponse;

import java.io.Serializable;

/**
 * 用户信息：用户信息接口的返回，也是 AccountManager 本地保存的当前用户。
 * 手机号只有一个字段 phone，登录写入的 mobile 即是启动时读取的 phone。
 */
public class UserInfoBean extends JiaBaseResponse implements Serializable {

    /**
     * id and userid are separate fields; userid has a setter, and id is read through getId().
     */
    public String id;
    public String userid;
    public String phone;
    public String name;
    public String img;
    public String openId;
    public String avatarUrl;
    public String industry;
    public String career;
    public String corporation;
    public String corporationDesc;
    public String corporationLogo;
    public String skillStyle;
    public int sex;
    public String birdhday;
    public int experance;
    public String introduce;
    public String inviteCode;
    public String server_province;
    /**
     * Region codes and their display names are separate fields. The *Name fields have getters
     * only.
     */
    public String server_city;
    public String server_county;
    public String server_provinceName;
    public String server_cityName;
    public String server_countyName;
    /**
     * Private, so it is read through getVip(), which supplies an empty Vip when this field is
     * null.
     */
    private Vip vip;
    /**
     * May be null; it is read through getLaunchWindow().
     */
    private LaunchWindow launchWindow;

    /**
     * 会员权益，未开通时各项均为 false。
     */
    public static class Vip implements Serializable {
        /**
         * All flags default to false, so a Vip created by getVip() grants nothing.
         */
        public boolean isVip;
        public boolean isBudget;
        public boolean isDesignLayout;
        public boolean isHydropower;
        public boolean isCalculageAmount;
        public boolean isMarketingGuest;
        /**
         * Kept as text and not parsed here.
         */
        public String endDate;

        public boolean isVip() {
            return isVip;
        }

        public boolean isBudget() {
            return isBudget;
        }

        public boolean isDesignLayout() {
            return isDesignLayout;
        }

        public boolean isHydropower() {
            return isHydropower;
        }

        public boolean isCalculageAmount() {
            return isCalculageAmount;
        }

        public boolean isMarketingGuest() {
            return isMarketingGuest;
        }

        public String getEndDate() {
            return endDate;
        }
    }

    /**
     * 启动弹窗：type 为 "mini" 时显示图片弹窗，否则打开 url 页面。
     */
    public static class LaunchWindow implements Serializable {
        public String id;
        public String type;
        public String url;
        public String imgUrl;
        public boolean canClose;
        public int activeTime;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        /**
         * Named getimgUrl with a lower-case i, so callers must use that exact name.
         */
        public String getimgUrl() {
            return imgUrl;
        }

        public boolean isCanClose() {
            return canClose;
        }

        public int getActiveTime() {
            return activeTime;
        }
    }

    /**
     * Creates the Vip on first use and stores it, so later calls return the same object, and
     * changes made to it stay in this bean.
     */
    public Vip getVip() {
        if (vip == null) {
            vip = new Vip();
        }
        return vip;
    }

    /**
     * Unlike getVip(), no default is created here, so callers must check for null.
     */
    public LaunchWindow getLaunchWindow() {
        return launchWindow;
    }

    public String getId() {
        return id;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobile() {
        return phone;
    }

    /**
     * Writes the same field as setPhone(), so whichever runs last wins.
     */
    public void setMobile(String mobile) {
        this.phone = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getCareer() {
        return career;
    }

    public void setCareer(String career) {
        this.career = career;
    }

    public String getCorporation() {
        return corporation;
    }

    public void setCorporation(String corporation) {
        this.corporation = corporation;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getServer_province() {
        return server_province;
    }

    public void setServer_province(String server_province) {
        this.server_province = server_province;
    }

    public String getServer_city() {
        return server_city;
    }

    public void setServer_city(String server_city) {
        this.server_city = server_city;
    }

    /**
     * server_county has a setter but no getter; the public field is read directly.
     */
    public void setServer_county(String server_county) {
        this.server_county = server_county;
    }

    public String getServer_provinceName() {
        return server_provinceName;
    }

    public String getServer_cityName() {
        return server_cityName;
    }

    public String getServer_countyName() {
        return server_countyName;
    }
}
