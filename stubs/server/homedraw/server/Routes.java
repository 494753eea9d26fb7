/* Part of the server replacement: the handlers for the app's start and its accounts. */
package homedraw.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import homedraw.server.HomeServer.ApiError;

class Routes {

    static void register(HomeServer s) {
        Store store = s.store;

        s.route("/files/", Files::serve);
        HouseRoutes.register(s);
        DesignRoutes.register(s);
        DrawingRoutes.register(s);
        CalcRoutes.register(s);
        BudgetRoutes.register(s);
        ManualRoutes.register(s);
        ProfileRoutes.register(s);
        CommunityRoutes.register(s);
        MarketingRoutes.register(s);
        RenderRoutes.register(s);
        MessageRoutes.register(s);
        ShareRoutes.register(s);

        // ---- start ----
        s.route("/app/showBtn", r -> store.seed.has("showCancelBtn") ? store.seed.get("showCancelBtn").getAsString() : "0");
        s.route("/app/version", r -> {
            JsonObject latest = store.seedObject("version");
            String current = r.str("versionNo");
            if (latest.has("versionNo") && compareVersions(latest.get("versionNo").getAsString(), current) > 0) {
                return latest;
            }
            throw new ApiError(1013, "当前已是最新版本");
        });
        s.route("/advert/get", r -> {
            JsonArray adverts = store.seedArray("adverts");
            if (adverts.size() == 0) {
                return null;
            }
            JsonObject advert = adverts.get(0).getAsJsonObject().deepCopy();
            advert.addProperty("imgSrc", s.url() + advert.get("imgSrc").getAsString());
            advert.addProperty("url", s.url() + advert.get("url").getAsString());
            return advert;
        });
        s.route("/budget/individualNeeds", r -> store.seedArray("individualNeeds"));
        s.route("/budget/roomElement", r -> store.seedArray("roomElement"));
        s.route("/city/list", r -> store.seedObject("cities"));
        s.route("/manual/validCity", r -> store.seedObject("validCities"));

        // ---- the engine's session ----
        s.route("/sdk/user/login", r -> {
            String phone = r.need("phone", "请输入手机号");
            JsonObject user = store.user(phone);
            if (user == null || !user.get("password").getAsString().equals(hash(r.need("password", "请输入密码")))) {
                throw new ApiError(1004, "手机号或密码错误");
            }
            JsonObject result = new JsonObject();
            result.addProperty("token", store.issueToken(phone));
            return result;
        });
        s.route("/sdk/user/wxLogin", r -> {
            JsonObject user = store.userByToken(r.str("token"));
            if (user == null || !user.get("phone").getAsString().equals(r.str("phone"))) {
                throw new ApiError(401, "登录状态失效，请重新登录");
            }
            return null;
        });
        s.route("/sdk/user/exempt_login", r -> {
            if (store.userByToken(r.token) == null) {
                throw new ApiError(1010, "未登录");
            }
            JsonObject result = new JsonObject();
            result.addProperty("token", r.token);
            return result;
        });
        s.route("/user/device/save", r -> {
            JsonObject user = r.user();
            user.addProperty("deviceToken", r.str("device_token"));
            return phoneResult(user.get("phone").getAsString());
        });
        s.route("/user/device/delete", r -> {
            JsonObject user = r.user();
            user.remove("deviceToken");
            return phoneResult(user.get("phone").getAsString());
        });
        s.route("/user/info", r -> {
            JsonObject user = publicUser(r.user());
            if (!user.has("launchWindow") && store.seed.has("launchWindow")) {
                JsonObject window = store.seedObject("launchWindow").deepCopy();
                window.addProperty("imgUrl", s.url() + window.get("imgUrl").getAsString());
                window.addProperty("url", s.url() + window.get("url").getAsString());
                user.add("launchWindow", window);
            }
            return user;
        });

        // ---- accounts ----
        s.route("/sms/register", r -> {
            String phone = phone(r);
            if (store.user(phone) != null) {
                throw new ApiError(1005, "该手机号已注册");
            }
            store.issueSmsCode(phone);
            return phoneResult(phone);
        });
        s.route("/sms/verify", r -> {
            String phone = phone(r);
            store.issueSmsCode(phone);
            return phoneResult(phone);
        });
        s.route("/register", r -> {
            String phone = phone(r);
            String code = r.need("smsCode", "请填写验证码");
            String password = r.need("password", "请设置密码");
            if (store.user(phone) != null) {
                throw new ApiError(1005, "该手机号已注册");
            }
            checkCode(store, phone, code);
            newUser(store, phone, password);
            return phoneResult(phone);
        });
        s.route("/resetPwd", r -> {
            String phone = phone(r);
            String code = r.need("smsCode", "请填写验证码");
            String password = r.need("password", "请填写新密码");
            JsonObject user = store.user(phone);
            if (user == null) {
                throw new ApiError(1007, "该手机号未注册");
            }
            checkCode(store, phone, code);
            user.addProperty("password", hash(password));
            store.tokens.values().removeIf(phone::equals);
            return phoneResult(phone);
        });
        s.route("/authWx", r -> {
            String openId = r.need("openId", "缺少微信授权");
            for (JsonObject user : store.list("users")) {
                if (user.has("openId") && openId.equals(user.get("openId").getAsString())) {
                    return store.issueToken(user.get("phone").getAsString());
                }
            }
            throw new ApiError(1006, "微信未绑定手机号");
        });
        s.route("/bindWx", r -> {
            String openId = r.need("openId", "缺少微信授权");
            String phone = phone(r);
            checkCode(store, phone, r.need("smsCode", "请填写验证码"));
            JsonObject user = store.user(phone);
            if (user == null) {
                user = newUser(store, phone, r.need("password", "请填写密码"));
                user.addProperty("name", r.str("name"));
                user.addProperty("avatarUrl", r.str("img"));
                user.addProperty("invitedBy", r.str("inviteCode"));
            }
            user.addProperty("openId", openId);
            return store.issueToken(phone);
        });
    }

    private static String phone(HomeServer.Req r) throws ApiError {
        String phone = r.need("phone", "请填写手机号码");
        if (!phone.matches("1\\d{10}")) {
            throw new ApiError(1001, "手机号格式不正确");
        }
        return phone;
    }

    private static JsonObject phoneResult(String phone) {
        JsonObject result = new JsonObject();
        result.addProperty("phone", phone);
        return result;
    }

    private static void checkCode(Store store, String phone, String code) throws ApiError {
        if (!store.checkSmsCode(phone, code)) {
            throw new ApiError(1008, "验证码错误");
        }
    }

    /** A new account: no VIP rights, an invite code of its own. */
    static JsonObject newUser(Store store, String phone, String password) {
        JsonObject user = new JsonObject();
        user.addProperty("id", store.newId());
        user.addProperty("phone", phone);
        user.addProperty("userid", phone);
        user.addProperty("password", hash(password));
        user.addProperty("inviteCode", Integer.toString(Math.abs(phone.hashCode()) % 1000000, 36).toUpperCase());
        user.add("vip", new JsonObject());
        store.table("users").put(phone, user);
        return user;
    }

    /** The user as the app sees it: everything but the password. */
    static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }

    static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Compares dotted versions: 1.10.0 is newer than 1.9.3. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonElement copy(JsonElement e) {
        return e == null ? null : e.deepCopy();
    }
}
