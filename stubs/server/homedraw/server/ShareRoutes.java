/* Part of the server replacement: sharing, videos and web pages. The vendors a house can be shared
   to and the tutorial videos come from seed.json ("shareVendors", "videos"); shares to a vendor,
   the 三维家 (swj) authorisation and vendor bindings are kept per user. */
package homedraw.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import homedraw.server.HomeServer.ApiError;

class ShareRoutes {

    static void register(HomeServer s) {
        Store store = s.store;

        // ---- sharing a house to a vendor ----
        s.route("/house/share/vendors", r -> {
            r.user();
            JsonArray vendors = new JsonArray();
            for (JsonElement e : store.seedArray("shareVendors")) {
                JsonObject vendor = e.getAsJsonObject().deepCopy();
                vendor.addProperty("logoUrl", s.url() + vendor.get("logoUrl").getAsString());
                vendors.add(vendor);
            }
            return vendors;
        });
        s.route("/house/share/vendor", r -> {
            JsonObject user = r.user();
            JsonObject house = HouseRoutes.house(s, r, r.need("houseId", "请选择房屋"));
            String vendorId = r.need("vendorId", "请选择分享平台");
            if (vendor(store, vendorId) == null) {
                throw new ApiError(1001, "不支持的分享平台");
            }
            JsonObject share = new JsonObject();
            share.addProperty("id", store.newId());
            share.addProperty("houseId", house.get("_id").getAsString());
            share.addProperty("vendorId", vendorId);
            share.addProperty("vendorFields", r.str("vendorFields"));
            share.addProperty("phone", user.get("phone").getAsString());
            share.addProperty("createdAt", System.currentTimeMillis());
            store.table("vendorShares").put(share.get("id").getAsString(), share);
            return share;
        });

        // ---- 三维家: the user authorises once on the vendor's page ----
        s.route("/swj/auth", r -> {
            JsonObject user = r.user();
            JsonObject result = new JsonObject();
            boolean bound = user.has("swjBound") && user.get("swjBound").getAsBoolean();
            result.addProperty("isBind", bound);
            if (!bound) {
                String token = r.str("token") != null ? r.str("token") : r.token;
                result.addProperty("url", s.url() + "/swj/authorize?token=" + token);
            }
            return result;
        });
        // the vendor's authorisation page: opening it signed in authorises the account, and the
        // page tells the app through its swj_js bridge
        s.route("/swj/authorize", r -> {
            r.user().addProperty("swjBound", true);
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>三维家账号验证</title></head>"
                    + "<body><h1>授权成功</h1><script>window.swj_js && swj_js.swj_js();</script></body></html>";
            return new HomeServer.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });

        // ---- a vendor's designer account bound to a phone (new account when none) ----
        s.route("/bindVendor", r -> {
            String phone = r.need("clientPhone", "请填写手机号码");
            String code = r.need("smsCode", "请填写验证码");
            String designerId = r.need("designerId", "缺少设计师账号");
            String vendor = r.str("vendor") == null || r.str("vendor").isEmpty() ? "SD" : r.str("vendor");
            JsonObject user = store.user(phone);
            String password = r.str("password");
            if (user == null && (password == null || password.isEmpty())) {
                throw new ApiError(1007, "该手机号未注册，请设置密码");
            }
            if (!store.checkSmsCode(phone, code)) {
                throw new ApiError(1008, "验证码错误");
            }
            if (user == null) {
                user = Routes.newUser(store, phone, password);
            }
            if (!user.has("vendors")) {
                user.add("vendors", new JsonObject());
            }
            user.getAsJsonObject("vendors").addProperty(vendor, designerId);
            JsonObject result = new JsonObject();
            result.addProperty("phone", phone);
            result.addProperty("token", store.issueToken(phone));
            return result;
        });

        // ---- tutorial videos: a page (url) or a list ----
        s.route("/app/videos", r -> {
            r.user();
            JsonObject videos = store.seedObject("videos");
            JsonArray list = new JsonArray();
            for (JsonElement e : videos.has("list") ? videos.getAsJsonArray("list") : new JsonArray()) {
                JsonObject video = e.getAsJsonObject().deepCopy();
                video.addProperty("image", s.url() + video.get("image").getAsString());
                video.addProperty("url", s.url() + video.get("url").getAsString());
                list.add(video);
            }
            JsonObject result = new JsonObject();
            String url = videos.has("url") ? videos.get("url").getAsString() : "";
            result.addProperty("url", url.isEmpty() ? "" : s.url() + url);
            result.add("list", list);
            return result;
        });
    }

    private static JsonObject vendor(Store store, String vendorId) {
        for (JsonElement e : store.seedArray("shareVendors")) {
            if (vendorId.equals(e.getAsJsonObject().get("vendorId").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
