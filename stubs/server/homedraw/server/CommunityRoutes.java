/* Part of the server replacement: the house-type library and community marketing. The library
   (communities by province/city code, each with its house types) is catalogue data from seed.json;
   the communities a user adds for marketing, and the house types put into them, are kept here. */
package homedraw.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import homedraw.server.HomeServer.ApiError;
import homedraw.server.HomeServer.Req;

class CommunityRoutes {

    static void register(HomeServer s) {
        Store store = s.store;

        // ---- the library ----
        s.route("/warehouse/thumb/", Files::serve);
        s.route("/warehouse/villages", r -> {
            r.user();
            String province = r.str("provinceCode");
            String city = r.str("cityCode");
            String name = r.str("village");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : store.seedArray("communities")) {
                JsonObject c = e.getAsJsonObject();
                if (matches(c, "province", province) && matches(c, "city", city)
                        && (name == null || c.get("village").getAsString().contains(name))) {
                    JsonObject bean = new JsonObject();
                    bean.addProperty("village", c.get("village").getAsString());
                    bean.addProperty("num", c.getAsJsonArray("houseTypes").size());
                    found.add(bean);
                }
            }
            return page(found, r.num("page", 1), r.num("limit", 20));
        });
        s.route("/warehouse/houseList", r -> {
            r.user();
            String name = r.need("village", "请选择小区");
            // the community of that name; the account's province and city pick among namesakes
            List<JsonObject> named = new ArrayList<>();
            List<JsonObject> inCity = new ArrayList<>();
            for (JsonElement e : store.seedArray("communities")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("village").getAsString().equals(name)) {
                    named.add(c);
                    if (matches(c, "province", r.str("province")) && matches(c, "city", r.str("city"))) {
                        inCity.add(c);
                    }
                }
            }
            JsonArray houses = new JsonArray();
            for (JsonObject c : inCity.isEmpty() ? named : inCity) {
                for (JsonElement t : c.getAsJsonArray("houseTypes")) {
                    houses.add(houseType(s, c, t.getAsJsonObject()));
                }
            }
            JsonObject result = new JsonObject();
            result.add("houses", houses);
            return result;
        });
        // a house of the user's own from a house type of the library; replies with its id
        s.route("/house/create", r -> {
            JsonObject user = r.user();
            if (findHouseType(s, r.need("eHouseId", "请选择户型")) == null) {
                throw new ApiError(1404, "户型不存在");
            }
            JsonObject info = new JsonObject();
            for (String key : new String[]{"village", "buildingNo", "beddingRooms", "livingRooms", "washingRooms"}) {
                if (r.body.has(key)) {
                    info.add(key, r.body.get(key));
                }
            }
            JsonObject house = HouseRoutes.create(s, user, info, null);
            return house.get("_id").getAsString();
        });

        // ---- my communities ----
        s.route("/village/list", r -> {
            String phone = r.user().get("phone").getAsString();
            String name = r.str("village");
            boolean any = false;
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject v : store.list("villages")) {
                if (phone.equals(v.get("owner").getAsString())) {
                    any = true;
                    if (name == null || v.get("village").getAsString().contains(name)) {
                        found.add(0, view(s, v));
                    }
                }
            }
            if (!any) {
                // a user with no community of their own is shown the sample one
                found.add(sample(s));
            }
            return page(found, r.num("page", 1), r.num("limit", 20));
        });
        s.route("/village/add", r -> {
            JsonObject user = r.user();
            String name = r.need("village", "请填写小区名称");
            JsonObject v = new JsonObject();
            String id = store.newId();
            v.addProperty("id", id);
            v.addProperty("owner", user.get("phone").getAsString());
            v.addProperty("provinceName", r.need("provinceName", "还没选择省份"));
            v.addProperty("cityName", r.need("cityName", "还没选择城市"));
            v.addProperty("village", name);
            v.addProperty("createdAt", HouseRoutes.now());
            v.add("houses", new JsonArray());
            store.table("villages").put(id, v);
            return view(s, v);
        });
        s.route("/village/delete", r -> {
            JsonObject v = village(s, r);
            store.table("villages").remove(v.get("id").getAsString());
            return v.get("id").getAsString();
        });
        s.route("/village/houseList", r -> {
            JsonArray houses;
            if ("sample".equals(r.str("villageId"))) {
                r.user();
                JsonObject sample = store.seedObject("sampleCommunity");
                houses = new JsonArray();
                for (JsonElement id : sample.getAsJsonArray("houseTypes")) {
                    JsonObject[] found = findHouseType(s, id.getAsString());
                    houses.add(entry(s, houseType(s, found[0], found[1]), sample.get("village").getAsString(), id.getAsString()));
                }
            } else {
                houses = village(s, r).getAsJsonArray("houses");
            }
            // grouped by door model, in the order the models first appear
            Map<String, JsonArray> groups = new LinkedHashMap<>();
            for (JsonElement e : houses) {
                String model = e.getAsJsonObject().get("doorModel").getAsString();
                if (!groups.containsKey(model)) {
                    groups.put(model, new JsonArray());
                }
                groups.get(model).add(e);
            }
            JsonArray result = new JsonArray();
            for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
                JsonObject group = new JsonObject();
                group.addProperty("doorModel", g.getKey());
                group.add("houses", g.getValue());
                result.add(group);
            }
            return result;
        });
        // house types into a community: the user's own houses (isLocalHouse) or library house types
        s.route("/village/addHouse", r -> {
            JsonObject v = village(s, r);
            boolean local = Boolean.parseBoolean(r.str("isLocalHouse"));
            JsonArray ids = ids(r);
            if (ids.size() == 0) {
                throw new ApiError(1001, "请选择户型图");
            }
            JsonArray added = new JsonArray();
            for (JsonElement id : ids) {
                JsonObject source;
                if (local) {
                    source = HouseRoutes.view(s, HouseRoutes.house(s, r, id.getAsString()));
                } else {
                    JsonObject[] found = findHouseType(s, id.getAsString());
                    if (found == null) {
                        throw new ApiError(1404, "户型不存在");
                    }
                    source = houseType(s, found[0], found[1]);
                }
                added.add(entry(s, source, v.get("village").getAsString(), store.newId()));
            }
            v.getAsJsonArray("houses").addAll(added);
            return view(s, v);
        });
        s.route("/village/delHouse", r -> {
            JsonObject v = village(s, r);
            JsonArray ids = ids(r);
            JsonArray kept = new JsonArray();
            for (JsonElement e : v.getAsJsonArray("houses")) {
                if (!ids.contains(e.getAsJsonObject().get("id"))) {
                    kept.add(e);
                }
            }
            v.add("houses", kept);
            return view(s, v);
        });
    }

    private static boolean matches(JsonObject c, String key, String code) {
        return code == null || code.isEmpty() || code.equals(c.get(key).getAsString());
    }

    private static JsonArray page(List<JsonObject> all, int page, int limit) {
        JsonArray result = new JsonArray();
        for (int i = Math.max(page - 1, 0) * limit; i < all.size() && i < page * limit; i++) {
            result.add(all.get(i));
        }
        return result;
    }

    /** A house type of the library as the app reads it (JiaHouseTypeBean). */
    private static JsonObject houseType(HomeServer s, JsonObject community, JsonObject type) {
        JsonObject bean = type.deepCopy();
        for (String key : new String[]{"village", "province", "city", "district", "address"}) {
            bean.add(key, community.get(key));
        }
        String thumb = s.url() + "/warehouse/thumb/" + type.get("id").getAsString() + "/";
        bean.addProperty("thumbUrl", thumb);
        bean.addProperty("thumbUrl2", thumb);
        return bean;
    }

    /** The community and the house type of the library with this id, or null. */
    private static JsonObject[] findHouseType(HomeServer s, String id) {
        for (JsonElement e : s.store.seedArray("communities")) {
            for (JsonElement t : e.getAsJsonObject().getAsJsonArray("houseTypes")) {
                if (t.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return new JsonObject[]{e.getAsJsonObject(), t.getAsJsonObject()};
                }
            }
        }
        return null;
    }

    /** One house type of a community (MyCommunityLivingListBean.houseBean), from a house or a library type. */
    private static JsonObject entry(HomeServer s, JsonObject source, String userVillage, String id) {
        JsonObject entry = new JsonObject();
        entry.addProperty("id", id);
        entry.addProperty("houseId", source.has("_id") ? source.get("_id").getAsString() : source.get("id").getAsString());
        int bedding = source.get("beddingRooms").getAsInt();
        int living = source.get("livingRooms").getAsInt();
        int washing = source.get("washingRooms").getAsInt();
        entry.addProperty("doorModel", source.has("doorModel") ? source.get("doorModel").getAsString()
                : String.format("%d室%d厅%d卫", bedding, living, washing));
        entry.addProperty("beddingRooms", bedding);
        entry.addProperty("livingRooms", living);
        entry.addProperty("washingRooms", washing);
        double area = 0;
        if (source.has("measuredArea")) {
            area = source.get("measuredArea").getAsDouble();
        } else {
            for (JsonElement room : source.getAsJsonArray("rooms")) {
                area += room.getAsJsonObject().get("area").getAsDouble();
            }
        }
        entry.addProperty("measuredArea", (int) Math.round(area));
        for (String key : new String[]{"village", "buildingNo", "address", "thumbUrl"}) {
            if (source.has(key) && !source.get(key).isJsonNull()) {
                entry.add(key, source.get(key));
            }
        }
        entry.addProperty("userVillage", userVillage);
        entry.addProperty("createdAt", HouseRoutes.now());
        entry.addProperty("updatedAt", HouseRoutes.now());
        return entry;
    }

    /** The user's community named by villageId. */
    private static JsonObject village(HomeServer s, Req r) throws ApiError {
        String phone = r.user().get("phone").getAsString();
        JsonObject v = s.store.table("villages").get(r.need("villageId", "请选择小区"));
        if (v == null || !phone.equals(v.get("owner").getAsString())) {
            throw new ApiError(1404, "小区不存在");
        }
        return v;
    }

    /** The house ids the app sends as one JSON array text, e.g. ["a","b"]. */
    private static JsonArray ids(Req r) throws ApiError {
        try {
            JsonElement ids = new JsonParser().parse(r.need("houseIds", "请选择户型图"));
            return ids.isJsonArray() ? ids.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            throw new ApiError(1001, "户型参数错误");
        }
    }

    /** A community as the app reads it (MyCommunityListBean). */
    private static JsonObject view(HomeServer s, JsonObject v) {
        JsonObject view = new JsonObject();
        for (String key : new String[]{"id", "provinceName", "cityName", "village", "createdAt"}) {
            view.add(key, v.get(key));
        }
        view.addProperty("houseNum", v.getAsJsonArray("houses").size());
        view.addProperty("isSample", false);
        view.addProperty("villageCodeUrl", s.url() + "/files/img/village_qr_" + v.get("id").getAsString() + ".png");
        return view;
    }

    /** The sample community of the catalogue, shown to a user who has added none. */
    private static JsonObject sample(HomeServer s) {
        JsonObject sample = s.store.seedObject("sampleCommunity");
        JsonObject view = new JsonObject();
        view.addProperty("id", "sample");
        for (String key : new String[]{"provinceName", "cityName", "village"}) {
            view.add(key, sample.get(key));
        }
        view.addProperty("houseNum", sample.getAsJsonArray("houseTypes").size());
        view.addProperty("isSample", true);
        view.addProperty("villageCodeUrl", s.url() + "/files/img/village_qr_sample.png");
        return view;
    }
}
