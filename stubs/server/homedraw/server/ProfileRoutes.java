/* Part of the server replacement: settings, feedback, personal info, version, VIP purchase. */
package homedraw.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import homedraw.server.HomeServer.ApiError;
import homedraw.server.HomeServer.Req;

class ProfileRoutes {
    /** Profile fields the app may change with /user/update. */
    private static final String[] TEXT_FIELDS = {"name", "corporation", "corporationDesc", "industry", "career",
            "birdhday", "skillStyle", "introduce"};

    static void register(HomeServer s) {
        Store store = s.store;

        s.route("/user/updateInviteCode", r -> {
            JsonObject user = r.user();
            user.addProperty("inviteCode", r.need("inviteCode", "请填写邀请码"));
            return Routes.publicUser(user);
        });
        s.route("/user/suggestion", r -> {
            JsonObject user = r.user();
            JsonObject suggestion = new JsonObject();
            suggestion.addProperty("id", store.newId());
            suggestion.addProperty("phone", user.get("phone").getAsString());
            suggestion.addProperty("content", r.need("content", "请填写反馈内容"));
            suggestion.addProperty("time", System.currentTimeMillis());
            store.table("suggestions").put(suggestion.get("id").getAsString(), suggestion);
            return suggestion;
        });
        s.route("/user/update", r -> update(s, r));
        s.route("/user/avatar/", r -> {
            JsonObject avatar = store.table("avatars").get(r.path.substring("/user/avatar/".length()));
            if (avatar == null) {
                throw new ApiError(1009, "头像不存在");
            }
            return new HomeServer.Raw("image/png", Base64.getDecoder().decode(avatar.get("data").getAsString()));
        });

        // ---- VIP purchase: orders are created unpaid and stay so ----
        s.route("/pay/unifiedOrder2", r -> {
            JsonObject user = r.user();
            String goodId = r.need("goodId", "请选择商品");
            JsonObject good = null;
            for (JsonElement e : store.seedArray("goods")) {
                if (goodId.equals(e.getAsJsonObject().get("goodId").getAsString())) {
                    good = e.getAsJsonObject();
                }
            }
            if (good == null) {
                good = RenderRoutes.good(s, user, goodId);   // a cloud render waiting for its payment
            }
            if (good == null) {
                throw new ApiError(1011, "商品不存在");
            }
            JsonObject order = new JsonObject();
            order.addProperty("orderId", store.newId());
            order.addProperty("phone", user.get("phone").getAsString());
            order.addProperty("goodId", goodId);
            order.addProperty("price", good.get("price").getAsInt());
            order.addProperty("payFrom", r.str("payFrom"));
            order.addProperty("payState", "NOTPAY");
            store.table("orders").put(order.get("orderId").getAsString(), order);
            return wxPay(store, order);
        });
        s.route("/pay/orderQuery", r -> {
            JsonObject user = r.user();
            JsonObject order = store.table("orders").get(r.need("out_trade_no", "缺少订单号"));
            if (order == null || !order.get("phone").getAsString().equals(user.get("phone").getAsString())) {
                throw new ApiError(1012, "订单不存在");
            }
            JsonObject result = new JsonObject();
            result.addProperty("out_trade_no", order.get("orderId").getAsString());
            result.addProperty("payState", order.get("payState").getAsString());
            return result;
        });
    }

    /**
     * A JSON body changes the fields it carries; a multipart body with "avatar" replaces the avatar,
     * one with "corporationLogo" the company logo.
     */
    private static Object update(HomeServer s, Req r) throws ApiError {
        JsonObject user = r.user();
        byte[] image = r.files.get("avatar");
        byte[] logo = r.files.get("corporationLogo");
        if (image != null || logo != null) {
            JsonObject avatar = new JsonObject();
            avatar.addProperty("id", s.store.newId());
            avatar.addProperty("data", Base64.getEncoder().encodeToString(image != null ? image : logo));
            s.store.table("avatars").put(avatar.get("id").getAsString(), avatar);
            String url = s.url() + "/user/avatar/" + avatar.get("id").getAsString();
            user.addProperty(image != null ? "avatarUrl" : "corporationLogo", url);
            JsonObject result = new JsonObject();
            result.addProperty(image != null ? "avatar" : "corporationLogo", url);
            return result;
        }
        for (String field : TEXT_FIELDS) {
            if (r.str(field) != null) {
                user.addProperty(field, r.str(field));
            }
        }
        if (r.str("sex") != null) {
            user.addProperty("sex", r.num("sex", 0));
        }
        if (r.str("experance") != null) {
            user.addProperty("experance", r.num("experance", 0));
        }
        JsonObject cities = s.store.seedObject("cities");
        String province = r.str("server_province");
        String city = r.str("server_city");
        String county = r.str("server_county");
        if (province != null) {
            user.addProperty("server_province", province);
            user.addProperty("server_provinceName", name(cities.getAsJsonObject("province"), province));
            user.addProperty("server_city", city);
            user.addProperty("server_cityName", name(cities.getAsJsonObject("city").getAsJsonObject(province), city));
            user.addProperty("server_county", county);
            user.addProperty("server_countyName", name(cities.getAsJsonObject("county").getAsJsonObject(province + "-" + city), county));
        }
        return Routes.publicUser(user);
    }

    private static String name(JsonObject names, String id) {
        return names == null || id == null || !names.has(id) ? null : names.get(id).getAsString();
    }

    /** The WeChat pay fields of an order; the sign is the MD5 of the sorted fields (no merchant here). */
    private static JsonObject wxPay(Store store, JsonObject order) {
        JsonObject merchant = store.seedObject("wxPay");
        Map<String, String> fields = new TreeMap<>();
        fields.put("appid", merchant.get("appid").getAsString());
        fields.put("partnerid", merchant.get("partnerid").getAsString());
        fields.put("prepayid", "wx" + order.get("orderId").getAsString());
        fields.put("noncestr", Long.toString(System.nanoTime(), 36));
        fields.put("timestamp", Long.toString(System.currentTimeMillis() / 1000));
        fields.put("package", "Sign=WXPay");
        StringBuilder text = new StringBuilder();
        JsonObject result = new JsonObject();
        result.addProperty("orderId", order.get("orderId").getAsString());
        for (Map.Entry<String, String> field : fields.entrySet()) {
            text.append(field.getKey()).append('=').append(field.getValue()).append('&');
            result.addProperty(field.getKey(), field.getValue());
        }
        // WeChat Pay's MD5 sign (API v2) covers the sorted fields with &key= and the merchant's
        // API key appended; this stub hashes the sorted fields alone, so WeChat would not accept
        // the sign.
        result.addProperty("sign", md5(text.substring(0, text.length() - 1)).toUpperCase());
        return result;
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
