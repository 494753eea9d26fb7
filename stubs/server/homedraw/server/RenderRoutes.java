/* Part of the server replacement: cloud rendering. The scheme catalogue (seed.json "schemes") that
   /scheme/list pages; the renders of each user (table "renders"), made for one of the user's houses
   and a scheme, with their state: 1 to pay, 2 rendering, 3 done, 4 failed. A render is paid through
   /pay/unifiedOrder2 with its id as goodId; orders stay unpaid, so renders stay in state 1. The
   finished sample renders (seed.json "sampleRenders") follow each user's own and cannot be deleted. */
package homedraw.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import homedraw.server.HomeServer.ApiError;
import homedraw.server.HomeServer.Req;

class RenderRoutes {

    static void register(HomeServer s) {
        Store store = s.store;

        // ---- the schemes a render or a manual is made with ----
        s.route("/scheme/list", r -> {
            r.user();
            JsonArray data = new JsonArray();
            for (JsonElement e : page(r, list(store.seedArray("schemes")), 20)) {
                JsonObject scheme = e.getAsJsonObject().deepCopy();
                String vr = scheme.get("vrUrl").getAsString();
                scheme.addProperty("vrUrl", vr.isEmpty() ? "" : s.url() + vr);
                data.add(scheme);
            }
            JsonObject comParam = new JsonObject();
            comParam.addProperty("imgurl", imgUrl(s));
            JsonObject result = new JsonObject();
            result.add("data", data);
            result.add("comParam", comParam);
            return result;
        });

        // ---- the user's renders, newest first, then the samples ----
        s.route("/render/list", r -> {
            String phone = r.user().get("phone").getAsString();
            List<JsonElement> all = new ArrayList<>();
            for (JsonObject render : store.list("renders")) {
                if (phone.equals(render.get("owner").getAsString())) {
                    all.add(0, view(s, render));
                }
            }
            for (JsonElement e : store.seedArray("sampleRenders")) {
                all.add(sample(s, e.getAsJsonObject()));
            }
            return page(r, all, 10);
        });

        // ---- a render of one of the user's houses with a scheme; it waits for its payment ----
        s.route("/render/make", r -> {
            JsonObject user = r.user();
            String houseId = r.str("houseId");
            boolean eHouse = houseId == null || houseId.isEmpty();
            JsonObject house = HouseRoutes.house(s, r, eHouse ? r.need("eHouseId", "选择一套我的量房") : houseId);
            JsonObject scheme = scheme(s, r.need("schemeId", "选择一套您想渲染的方案"));
            if (scheme == null) {
                throw new ApiError(1404, "方案不存在");
            }
            String id = house.get("_id").getAsString();
            String houseKey = eHouse ? "eHouseId" : "houseId";
            // applying again for a render of the house and scheme that is not done renders that one anew
            JsonObject render = null;
            for (JsonObject old : store.list("renders")) {
                if (old.get("owner").equals(user.get("phone")) && old.get(houseKey).getAsString().equals(id)
                        && old.get("schemeId").equals(scheme.get("id")) && old.get("state").getAsInt() != 3) {
                    render = old;
                }
            }
            if (render == null) {
                render = new JsonObject();
                render.addProperty("id", store.newId());
                render.addProperty("owner", user.get("phone").getAsString());
                render.addProperty("userId", user.get("id").getAsString());
                render.addProperty("houseId", "");
                render.addProperty("eHouseId", "");
                render.addProperty(houseKey, id);
                render.addProperty("schemeId", scheme.get("id").getAsString());
                render.addProperty("createdAt", HouseRoutes.now());
                store.table("renders").put(render.get("id").getAsString(), render);
            }
            // what the render shows of the house as it is now
            render.addProperty("village", house.get("village").getAsString());
            render.addProperty("size", String.format("%d室%d厅%d卫", house.get("beddingRooms").getAsInt(),
                    house.get("livingRooms").getAsInt(), house.get("washingRooms").getAsInt()));
            double area = 0;
            for (JsonElement e : house.getAsJsonArray("rooms")) {
                area += e.getAsJsonObject().get("length").getAsDouble() * e.getAsJsonObject().get("width").getAsDouble();
            }
            render.addProperty("area", HouseRoutes.fmt(area));
            render.addProperty("state", 1);
            return view(s, render);
        });

        // ---- deletes the user's renders; the samples and others' renders are refused ----
        s.route("/render/delete", r -> {
            String phone = r.user().get("phone").getAsString();
            JsonElement ids = r.body.get("renderIds");
            if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
                throw new ApiError(1001, "请选择需要删除的云渲染");
            }
            for (JsonElement id : ids.getAsJsonArray()) {
                JsonObject render = store.table("renders").get(id.getAsString());
                if (render == null || !phone.equals(render.get("owner").getAsString())) {
                    throw new ApiError(1404, "云渲染不存在");
                }
            }
            for (JsonElement id : ids.getAsJsonArray()) {
                store.table("renders").remove(id.getAsString());
            }
            JsonObject result = new JsonObject();
            result.addProperty("deleted", ids.getAsJsonArray().size());
            return result;
        });
    }

    /**
     * The good that /pay/unifiedOrder2 orders for a render of the user that waits for its payment
     * (goodId and price in fen, as the catalogue's goods), or null.
     */
    static JsonObject good(HomeServer s, JsonObject user, String renderId) {
        JsonObject render = s.store.table("renders").get(renderId);
        if (render == null || !render.get("owner").equals(user.get("phone")) || render.get("state").getAsInt() != 1) {
            return null;
        }
        JsonObject good = new JsonObject();
        good.addProperty("goodId", renderId);
        good.addProperty("price", Math.round(s.store.seedObject("renderPrice").get("goodsPrice").getAsDouble() * 100));
        return good;
    }

    /** The scheme of the catalogue, or null. */
    private static JsonObject scheme(HomeServer s, String id) {
        for (JsonElement e : s.store.seedArray("schemes")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String imgUrl(HomeServer s) {
        return s.url() + "/files/img/";
    }

    /** The render as the app reads it (JiaCloudRendererBean): its scheme and, while it is to pay, its price. */
    private static JsonObject view(HomeServer s, JsonObject render) {
        JsonObject view = render.deepCopy();
        view.remove("owner");
        JsonObject scheme = scheme(s, render.get("schemeId").getAsString());
        view.addProperty("schemeName", scheme.get("name").getAsString());
        view.addProperty("schemeUrl", imgUrl(s) + scheme.get("thumbnail").getAsString());
        view.addProperty("url", "");
        view.addProperty("isSample", false);
        if (render.get("state").getAsInt() == 1) {
            JsonObject pay = s.store.seedObject("renderPrice").deepCopy();
            pay.addProperty("id", render.get("id").getAsString());
            view.add("pay", pay);
        }
        return view;
    }

    /** A finished sample render: its picture and its panorama page. */
    private static JsonObject sample(HomeServer s, JsonObject seed) {
        JsonObject view = seed.deepCopy();
        JsonObject scheme = scheme(s, seed.get("schemeId").getAsString());
        view.addProperty("schemeName", scheme.get("name").getAsString());
        view.addProperty("schemeUrl", imgUrl(s) + seed.get("image").getAsString());
        view.addProperty("url", s.url() + seed.get("url").getAsString());
        view.addProperty("state", 3);
        view.addProperty("isSample", true);
        return view;
    }

    private static List<JsonElement> list(JsonArray array) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e);
        }
        return list;
    }

    /** The request's page (1-based) of the list, limit items a page (def when the request sends none). */
    private static JsonArray page(Req r, List<JsonElement> all, int def) {
        int limit = r.num("limit", 0) > 0 ? r.num("limit", 0) : def;
        int from = (Math.max(1, r.num("page", 1)) - 1) * limit;
        JsonArray page = new JsonArray();
        for (int i = from; i < all.size() && i < from + limit; i++) {
            page.add(all.get(i));
        }
        return page;
    }
}
