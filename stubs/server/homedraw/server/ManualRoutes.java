/* Part of the server replacement: decoration guidance manuals and design cases. A manual (a case
   of the designer, in the table "cases") is priced from the house's rooms: each item of the price
   catalogue (seed.json "manualPrices") measures the rooms it applies to; the hydro/electric items
   come from the circuit project that the engine's circuit_generate_project made for the house's
   design. The designer edits the items; every total is the sum of the items that count. */
package homedraw.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;

import homedraw.server.HomeServer.ApiError;

class ManualRoutes {
    /** The manual's sections, in the order of the result page; hydroelectric comes from the circuit project. */
    private static final String[] SECTIONS = {"hydroelectric", "basisDecorate", "materialInstall", "softOutfit"};
    /** The sections that /case/update edits: its flag, its items and the section they replace. */
    private static final String[][] EDITS = {
            {"basisDecorate", "basisDecorateItems", "basisDecorate"},
            {"metopeBrick", "metopeBrickItems", "metopeBrick"},
            {"installProject", "installProjectItems", "materialInstall"}};

    static void register(HomeServer s) {
        Store store = s.store;

        // ---- sample manuals: house types of the library ----
        s.route("/case/getSample", r -> {
            JsonArray samples = store.seedArray("sampleManuals");
            return samples.size() == 0 ? null : sample(s, samples.get(0).getAsString());
        });

        // ---- the engine lays the circuits of the house's design out from its rooms ----
        s.route("/sdk/house/circuit_generate_project", r -> {
            JsonObject house = HouseRoutes.house(s, r);
            JsonObject design = design(s, house, r.need("fileId", "请选择方案"));
            JsonObject project = new JsonObject();
            project.addProperty("projectType", r.str("projectType"));
            project.add("items", measure(house, catalogue(s, "hydroelectric"), false));
            project.addProperty("createdAt", HouseRoutes.now());
            design.add("circuitProject", project);
            design.addProperty("circuit", true);
            HouseRoutes.touch(house);
            JsonObject result = HouseRoutes.identifer(house.get("_id").getAsString());
            result.add("project", project.deepCopy());
            return result;
        });

        // ---- a new manual for one of the user's houses ----
        s.route("/manual/apply", r -> {
            JsonObject user = r.user();
            String province = r.need("province", "选择量房所在省市");
            String city = r.need("city", "选择量房所在省市");
            String village = r.need("village", "选择量房所在小区");
            JsonObject house = HouseRoutes.house(s, r, r.need("houseId", "选择一套我的量房"));
            String houseId = house.get("_id").getAsString();
            String designer = user.get("id").getAsString();
            // one manual of a house per designer: applying again makes it anew
            JsonObject c = find(s, designer, houseId, "", "");
            if (c == null) {
                c = new JsonObject();
                c.addProperty("id", store.newId());
                c.addProperty("designerId", designer);
                c.addProperty("createdAt", HouseRoutes.now());
                store.table("cases").put(c.get("id").getAsString(), c);
            }
            JsonObject memo = house.has("memoInfo") ? house.getAsJsonObject("memoInfo") : new JsonObject();
            JsonObject owner = new JsonObject();
            owner.addProperty("id", text(memo, "clientPhone", ""));
            owner.addProperty("name", text(memo, "clientName", "匿名"));
            c.add("owner", owner);
            c.addProperty("houseId", houseId);
            c.addProperty("eHouseId", "");
            c.addProperty("province", province);
            c.addProperty("city", city);
            c.addProperty("village", village);
            c.addProperty("doorModel", r.str("doorModel"));
            c.addProperty("area", HouseRoutes.fmt(area(house)));
            c.addProperty("designer", user.has("name") ? user.get("name").getAsString() : "");
            c.addProperty("from", "designer");
            c.addProperty("state", 2);
            c.addProperty("isSample", false);
            c.addProperty("thumbUrl", s.url() + "/house/thumb/" + houseId + "/");
            c.add("sections", sections(s, house));
            total(c);
            return c.deepCopy();
        });

        // ---- a manual priced for a house and a scheme ----
        s.route("/case/price/calculate", r -> {
            JsonObject user = r.user();
            JsonElement ids = r.body.get("schemeIds");
            if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
                throw new ApiError(1001, "选择一套您想渲染的方案");
            }
            JsonObject house = HouseRoutes.house(s, r, r.need("houseId", "选择一套我的量房"));
            String houseId = house.get("_id").getAsString();
            // the designer's manual of the house, with its edited items, or one made from the rooms
            JsonObject c = find(s, user.get("id").getAsString(), houseId, "", "");
            JsonObject priced = new JsonObject();
            priced.addProperty("houseId", houseId);
            priced.add("sections", c != null ? c.get("sections").deepCopy() : sections(s, house));
            JsonObject scheme = scheme(s, ids.getAsJsonArray().get(0).getAsString());
            if (scheme == null) {
                throw new ApiError(1404, "方案不存在");
            }
            priced.addProperty("schemeName", scheme.get("name").getAsString());
            priced.addProperty("schemeImg", scheme.get("img").getAsString());
            priced.add("schemeIds", ids.deepCopy());
            total(priced);
            return view(priced);
        });

        // ---- a designer's manual of a house ----
        s.route("/house/getManual", r -> {
            String designer = r.str("designerId");
            if (designer == null || designer.isEmpty()) {
                designer = r.user().get("id").getAsString();
            }
            String houseId = r.str("houseId");
            String eHouseId = r.str("eHouseId");
            if ((houseId == null || houseId.isEmpty()) && (eHouseId == null || eHouseId.isEmpty())) {
                throw new ApiError(1001, "请选择房屋");
            }
            JsonObject c = find(s, designer, houseId, eHouseId, r.str("ownerId"));
            if (c == null) {
                throw new ApiError(1404, "手册不存在");
            }
            return view(c);
        });

        // ---- the designer changes the items of a section ----
        s.route("/case/update", r -> {
            String designer = r.user().get("id").getAsString();
            JsonObject c = store.table("cases").get(r.need("caseId", "请选择手册"));
            if (c == null || !designer.equals(c.get("designerId").getAsString()) || !c.has("sections")) {
                throw new ApiError(1404, "手册不存在");
            }
            JsonObject sections = c.getAsJsonObject("sections").deepCopy();
            for (String[] edit : EDITS) {
                if (!"true".equals(r.str(edit[0]))) {
                    continue;
                }
                JsonElement sent = r.body.get(edit[1]);
                JsonArray items = new JsonArray();
                for (JsonElement e : sent != null && sent.isJsonArray() ? sent.getAsJsonArray() : new JsonArray()) {
                    JsonObject in = e.getAsJsonObject();
                    String name = text(in, "name", "");
                    if (name.isEmpty()) {
                        throw new ApiError(1001, "请输入项目名称");
                    }
                    JsonObject item = new JsonObject();
                    item.addProperty("name", name);
                    item.addProperty("units", text(in, "units", ""));
                    item.addProperty("amount", text(in, "amount", ""));
                    item.addProperty("totalPrice", money(number(text(in, "totalPrice", "0"), name)));
                    item.addProperty("joinCalculate", in.has("joinCalculate") && in.get("joinCalculate").getAsBoolean());
                    items.add(item);
                }
                sections.add(edit[2], items);
            }
            c.add("sections", sections);
            c.addProperty("updatedAt", HouseRoutes.now());
            total(c);
            return view(c);
        });
    }

    /** A sample manual: the library's house type as the sample card shows it. */
    private static JsonObject sample(HomeServer s, String houseTypeId) {
        for (JsonElement ce : s.store.seedArray("communities")) {
            JsonObject community = ce.getAsJsonObject();
            for (JsonElement te : community.getAsJsonArray("houseTypes")) {
                JsonObject type = te.getAsJsonObject();
                if (houseTypeId.equals(type.get("id").getAsString())) {
                    JsonObject cities = s.store.seedObject("cities");
                    String province = community.get("province").getAsString();
                    JsonObject sample = new JsonObject();
                    sample.addProperty("id", houseTypeId);
                    sample.addProperty("province", cities.getAsJsonObject("province").get(province).getAsString());
                    sample.addProperty("city", cities.getAsJsonObject("city").getAsJsonObject(province)
                            .get(community.get("city").getAsString()).getAsString());
                    sample.addProperty("village", community.get("village").getAsString());
                    sample.addProperty("doorModel", type.get("doorModel").getAsString());
                    sample.addProperty("measuredArea", type.get("measuredArea").getAsString());
                    return sample;
                }
            }
        }
        return null;
    }

    /** The scheme of the catalogue that /scheme/list pages, with its image's address (img: comParam.imgurl + thumbnail), or null. */
    private static JsonObject scheme(HomeServer s, String id) {
        for (JsonElement e : s.store.seedArray("schemes")) {
            JsonObject scheme = e.getAsJsonObject();
            if (id.equals(scheme.get("id").getAsString())) {
                JsonObject found = scheme.deepCopy();
                found.addProperty("img", s.url() + "/files/img/" + scheme.get("thumbnail").getAsString());
                return found;
            }
        }
        return null;
    }

    /** The design the file id names (a file id or its tag); "HOUSE_DESIGN" is made when the house has none. */
    private static JsonObject design(HomeServer s, JsonObject house, String fileId) throws ApiError {
        for (JsonElement e : house.getAsJsonArray("files")) {
            JsonObject file = e.getAsJsonObject();
            if (fileId.equals(file.get("_id").getAsString()) || fileId.equals(file.get("tag").getAsString())) {
                return file;
            }
        }
        if (!"HOUSE_DESIGN".equals(fileId)) {
            throw new ApiError(1404, "方案不存在");
        }
        JsonObject design = HouseRoutes.file(s, "HOUSE_DESIGN", "布局方案");
        design.addProperty("surveyVersion", house.has("surveyVersion") ? house.get("surveyVersion").getAsInt() : 1);
        house.getAsJsonArray("files").add(design);
        return design;
    }

    /** The designer's manual of a house (or of a library house type), of the owner when one is named. */
    private static JsonObject find(HomeServer s, String designer, String houseId, String eHouseId, String ownerId) {
        for (JsonObject c : s.store.list("cases")) {
            boolean same = houseId != null && !houseId.isEmpty() ? houseId.equals(text(c, "houseId", ""))
                    : eHouseId.equals(text(c, "eHouseId", ""));
            boolean owner = ownerId == null || ownerId.isEmpty()
                    || (c.has("owner") && ownerId.equals(text(c.getAsJsonObject("owner"), "id", "")));
            if (designer.equals(c.get("designerId").getAsString()) && same && owner && c.has("sections")) {
                return c;
            }
        }
        return null;
    }

    /** The sections of a new manual: the catalogue's items measured on the rooms, the circuits from the design. */
    private static JsonObject sections(HomeServer s, JsonObject house) {
        JsonObject sections = new JsonObject();
        JsonArray circuits = new JsonArray();
        for (JsonElement e : house.getAsJsonArray("files")) {
            JsonObject file = e.getAsJsonObject();
            if ("HOUSE_DESIGN".equals(file.get("tag").getAsString()) && file.has("circuitProject")) {
                circuits = priced(catalogue(s, "hydroelectric"), file.getAsJsonObject("circuitProject").getAsJsonArray("items"));
                break;
            }
        }
        sections.add("hydroelectric", circuits);
        for (int i = 1; i < SECTIONS.length; i++) {
            sections.add(SECTIONS[i], measure(house, catalogue(s, SECTIONS[i]), true));
        }
        return sections;
    }

    private static JsonArray catalogue(HomeServer s, String section) {
        JsonElement items = s.store.seedObject("manualPrices").get(section);
        return items != null && items.isJsonArray() ? items.getAsJsonArray() : new JsonArray();
    }

    /** Each catalogue item measured on the rooms it applies to (those with an amount), priced or not. */
    private static JsonArray measure(JsonObject house, JsonArray catalogue, boolean price) {
        JsonArray items = new JsonArray();
        for (JsonElement e : catalogue) {
            JsonObject entry = e.getAsJsonObject();
            String kind = entry.get("measure").getAsString();
            double amount = 0;
            if ("house".equals(kind)) {
                amount = 1;
            } else {
                for (JsonElement re : house.getAsJsonArray("rooms")) {
                    JsonObject room = re.getAsJsonObject();
                    if (applies(entry.get("rooms").getAsString(), room.get("name").getAsString())) {
                        amount += measure(room, kind);
                    }
                }
            }
            amount = Math.round(amount * 100) / 100.0;
            if (amount <= 0) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("name", entry.get("name").getAsString());
            item.addProperty("units", entry.get("units").getAsString());
            item.addProperty("amount", HouseRoutes.fmt(amount));
            if (price) {
                item.addProperty("price", entry.get("price").getAsDouble());
                item.addProperty("totalPrice", money(amount * entry.get("price").getAsDouble()));
                item.addProperty("joinCalculate", true);
            }
            items.add(item);
        }
        return items;
    }

    /** The circuit project's items at the catalogue's prices. */
    private static JsonArray priced(JsonArray catalogue, JsonArray project) {
        JsonArray items = new JsonArray();
        for (JsonElement e : project) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            double price = 0;
            for (JsonElement ce : catalogue) {
                if (ce.getAsJsonObject().get("name").getAsString().equals(item.get("name").getAsString())) {
                    price = ce.getAsJsonObject().get("price").getAsDouble();
                }
            }
            item.addProperty("price", price);
            item.addProperty("totalPrice", money(item.get("amount").getAsDouble() * price));
            item.addProperty("joinCalculate", true);
            items.add(item);
        }
        return items;
    }

    /** Which rooms a catalogue item applies to: all, dry (not kitchen or bathroom), wet, bath, kitchen. */
    private static boolean applies(String rooms, String name) {
        boolean bath = name.startsWith("卫生间");
        boolean kitchen = name.startsWith("厨房");
        switch (rooms) {
            case "dry":
                return !bath && !kitchen;
            case "wet":
                return bath || kitchen;
            case "bath":
                return bath;
            case "kitchen":
                return kitchen;
            default:
                return true;
        }
    }

    /**
     * One room's quantity: floor (㎡), wall (㎡, less doors and windows), round (m), room (1); the
     * circuits: points (a socket every 3 m of wall, at least 2, 3 more in a kitchen; a switch; a
     * light, two over 15 ㎡), wire (each point wired over half the room's round and its height),
     * waterPoints (kitchen 2, bathroom 4) and pipe (each water point over half the round and 1 m).
     */
    private static double measure(JsonObject room, String kind) {
        double l = room.get("length").getAsDouble();
        double w = room.get("width").getAsDouble();
        double h = room.get("height").getAsDouble();
        String name = room.get("name").getAsString();
        double round = 2 * (l + w);
        double points = Math.max(2, Math.round(round / 3)) + (name.startsWith("厨房") ? 3 : 0) + 1 + (l * w > 15 ? 2 : 1);
        double waterPoints = name.startsWith("厨房") ? 2 : (name.startsWith("卫生间") ? 4 : 0);
        switch (kind) {
            case "floor":
                return l * w;
            case "wall":
                return round * h - room.get("windoorArea").getAsDouble();
            case "round":
                return round;
            case "room":
                return 1;
            case "points":
                return points;
            case "wire":
                return points * (round / 2 + h);
            case "waterPoints":
                return waterPoints;
            case "pipe":
                return waterPoints * (round / 2 + 1);
            default:
                return 0;
        }
    }

    private static double area(JsonObject house) {
        double area = 0;
        for (JsonElement e : house.getAsJsonArray("rooms")) {
            area += e.getAsJsonObject().get("length").getAsDouble() * e.getAsJsonObject().get("width").getAsDouble();
        }
        return area;
    }

    /** Each section's total and the manual's: the sum of the items that count. */
    private static void total(JsonObject manual) {
        JsonObject sections = manual.getAsJsonObject("sections");
        JsonObject totals = new JsonObject();
        double all = 0;
        for (Map.Entry<String, JsonElement> section : sections.entrySet()) {
            double sum = 0;
            for (JsonElement e : section.getValue().getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject();
                if (item.get("joinCalculate").getAsBoolean()) {
                    sum += item.get("totalPrice").getAsDouble();
                }
            }
            totals.addProperty(section.getKey(), Math.round(sum * 100) / 100.0);
            all += sum;
        }
        manual.add("totals", totals);
        manual.addProperty("totalPrice", money(all));
    }

    /** The manual as the result page reads it: each section's total and items (basisDecorate by level). */
    private static JsonObject view(JsonObject manual) {
        JsonObject view = manual.deepCopy();
        JsonObject sections = view.getAsJsonObject("sections");
        JsonObject totals = view.getAsJsonObject("totals");
        view.remove("sections");
        view.remove("totals");
        for (Map.Entry<String, JsonElement> section : sections.entrySet()) {
            JsonObject part = new JsonObject();
            part.addProperty("totalPrice", totals.get(section.getKey()).getAsDouble());
            if ("basisDecorate".equals(section.getKey())) {
                JsonObject level = part.deepCopy();
                level.add("items", section.getValue());
                JsonObject levels = new JsonObject();
                levels.add("level1", level);
                part.add("items", levels);
            } else {
                part.add("items", section.getValue());
            }
            view.add(section.getKey(), part);
        }
        if (!view.has("schemeImg")) {
            view.addProperty("schemeImg", "");
        }
        return view;
    }

    private static double number(String value, String name) throws ApiError {
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(1001, name + "的价格不正确");
        }
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static String text(JsonObject o, String key, String def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || e.getAsString().trim().isEmpty() ? def : e.getAsString().trim();
    }
}
