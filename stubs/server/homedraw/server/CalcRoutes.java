/* Part of the server replacement: material calculation, hydro/electric lists, distribution box, intelligent layout.
   Every figure is computed from the house's rooms (HouseRoutes.areaOf) and what the user chose:
   the materials (catalogue calcMaterials in seed.json) with their specifications, and the circuits
   of the distribution box (catalogue circuitBox). A house keeps only the user's choices: its
   calculations (material and specification) and its circuits. */
package homedraw.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

import homedraw.server.HomeServer.ApiError;
import homedraw.server.HomeServer.Req;

class CalcRoutes {

    static void register(HomeServer s) {
        Store store = s.store;

        // ---- material calculation ----
        s.route("/sdk/house/query_calculate_data", r -> {
            r.user();
            String materialId = r.str("materialId");
            JsonArray materials = new JsonArray();
            for (JsonElement e : store.seedArray("calcMaterials")) {
                JsonObject material = e.getAsJsonObject();
                if (materialId == null || materialId.isEmpty() || materialId.equals(material.get("_id").getAsString())) {
                    materials.add(material(s, material, null));
                }
            }
            JsonObject result = new JsonObject();
            result.add("materials", materials);
            return result;
        });
        s.route("/sdk/house/query_calculate_amount", r -> {
            JsonObject house = HouseRoutes.house(s, r);
            String materialId = r.str("materialId");
            JsonArray calculate = new JsonArray();
            for (JsonElement e : calculations(house, r)) {
                JsonObject saved = e.getAsJsonObject();
                if (materialId == null || materialId.isEmpty() || materialId.equals(saved.get("_id").getAsString())) {
                    calculate.add(amounts(s, house, material(s, saved.get("_id").getAsString()), saved.get("specification").getAsString()));
                }
            }
            JsonObject result = HouseRoutes.identifer(house.get("_id").getAsString());
            result.add("calculate", calculate);
            return result;
        });
        // the calculator asks for the specification (-1100) unless told to keep the one chosen before
        s.route("/sdk/house/calculate_material_amount", r -> {
            JsonObject house = HouseRoutes.house(s, r);
            JsonObject material = material(s, r.need("materialId", "请选择主材"));
            JsonObject saved = saved(calculations(house, r), material.get("_id").getAsString());
            if (!"false".equals(r.str("chooseSpecification")) || saved == null) {
                throw new ApiError(-1100, "请选择主材规格", material(s, material, null));
            }
            return amounts(s, house, material, saved.get("specification").getAsString());
        });
        s.route("/sdk/house/calculate_choose_specification", r -> {
            JsonObject house = HouseRoutes.house(s, r);
            JsonObject material = material(s, r.need("materialId", "请选择主材"));
            String specification = r.need("specification", "请选择主材规格");
            if (cover(material, specification) <= 0) {
                throw new ApiError(1001, "主材规格不存在");
            }
            JsonArray calculations = calculations(house, r);
            JsonObject saved = saved(calculations, material.get("_id").getAsString());
            if (saved == null) {
                saved = new JsonObject();
                saved.addProperty("_id", material.get("_id").getAsString());
                calculations.add(saved);
            }
            saved.addProperty("specification", specification);
            HouseRoutes.touch(house);
            return amounts(s, house, material, specification);
        });
        s.route("/sdk/house/delete_material_calculate", r -> {
            JsonObject house = HouseRoutes.house(s, r);
            String calculateId = r.need("calculateId", "请选择计算记录");
            JsonArray calculations = calculations(house, r);
            JsonObject saved = saved(calculations, calculateId);
            if (saved == null) {
                throw new ApiError(1404, "计算记录不存在");
            }
            calculations.remove(saved);
            HouseRoutes.touch(house);
            JsonObject result = HouseRoutes.identifer(house.get("_id").getAsString());
            result.addProperty("calculateId", calculateId);
            return result;
        });

        // ---- circuits: the distribution box and the hydro/electric list ----
        // the engine hands the settings to the app with -100, which opens the box's settings
        s.route("/sdk/house/query_circuit_routes_config", r -> {
            JsonObject house = HouseRoutes.house(s, r);
            JsonObject box = store.seedObject("circuitBox");
            JsonObject result = new JsonObject();
            JsonArray available = new JsonArray();
            for (JsonElement e : box.getAsJsonArray("routes")) {
                JsonArray tags = roomsOf(house, e.getAsJsonObject());
                if (tags.size() > 0) {
                    JsonObject route = new JsonObject();
                    route.add("name", e.getAsJsonObject().get("name"));
                    route.add("tags", tags);
                    available.add(route);
                }
            }
            result.add("eletric_avaliable_routes", available);
            result.add("eletric_current_routes", routes(s, house));
            JsonObject config = new JsonObject();
            for (String key : new String[]{"voltage_spec", "pipe_spec", "wire_spec"}) {
                config.add(key, box.get(key));
            }
            result.add("eletric_config", config);
            throw new ApiError(-100, "配电箱设置", result);
        });
        s.route("/sdk/house/set_circuit_routes_config", r -> {
            JsonObject house = HouseRoutes.house(s, r);
            JsonElement config = r.body.get("config");
            if (config != null && config.isJsonPrimitive()) {
                config = new JsonParser().parse(config.getAsString());
            }
            if (config == null || !config.isJsonArray()) {
                throw new ApiError(1001, "配电线路格式错误");
            }
            JsonObject box = store.seedObject("circuitBox");
            JsonArray routes = new JsonArray();
            for (JsonElement e : config.getAsJsonArray()) {
                JsonObject given = e.getAsJsonObject();
                JsonObject kind = routeKind(box, str(given, "name"));
                if (kind == null || roomsOf(house, kind).size() == 0) {
                    throw new ApiError(1001, "请选择线路位置");
                }
                JsonObject route = new JsonObject();
                route.add("name", kind.get("name"));
                String[][] specs = {{"voltage_spec", "请选择断路器规格"}, {"pipe_spec", "请选择线管规格"}, {"wire_spec", "请选择电线规格"}};
                for (String[] spec : specs) {
                    String value = str(given, spec[0]);
                    if (value == null || !box.getAsJsonArray(spec[0]).contains(new com.google.gson.JsonPrimitive(value))) {
                        throw new ApiError(1001, spec[1]);
                    }
                    route.addProperty(spec[0], value);
                }
                route.add("tags", roomsOf(house, kind));
                routes.add(route);
            }
            house.add("circuitRoutes", routes);
            HouseRoutes.touch(house);
            return HouseRoutes.identifer(house.get("_id").getAsString());
        });
        s.route("/sdk/house/query_circuit_consumables", r -> {
            JsonObject house = HouseRoutes.house(s, r);
            JsonObject design = null;
            for (JsonElement e : house.getAsJsonArray("files")) {
                if ("HOUSE_DESIGN".equals(e.getAsJsonObject().get("tag").getAsString())) {
                    design = e.getAsJsonObject();
                }
            }
            if (design == null || !design.has("circuit") || !design.get("circuit").getAsBoolean()) {
                throw new ApiError(1001, "还没有水电布置");
            }
            JsonObject data = new JsonObject();
            data.add("eletric", electric(house, routes(s, house)));
            data.add("water", water(house));
            data.add("other", other(house, routes(s, house)));
            JsonObject result = HouseRoutes.identifer(house.get("_id").getAsString());
            result.add("data", data);
            return result;
        });

        // ---- intelligent layout: the rooms of the design ----
        s.route("/sdk/house/query_design_rooms", r -> {
            JsonObject house = HouseRoutes.house(s, r);
            JsonArray rooms = new JsonArray();
            JsonArray houseRooms = house.getAsJsonArray("rooms");
            for (int i = 0; i < houseRooms.size(); i++) {
                JsonObject room = houseRooms.get(i).getAsJsonObject();
                JsonObject space = new JsonObject();
                space.addProperty("_id", house.get("_id").getAsString() + "_room" + i);
                space.add("name", room.get("name"));
                space.addProperty("area", Double.parseDouble(HouseRoutes.areaOf(room).get("area").getAsString()));
                rooms.add(space);
            }
            JsonObject result = HouseRoutes.identifer(house.get("_id").getAsString());
            result.add("rooms", rooms);
            return result;
        });
    }

    // ---- materials ----

    /** The house's calculations of the design file ({_id: material, specification}). */
    private static JsonArray calculations(JsonObject house, Req r) {
        if (!house.has("calculations")) {
            house.add("calculations", new JsonObject());
        }
        JsonObject byFile = house.getAsJsonObject("calculations");
        String fileId = r.str("fileId") == null ? "HOUSE_DESIGN" : r.str("fileId");
        if (!byFile.has(fileId)) {
            byFile.add(fileId, new JsonArray());
        }
        return byFile.getAsJsonArray(fileId);
    }

    private static JsonObject saved(JsonArray calculations, String materialId) {
        for (JsonElement e : calculations) {
            if (materialId.equals(e.getAsJsonObject().get("_id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject material(HomeServer s, String materialId) throws ApiError {
        for (JsonElement e : s.store.seedArray("calcMaterials")) {
            if (materialId.equals(e.getAsJsonObject().get("_id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError(1404, "主材不存在");
    }

    /** The material as the app reads it (JiaMaterialCalculate), with the specification chosen. */
    private static JsonObject material(HomeServer s, JsonObject material, String specification) {
        JsonObject view = new JsonObject();
        view.add("_id", material.get("_id"));
        view.add("name", material.get("name"));
        view.addProperty("icon", s.url() + material.get("icon").getAsString());
        JsonArray specifications = new JsonArray();
        for (JsonElement e : material.getAsJsonArray("specifications")) {
            specifications.add(e.getAsJsonObject().get("name"));
        }
        view.add("specifications", specifications);
        view.addProperty("specification", specification == null ? "" : specification);
        return view;
    }

    /** What one unit of the specification covers (m² or m), 0 when it is not the material's. */
    private static double cover(JsonObject material, String specification) {
        for (JsonElement e : material.getAsJsonArray("specifications")) {
            if (e.getAsJsonObject().get("name").getAsString().equals(specification)) {
                return e.getAsJsonObject().get("cover").getAsDouble();
            }
        }
        return 0;
    }

    /** The amounts of the material in each room it goes into: its quantity with the loss, in units of the specification. */
    private static JsonObject amounts(HomeServer s, JsonObject house, JsonObject material, String specification) {
        JsonObject result = material(s, material, specification);
        double cover = cover(material, specification);
        double loss = material.get("loss").getAsDouble();
        String basis = material.get("basis").getAsString();
        JsonArray list = new JsonArray();
        for (JsonElement e : house.getAsJsonArray("rooms")) {
            JsonObject room = e.getAsJsonObject();
            if (!inRooms(room, material.getAsJsonArray("rooms"))) {
                continue;
            }
            JsonObject area = HouseRoutes.areaOf(room);
            double floor = Double.parseDouble(area.get("area").getAsString());
            double quantity = "wall".equals(basis) ? Double.parseDouble(area.get("wallfaceArea").getAsString())
                    : "round".equals(basis) ? Double.parseDouble(area.get("floorRound").getAsString()) : floor;
            JsonObject child = new JsonObject();
            child.add("name", room.get("name"));
            child.addProperty("area", "wall".equals(basis) ? quantity : floor);
            // a hair below the next whole unit is that unit (rounding of the quantities)
            child.addProperty("amount", String.valueOf((long) Math.ceil(quantity * (1 + loss) / cover - 1e-9)));
            child.add("unit", material.get("unit"));
            child.addProperty("specification", specification);
            list.add(child);
        }
        result.add("materialAmountList", list);
        return result;
    }

    /** Whether the room's name starts with one of the names (all rooms when there are none). */
    private static boolean inRooms(JsonObject room, JsonArray names) {
        if (names == null || names.size() == 0) {
            return true;
        }
        String name = room.get("name").getAsString();
        for (JsonElement e : names) {
            if (name.startsWith(e.getAsString())) {
                return true;
            }
        }
        return false;
    }

    // ---- circuits ----

    private static JsonArray roomsOf(JsonObject house, JsonObject kind) {
        JsonArray names = new JsonArray();
        for (JsonElement e : house.getAsJsonArray("rooms")) {
            if (inRooms(e.getAsJsonObject(), kind.getAsJsonArray("rooms"))) {
                names.add(e.getAsJsonObject().get("name"));
            }
        }
        return names;
    }

    private static JsonObject routeKind(JsonObject box, String name) {
        for (JsonElement e : box.getAsJsonArray("routes")) {
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The house's circuits as saved, or the box's default circuits for its rooms. */
    private static JsonArray routes(HomeServer s, JsonObject house) {
        if (house.has("circuitRoutes")) {
            return house.getAsJsonArray("circuitRoutes").deepCopy();
        }
        JsonArray routes = new JsonArray();
        for (JsonElement e : s.store.seedObject("circuitBox").getAsJsonArray("routes")) {
            JsonObject kind = e.getAsJsonObject();
            JsonArray tags = roomsOf(house, kind);
            if (kind.get("default").getAsBoolean() && tags.size() > 0) {
                JsonObject route = new JsonObject();
                for (String key : new String[]{"name", "voltage_spec", "pipe_spec", "wire_spec"}) {
                    route.add(key, kind.get(key));
                }
                route.add("tags", tags);
                routes.add(route);
            }
        }
        return routes;
    }

    /** The pipe run of a circuit: in each of its rooms along one length, one width and down the wall (m). */
    private static double run(JsonObject house, JsonObject route) {
        double run = 0;
        for (JsonElement e : house.getAsJsonArray("rooms")) {
            JsonObject room = e.getAsJsonObject();
            if (route.getAsJsonArray("tags").contains(room.get("name"))) {
                run += room.get("length").getAsDouble() + room.get("width").getAsDouble() + room.get("height").getAsDouble();
            }
        }
        return run;
    }

    /** Wires (three per pipe) and pipes by their specs; a breaker per circuit, a box per circuit and room. */
    private static JsonObject electric(JsonObject house, JsonArray routes) {
        Map<String, Double> wires = new LinkedHashMap<>();
        Map<String, Double> pipes = new LinkedHashMap<>();
        Map<String, Double> breakers = new LinkedHashMap<>();
        double boxes = 0;
        for (JsonElement e : routes) {
            JsonObject route = e.getAsJsonObject();
            double run = run(house, route);
            add(wires, route.get("wire_spec").getAsString(), run * 3);
            add(pipes, route.get("pipe_spec").getAsString(), run);
            add(breakers, route.get("voltage_spec").getAsString(), 1);
            boxes += route.getAsJsonArray("tags").size();
        }
        JsonArray zhucai = new JsonArray();
        zhucai.add(group("电线", items("电线", wires, "米")));
        zhucai.add(group("线管", items("线管", pipes, "米")));
        JsonArray boxItems = new JsonArray();
        boxItems.add(item("86型底盒", "86×86mm", boxes, "个"));
        JsonArray fucai = new JsonArray();
        fucai.add(group("断路器", items("空气开关", breakers, "个")));
        fucai.add(group("底盒", boxItems));
        JsonObject list = new JsonObject();
        list.add("zhucai", zhucai);
        list.add("fucai", fucai);
        return list;
    }

    /** Cold and hot water pipes in the kitchen and bathrooms, with their fittings. */
    private static JsonObject water(JsonObject house) {
        double run = 0;
        int wet = 0;
        for (JsonElement e : house.getAsJsonArray("rooms")) {
            JsonObject room = e.getAsJsonObject();
            String name = room.get("name").getAsString();
            if (name.startsWith("厨房") || name.startsWith("卫生间")) {
                run += room.get("length").getAsDouble() + room.get("width").getAsDouble() + room.get("height").getAsDouble();
                wet++;
            }
        }
        JsonArray pipes = new JsonArray();
        pipes.add(item("冷水管", "PPR20", run, "米"));
        pipes.add(item("热水管", "PPR20", run, "米"));
        JsonArray fittings = new JsonArray();
        fittings.add(item("弯头", "PPR20", wet * 4, "个"));
        fittings.add(item("三通", "PPR20", wet * 2, "个"));
        JsonArray zhucai = new JsonArray();
        zhucai.add(group("PPR水管", pipes));
        JsonArray fucai = new JsonArray();
        fucai.add(group("管件", fittings));
        JsonObject list = new JsonObject();
        list.add("zhucai", zhucai);
        list.add("fucai", fucai);
        return list;
    }

    /** The box itself (one way per circuit) and insulating tape (a roll per 100 m of wire). */
    private static JsonArray other(JsonObject house, JsonArray routes) {
        double wire = 0;
        for (JsonElement e : routes) {
            wire += run(house, e.getAsJsonObject()) * 3;
        }
        JsonArray other = new JsonArray();
        other.add(item("配电箱", routes.size() + "回路", 1, "个"));
        other.add(item("绝缘胶布", "18mm×10m", Math.ceil(wire / 100), "卷"));
        return other;
    }

    private static void add(Map<String, Double> sums, String key, double value) {
        sums.put(key, (sums.containsKey(key) ? sums.get(key) : 0) + value);
    }

    private static JsonArray items(String name, Map<String, Double> bySpec, String unit) {
        JsonArray items = new JsonArray();
        for (Map.Entry<String, Double> entry : bySpec.entrySet()) {
            items.add(item(name, entry.getKey(), entry.getValue(), unit));
        }
        return items;
    }

    private static JsonObject item(String name, String specification, double count, String unit) {
        JsonObject item = new JsonObject();
        item.addProperty("name", name);
        item.addProperty("specification", specification);
        item.addProperty("count", Math.round(count * 100) / 100.0);
        item.addProperty("unit", unit);
        return item;
    }

    private static JsonObject group(String name, JsonArray items) {
        JsonObject group = new JsonObject();
        group.addProperty("name", name);
        group.add("items", items);
        return group;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
