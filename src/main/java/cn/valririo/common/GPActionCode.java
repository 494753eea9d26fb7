/*
 * Supplies the server base address and picks the response class that a reply to a given API path
 * is parsed into. The address is read once, when the class loads, from a system property with a
 * local default. The thumbnail URL is built from that address at the same moment. Lookups strip
 * any query string before consulting a fixed table, and a path without its own entry falls back to
 * the base response type, as does null.
 */
package cn.valririo.common;

import cn.valririo.bean.UserInfoBean;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.response.JiaVersionUpdateResponse;
import cn.valririo.response.JiaVideoListResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务端地址与接口返回类型。
 */
public class GPActionCode {
    /**
     * 服务端地址：系统属性 homedraw.server，未设置时为本机。
     */
    public static String IP = System.getProperty("homedraw.server", "http://127.0.0.1:8080");
    /**
     * This is concatenated during class initialisation, so assigning a new value to IP afterwards
     * does not change this URL.
     */
    public static String THUMBURL = IP + "/house/thumb";
    public static final String WeiXin_AppId = "YOUR_WECHAT_APP_ID";

    /**
     * Keys are bare paths without a query string; the static block below fills the map once.
     */
    private static final Map<String, Class> responseClasses = new HashMap<>();

    static {
        responseClasses.put("/user/info", UserInfoBean.class);
        responseClasses.put("/app/version", JiaVersionUpdateResponse.class);
        responseClasses.put("/app/videos", JiaVideoListResponse.class);
    }

    /**
     * 按接口路径（可带 ?查询参数）找返回类型，没有专门类型的为 JiaBaseResponse。
     */
    public static Class findClass(String action) {
        if (action == null) {
            return JiaBaseResponse.class;
        }
        int query = action.indexOf('?');
        // Example: "/app/videos?page=2" is cut at the '?' to "/app/videos" and resolves to
        // JiaVideoListResponse, while "/app/other" finds no entry and gets JiaBaseResponse.
        Class cls = responseClasses.get(query >= 0 ? action.substring(0, query) : action);
        return cls != null ? cls : JiaBaseResponse.class;
    }
}
