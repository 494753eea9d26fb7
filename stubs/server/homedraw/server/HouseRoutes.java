/* Part of the server replacement: houses and their files, as the engine's commands (/sdk/house/...)
   and the app's requests (/house/...) reach them. A house keeps its rooms (sizes in metres), its
   files (the survey and the designs) and whether it has changes not yet synced. */
package homedraw.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import homedraw.server.HomeServer.ApiError;
import homedraw.server.HomeServer.Req;

class HouseRoutes {
    /** Room templates: name, length, width (m). */
    private static final Object[][] BEDROOMS = {{"主卧", 4.2, 3.6}, {"次卧", 3.6, 3.0}, {"儿童房", 3.0, 2.8}, {"书房", 3.0, 2.6}};
    private static final double HEIGHT = 2.8;

    static void register(HomeServer s) {
        Store store = s.store;
        s.route("/sdk/house/create_house", r -> create(s, r));
        s.route("/sdk/house/query_my_house_list", r -> houses(s, r, false));
        s.route("/sdk/house/query_my_houses", r -> houses(s, r, true));
        s.route("/sdk/house/query_house_info", r -> view(s, house(s, r)));
        s.route("/sdk/house/query_house_files", r -> files(s, house(s, r)));
        s.route("/sdk/house/manual_load_house_base_info", r -> files(s, house(s, r)));
        s.route("/sdk/house/query_house_record", r -> files(s, house(s, r)));
        s.route("/sdk/house/modify_house", r -> {
            JsonObject house = house(s, r);
            JsonObject data = r.body.has("data") && r.body.get("data").isJsonObject() ? r.obj("data") : r.body;
            for (String key : new String[]{"village", "buildingNo", "latitude", "longitude"}) {
                if (data.has(key) && !data.get(key).isJsonNull()) {
                    house.add(key, data.get(key));
                }
            }
            if (data.has("memoInfo") && data.get("memoInfo").isJsonObject()) {
                house.add("memoInfo", data.get("memoInfo"));
            }
            touch(house);
            return view(s, house);
        });
        s.route("/sdk/house/delete_house", r -> {
            JsonObject house = house(s, r);
            String id = house.get("_id").getAsString();
            // the flat form ({id} or {localId}) deletes at once: its callers do not wait for a sync
            if (house.get("need_sync").getAsInt() == 1 && r.obj("identifer").has("_id")) {
                // changes not yet on the server are synced first; the app deletes again on the event
                sync(house);
                JsonObject result = new JsonObject();
                result.addProperty("waitEvent", "event_house_synced_for_delete");
                r.events.add(event("event_house_synced_for_delete", id, 0, ""));
                throw new ApiError(-2, "房屋数据同步中", result);
            }
            store.table("houses").remove(id);
            return identifer(id);
        });
        s.route("/sdk/house/manual_sync_house_file", r -> {
            JsonObject house = house(s, r);
            String id = house.get("_id").getAsString();
            sync(house);
            r.events.add(event("event_begin_sync_house", id, 0, ""));
            r.events.add(event("event_sync_house_complete", id, 0, ""));
            JsonObject result = identifer(id);
            result.addProperty("waitEvent", "event_sync_house_complete");
            return result;
        });
        s.route("/sdk/house/manual_sync_house_photo", r -> {
            JsonObject house = house(s, r);
            r.events.add(event("event_sync_photo_list_complete", house.get("_id").getAsString(), 0, ""));
            return identifer(house.get("_id").getAsString());
        });
        s.route("/sdk/house/arealist", r -> {
            JsonObject house = house(s, r);
            JsonArray areas = new JsonArray();
            double total = 0;
            for (JsonElement e : house.getAsJsonArray("rooms")) {
                JsonObject room = e.getAsJsonObject();
                JsonObject area = areaOf(room);
                total += room.get("length").getAsDouble() * room.get("width").getAsDouble();
                areas.add(area);
            }
            JsonObject sum = new JsonObject();
            sum.addProperty("name", "合计");
            sum.addProperty("area", fmt(total));
            areas.add(sum);
            JsonObject result = identifer(house.get("_id").getAsString());
            result.add("areaList", areas);
            return result;
        });
        s.route("/sdk/house/delete_base_info_record", r -> {
            // a shared house leaves the list of the user it was shared with (who may have left
            // its share already, through /house/share/remove)
            JsonObject user = r.user();
            JsonObject house = store.table("houses").get(r.obj("identifer").has("_id") ? r.obj("identifer").get("_id").getAsString() : "");
            if (house == null) {
                throw new ApiError(1404, "房屋不存在");
            }
            house.getAsJsonArray("sharedWith").remove(user.get("phone"));
            return identifer(house.get("_id").getAsString());
        });
        s.route("/house/thumb/", r -> Files.serve(r));
        s.route("/house/share", r -> {
            JsonObject house = house(s, r, r.need("houseId", "请选择房屋"));
            String receiver = r.need("receiver", "请输入对方的手机号");
            if (store.user(receiver) == null) {
                throw new ApiError(1007, "该手机号未注册");
            }
            JsonArray shared = house.getAsJsonArray("sharedWith");
            if (!shared.contains(new com.google.gson.JsonPrimitive(receiver))) {
                shared.add(receiver);
            }
            return identifer(house.get("_id").getAsString());
        });
        s.route("/house/share/remove", r -> {
            JsonObject house = house(s, r, r.need("houseId", "请选择房屋"));
            house.getAsJsonArray("sharedWith").remove(r.user().get("phone"));
            return identifer(house.get("_id").getAsString());
        });
    }

    // ---- houses ----

    private static JsonObject create(HomeServer s, Req r) throws ApiError {
        JsonObject user = r.user();
        String copyFrom = r.obj("copyFrom").has("_id") ? r.obj("copyFrom").get("_id").getAsString() : null;
        JsonObject from = copyFrom != null && !copyFrom.isEmpty() ? house(s, r, copyFrom) : null;
        return create(s, user, r.obj("baseInfo"), from);
    }

    /** A new house of the user: the rooms of the house copied from, or rooms of the counts in info. */
    static JsonObject create(HomeServer s, JsonObject user, JsonObject info, JsonObject from) throws ApiError {
        JsonObject house = new JsonObject();
        String id = s.store.newId();
        house.addProperty("_id", id);
        if (from != null) {
            house.add("rooms", from.get("rooms").deepCopy());
            for (String key : new String[]{"village", "buildingNo", "livingRooms", "beddingRooms", "washingRooms"}) {
                house.add(key, from.get(key));
            }
        } else {
            int bedding = intOf(info, "beddingRooms", 2);
            int living = intOf(info, "livingRooms", 1);
            int washing = intOf(info, "washingRooms", 1);
            house.addProperty("beddingRooms", bedding);
            house.addProperty("livingRooms", living);
            house.addProperty("washingRooms", washing);
            house.add("rooms", rooms(bedding, living, washing));
        }
        for (String key : new String[]{"village", "buildingNo", "latitude", "longitude", "exampleHouse"}) {
            if (info.has(key) && !info.get(key).isJsonNull()) {
                house.add(key, info.get(key));
            }
        }
        if (!house.has("village") || house.get("village").getAsString().trim().isEmpty()) {
            throw new ApiError(1001, "请填写小区名称");
        }
        house.addProperty("owner", user.get("phone").getAsString());
        house.addProperty("userPhone", user.get("phone").getAsString());
        house.addProperty("userName", user.has("name") ? user.get("name").getAsString() : "");
        house.addProperty("createdAt", now());
        house.addProperty("need_sync", 1);
        house.add("sharedWith", new JsonArray());
        JsonArray files = new JsonArray();
        files.add(file(s, "HOUSE_SURVEY", "量房图纸"));
        house.add("files", files);
        touch(house);
        s.store.table("houses").put(id, house);
        JsonObject result = view(s, house);
        result.add("identifer", identifer(id).get("identifer"));
        return result;
    }

    static JsonObject file(HomeServer s, String tag, String name) {
        JsonObject file = new JsonObject();
        file.addProperty("_id", s.store.newId());
        file.addProperty("tag", tag);
        file.addProperty("name", name);
        file.addProperty("createdAt", now());
        return file;
    }

    /** Bedrooms, living room, dining room, kitchen and bathrooms of the given counts. */
    private static JsonArray rooms(int bedding, int living, int washing) {
        JsonArray rooms = new JsonArray();
        for (int i = 0; i < living; i++) {
            rooms.add(room(living > 1 ? "客厅" + (i + 1) : "客厅", 5.2, 4.0));
        }
        if (living > 0) {
            rooms.add(room("餐厅", 3.2, 2.8));
        }
        for (int i = 0; i < bedding; i++) {
            Object[] t = BEDROOMS[Math.min(i, BEDROOMS.length - 1)];
            rooms.add(room(i < BEDROOMS.length ? (String) t[0] : "卧室" + (i + 1), (Double) t[1], (Double) t[2]));
        }
        rooms.add(room("厨房", 3.0, 2.4));
        for (int i = 0; i < washing; i++) {
            rooms.add(room(washing > 1 ? "卫生间" + (i + 1) : "卫生间", 2.4, 1.8));
        }
        return rooms;
    }

    private static JsonObject room(String name, double length, double width) {
        JsonObject room = new JsonObject();
        room.addProperty("name", name);
        room.addProperty("length", length);
        room.addProperty("width", width);
        room.addProperty("height", HEIGHT);
        // one door, and a window in every room but the bathroom
        room.addProperty("windoorArea", name.startsWith("卫生间") ? 1.8 : 1.8 + 2.1);
        room.addProperty("area", Math.round(length * width * 100) / 100.0);
        return room;
    }

    /** A room's quantities as the area list shows them. */
    static JsonObject areaOf(JsonObject room) {
        double l = room.get("length").getAsDouble();
        double w = room.get("width").getAsDouble();
        double h = room.get("height").getAsDouble();
        double windoor = room.get("windoorArea").getAsDouble();
        JsonObject area = new JsonObject();
        area.addProperty("name", room.get("name").getAsString());
        area.addProperty("area", fmt(l * w));
        area.addProperty("floorRound", fmt(2 * (l + w)));
        area.addProperty("ceillingRound", fmt(2 * (l + w)));
        area.addProperty("wallfaceArea", fmt(2 * (l + w) * h - windoor));
        area.addProperty("windoorArea", fmt(windoor));
        area.addProperty("beamArea", "0");
        area.addProperty("ceillingHeight", fmt(h));
        area.addProperty("floorHeight", "0");
        area.addProperty("skirtingHeight", "0.1");
        return area;
    }

    static String fmt(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static int intOf(JsonObject o, String key, int def) {
        try {
            return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : def;
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** The user's own houses, or those shared with the user. */
    private static JsonObject houses(HomeServer s, Req r, boolean shared) throws ApiError {
        String phone = r.user().get("phone").getAsString();
        JsonArray list = new JsonArray();
        for (JsonObject house : s.store.list("houses")) {
            boolean mine = phone.equals(house.get("owner").getAsString());
            boolean sharedWithMe = house.getAsJsonArray("sharedWith").contains(new com.google.gson.JsonPrimitive(phone));
            if (shared ? sharedWithMe : mine) {
                JsonObject view = view(s, house);
                view.addProperty("isShared", shared);
                list.add(view);
            }
        }
        // newest first
        JsonArray newest = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            newest.add(list.get(i));
        }
        JsonObject result = new JsonObject();
        result.add("houses", newest);
        return result;
    }

    /** The house named by the request's identifer, if the user may see it. */
    static JsonObject house(HomeServer s, Req r) throws ApiError {
        JsonObject identifer = r.obj("identifer");
        String id = identifer.has("_id") ? identifer.get("_id").getAsString()
                : (r.body.has("id") ? r.body.get("id").getAsString() : (r.body.has("localId") ? r.body.get("localId").getAsString() : ""));
        return house(s, r, id);
    }

    static JsonObject house(HomeServer s, Req r, String id) throws ApiError {
        JsonObject house = s.store.table("houses").get(id);
        String phone = r.user().get("phone").getAsString();
        if (house == null || !(phone.equals(house.get("owner").getAsString())
                || house.getAsJsonArray("sharedWith").contains(new com.google.gson.JsonPrimitive(phone)))) {
            throw new ApiError(1404, "房屋不存在");
        }
        return house;
    }

    /** The house as the app reads it (MJHouseBean), with its links. */
    static JsonObject view(HomeServer s, JsonObject house) {
        JsonObject view = house.deepCopy();
        String id = house.get("_id").getAsString();
        view.remove("sharedWith");
        view.remove("files");
        view.addProperty("thumbUrl", s.url() + "/house/thumb/" + id + "/");
        view.addProperty("shareUrl", s.url() + "/files/h5/house_" + id + ".html");
        view.addProperty("qrCodeUrl", s.url() + "/files/img/qr_" + id + ".png");
        view.addProperty("housedata_need_sync", house.get("need_sync").getAsInt() == 1 ? "1" : "");
        view.addProperty("payState", DesignRoutes.payState(s, id));
        return view;
    }

    private static JsonObject files(HomeServer s, JsonObject house) {
        JsonObject result = identifer(house.get("_id").getAsString());
        result.add("info", view(s, house));
        result.add("files", DesignRoutes.files(s, house));
        return result;
    }

    static JsonObject identifer(String id) {
        JsonObject identifer = new JsonObject();
        identifer.addProperty("_id", id);
        JsonObject result = new JsonObject();
        result.add("identifer", identifer);
        return result;
    }

    static JsonObject event(String name, String houseId, int errorCode, String message) {
        JsonObject event = identifer(houseId);
        event.addProperty("event", name);
        JsonObject error = new JsonObject();
        error.addProperty("errorCode", errorCode);
        error.addProperty("errorMessage", message);
        event.add("exceptionError", error);
        return event;
    }

    private static void sync(JsonObject house) {
        house.addProperty("need_sync", 0);
    }

    /** A change made on the device: the house needs a sync. */
    static void touch(JsonObject house) {
        house.addProperty("updatedAt", now());
        house.addProperty("need_sync", 1);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
