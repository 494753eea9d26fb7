package cn.valririo.util;

import cn.valririo.response.JiaBaseResponse;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

/**
 * 共用的 Gson 实例与解析方法。
 */
public class GSONUtil {
    public static Gson gson = new Gson();

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    /**
     * 把返回的 result 解析成该请求对应的响应类；result 不是对象（数组、文字）时得到一个空的响应，
     * 内容由调用者从原文读取。没有对应类时返回 null。
     */
    public static JiaBaseResponse getResponseBean(String json, Class<?> cls) {
        if (cls == null || !JiaBaseResponse.class.isAssignableFrom(cls)) {
            return null;
        }
        JsonElement element = new JsonParser().parse(json);
        return (JiaBaseResponse) gson.fromJson(element.isJsonObject() ? element : new JsonObject(), cls);
    }
}
