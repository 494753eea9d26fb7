/*
 * Caches the current account in memory and mirrors it as JSON in one private preferences file. The
 * account has two parts: the user profile, and extra data such as the token, push id, advert data
 * and a popup flag. Each part is loaded lazily on first access and replaced by a blank object when
 * nothing is stored. Every setter of extra data rewrites that whole part at once. Logout clears
 * the user and the token but keeps the push id and advert values.
 */
package cn.valririo.common.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.valririo.bean.UserInfoBean;
import cn.valririo.bean.UserMoreInfoBean;
import cn.valririo.toolkit.BaseActivity;

import com.google.gson.Gson;

/**
 * 当前账号：用户信息（UserInfoBean）和 token、推送 id、广告等其它信息（UserMoreInfoBean），
 * 都以 JSON 保存在私有 SharedPreferences "account" 里，重启后仍在。
 */
public class AccountManager {
    private static final String SP_NAME = "account";
    private static final String KEY_USER = "user";
    private static final String KEY_MORE = "more";

    private static AccountManager instance;
    private Gson gson = new Gson();
    private UserInfoBean user;
    private UserMoreInfoBean more;
    /**
     * Held only in memory: it starts false on each launch and is never written to preferences.
     */
    private boolean editPersonalInfo;

    public static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    private SharedPreferences sp() {
        return AppManager.getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 未登录时返回一个空的用户，不会返回 null。
     */
    public UserInfoBean getUser() {
        if (user == null) {
            // Parsed once and then cached. An empty stored string parses to null, which is
            // replaced by a blank user, so callers never see null.
            user = gson.fromJson(sp().getString(KEY_USER, ""), UserInfoBean.class);
            if (user == null) {
                user = new UserInfoBean();
            }
        }
        return user;
    }

    /**
     * 只替换内存中的用户；传 null 时下次 getUser 重新读取已保存的用户。
     */
    public void setUser(UserInfoBean user) {
        // Nothing is written here, so a restart still brings back the last user passed to save.
        this.user = user;
    }

    public void save(UserInfoBean user) {
        this.user = user;
        // The cache is replaced before the commit, so getUser returns the new user even if the
        // write fails.
        sp().edit().putString(KEY_USER, gson.toJson(user)).commit();
    }

    public String getUserId() {
        return getUser().getId();
    }

    private UserMoreInfoBean more() {
        if (more == null) {
            more = gson.fromJson(sp().getString(KEY_MORE, ""), UserMoreInfoBean.class);
            if (more == null) {
                more = new UserMoreInfoBean();
                // The popup flag is true only when no extra data has ever been stored; a saved
                // false survives restarts.
                more.mjVideoPopFlag = true;
            }
        }
        return more;
    }

    private void saveMore() {
        // Serialises the whole extra-data object, so each setter rewrites every field, not just
        // the one it changed.
        sp().edit().putString(KEY_MORE, gson.toJson(more())).commit();
    }

    public String getToken() {
        return more().token;
    }

    public void setToken(String token) {
        more().token = token;
        saveMore();
    }

    public String getRegistrationID() {
        // Null becomes "". getToken and the advert getters, by contrast, may still return null.
        return more().registrationID == null ? "" : more().registrationID;
    }

    public void setRegistrationID(String registrationID) {
        more().registrationID = registrationID;
        saveMore();
    }

    public String getAdvertID() {
        return more().advertId;
    }

    public void setAdvertID(String advertId) {
        more().advertId = advertId;
        saveMore();
    }

    public String getAdvertClickUrl() {
        return more().advertClickUrl;
    }

    public void setAdvertClickUrl(String advertClickUrl) {
        more().advertClickUrl = advertClickUrl;
        saveMore();
    }

    public int getAdvertExistTime() {
        return more().advertExistTime;
    }

    public void setAdvertExistTime(int advertExistTime) {
        more().advertExistTime = advertExistTime;
        saveMore();
    }

    public boolean getVideoPopFlag() {
        return more().mjVideoPopFlag;
    }

    public void setVideoPopFlag(boolean flag) {
        more().mjVideoPopFlag = flag;
        saveMore();
    }

    public void setSosHelpUrl(String url) {
        more().sosHelpUr = url;
        saveMore();
    }

    public void setEditPersonalInfo(boolean editPersonalInfo) {
        this.editPersonalInfo = editPersonalInfo;
    }

    /**
     * 资料（姓名、公司、行业、职业、城市）不全，且本次还没打开过完善信息页。
     */
    public boolean userHaveEmptyMsg() {
        UserInfoBean u = getUser();
        // Once editPersonalInfo is set this stays false for the rest of the process, however empty
        // the fields are.
        return !editPersonalInfo && (TextUtils.isEmpty(u.getName()) || TextUtils.isEmpty(u.getCorporation())
                || TextUtils.isEmpty(u.getIndustry()) || TextUtils.isEmpty(u.getCareer())
                || TextUtils.isEmpty(u.getServer_city()));
    }

    /**
     * 退出登录：清除 token 和用户信息，推送 id 与广告缓存保留。
     */
    public void logout(BaseActivity activity) {
        // The token becomes an empty string rather than null. Removing the stored user means a
        // restart shows a blank account too.
        user = new UserInfoBean();
        more().token = "";
        editPersonalInfo = false;
        sp().edit().remove(KEY_USER).commit();
        saveMore();
    }
}
