/* Part of the server replacement: the measuring and design pages: the banner, design versions,
   the house's design and its circuit state, fee layouts (orders are created unpaid and stay so)
   and the designer's cases. */
package homedraw.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import homedraw.server.HomeServer.ApiError;

class DesignRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(HomeServer s) {
        Store store = s.store;

        // ---- the measuring page ----
        s.route("/advert/banner", r -> {
            JsonArray banners = new JsonArray();
            for (JsonElement e : store.seedArray("banners")) {
                JsonObject banner = e.getAsJsonObject().deepCopy();
                banner.addProperty("imgSrc", s.url() + banner.get("imgSrc").getAsString());
                banner.addProperty("url", s.url() + banner.get("url").getAsString());
                banners.add(banner);
            }
            return banners;
        });

        // ---- the house's design: versions and circuits ----
        s.route("/sdk/house/survey_design_version_compare", r -> {
            JsonObject house = HouseRoutes.house(s, r);
            JsonObject design = design(house);
            JsonObject result = HouseRoutes.identifer(house.get("_id").getAsString());
            // the design was made on the survey as it is now, or there is no design yet
            result.addProperty("versionAgreed", design == null || surveyVersion(design) == surveyVersion(house));
            result.addProperty("surveyVertion", surveyVersion(house));
            return result;
        });
        s.route("/sdk/house/query_circuit_layout_state", r -> {
            JsonObject house = HouseRoutes.house(s, r);
            JsonObject design = design(house);
            JsonObject result = HouseRoutes.identifer(house.get("_id").getAsString());
            result.addProperty("isCircuit", design != null && design.has("circuit") && design.get("circuit").getAsBoolean());
            return result;
        });
        // the engine's layout and circuit views open a design of the house ("HOUSE_DESIGN" makes it
        // when missing); merging takes the survey as it is now and clears the circuits, laying the
        // circuits out marks them laid
        s.route("/sdk/house/open_design", r -> {
            JsonObject house = HouseRoutes.house(s, r);
            String fileId = r.need("fileId", "请选择方案");
            JsonObject option = r.obj("option");
            JsonObject design = null;
            for (JsonElement e : house.getAsJsonArray("files")) {
                JsonObject file = e.getAsJsonObject();
                if (fileId.equals(file.get("_id").getAsString()) || fileId.equals(file.get("tag").getAsString())) {
                    design = file;
                    break;
                }
            }
            if (design == null) {
                if (!"HOUSE_DESIGN".equals(fileId)) {
                    throw new ApiError(1404, "方案不存在");
                }
                design = HouseRoutes.file(s, "HOUSE_DESIGN", "布局方案");
                design.addProperty("surveyVersion", surveyVersion(house));
                house.getAsJsonArray("files").add(design);
            }
            if (flag(option, "mergeSurveyChanged")) {
                design.addProperty("surveyVersion", surveyVersion(house));
                design.addProperty("circuit", false);
            }
            if (flag(option, "isLayoutCircuit")) {
                design.addProperty("circuit", true);
            }
            HouseRoutes.touch(house);
            JsonObject result = HouseRoutes.identifer(house.get("_id").getAsString());
            result.add("file", design.deepCopy());
            return result;
        });

        // ---- fee layouts ----
        s.route("/otherGoods/unifiedOrder", r -> {
            JsonObject user = r.user();
            String type = r.need("type", "请选择商品");
            if (!"house_design".equals(type)) {
                throw new ApiError(1001, "商品不存在");
            }
            JsonObject house = HouseRoutes.house(s, r, r.need("houseId", "请选择房屋"));
            String id = store.newId();
            JsonObject order = new JsonObject();
            order.addProperty("id", id);
            order.addProperty("type", type);
            order.addProperty("houseId", house.get("_id").getAsString());
            order.addProperty("phone", user.get("phone").getAsString());
            order.addProperty("payFrom", r.str("payFrom"));
            order.addProperty("paid", false);
            order.addProperty("createdAt", HouseRoutes.now());
            store.table("orders").put(id, order);
            // the WeChat prepay parameters of this order; the payment itself never reaches this server
            JsonObject merchant = store.seedObject("wxPay");
            JsonObject pay = new JsonObject();
            pay.addProperty("orderId", id);
            pay.addProperty("appid", merchant.get("appid").getAsString());
            pay.addProperty("partnerid", merchant.get("partnerid").getAsString());
            pay.addProperty("prepayid", "wx" + id);
            pay.addProperty("noncestr", Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36));
            pay.addProperty("timestamp", Long.toString(System.currentTimeMillis() / 1000));
            pay.addProperty("package", "Sign=WXPay");
            // A real WeChat APP payment gets its prepayid from WeChat's unified-order API, and its
            // sign is an MD5 or HMAC-SHA256 over the sorted payment parameters plus the merchant's
            // API key. Here the prepayid is only "wx" plus the order id, and the sign is the first
            // 32 characters, upper-cased, of a hash over this object's JSON text, which also
            // includes orderId.
            pay.addProperty("sign", Routes.hash(pay.toString()).substring(0, 32).toUpperCase());
            return pay;
        });

        // ---- the designer's cases ----
        s.route("/designer/cases", r -> {
            String designer = r.user().get("id").getAsString();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject c : store.list("cases")) {
                if (designer.equals(c.get("designerId").getAsString())) {
                    mine.add(0, c);   // newest first
                }
            }
            int limit = Math.max(1, r.num("limit", 20));
            int from = (Math.max(1, r.num("page", 1)) - 1) * limit;
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(mine.size(), from + limit); i++) {
                page.add(mine.get(i).deepCopy());
            }
            return page;
        });
        s.route("/case/delete", r -> {
            String designer = r.user().get("id").getAsString();
            String id = r.need("manualId", "请选择案例");
            JsonObject c = store.table("cases").get(id);
            if (c == null || !designer.equals(c.get("designerId").getAsString())) {
                throw new ApiError(1404, "案例不存在");
            }
            store.table("cases").remove(id);
            JsonObject result = new JsonObject();
            result.addProperty("id", id);
            return result;
        });
    }

    /** 1 when an order of the house's fee layout is paid, 0 otherwise. */
    static int payState(HomeServer s, String houseId) {
        for (JsonObject order : s.store.list("orders")) {
            // the orders table also holds the VIP orders, which carry no house
            if (order.has("type") && "house_design".equals(order.get("type").getAsString())
                    && houseId.equals(order.get("houseId").getAsString()) && order.get("paid").getAsBoolean()) {
                return 1;
            }
        }
        return 0;
    }

    /** The house's files; once its fee layout is paid, with the layout plan made for it. */
    static JsonArray files(HomeServer s, JsonObject house) {
        JsonArray files = house.getAsJsonArray("files");
        if (payState(s, house.get("_id").getAsString()) == 1) {
            boolean made = false;
            for (JsonElement e : files) {
                made |= e.getAsJsonObject().has("layoutType");
            }
            if (!made) {
                JsonObject layout = HouseRoutes.file(s, "HOUSE_LAYOUT", house.get("village").getAsString() + " 布局方案");
                layout.addProperty("layoutType", "capacity");
                layout.addProperty("surveyVersion", surveyVersion(house));
                files.add(layout);
            }
        }
        return files.deepCopy();
    }

    /** The house's first design, or null. */
    private static JsonObject design(JsonObject house) {
        for (JsonElement e : house.getAsJsonArray("files")) {
            if ("HOUSE_DESIGN".equals(e.getAsJsonObject().get("tag").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The survey's version (1 until it is measured again), or the one a design was made on. */
    private static int surveyVersion(JsonObject o) {
        return o.has("surveyVersion") ? o.get("surveyVersion").getAsInt() : 1;
    }

    private static boolean flag(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() && o.get(key).getAsBoolean();
    }
}
