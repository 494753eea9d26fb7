/* Part of the server replacement: needs reports, quotes and construction items. Each user works on
   an own copy of the catalogue (seed.json "quotationTemplate" and "materialRoadWork"), made on first
   use: construction items with unit prices, grouped by type, and the materials whose basic works
   point at those items. Saved reports and quotes are kept per house; a quote's total is computed
   here from its items' prices and quantities. */
package homedraw.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;

import homedraw.server.HomeServer.ApiError;
import homedraw.server.HomeServer.Req;

class BudgetRoutes {

    static void register(HomeServer s) {
        Store store = s.store;
        s.route("/budget/quotationTemplate", r -> {
            JsonObject budget = budget(s, r.user());
            boolean other = r.num("isOther", 0) == 1;
            JsonArray types = new JsonArray();
            for (JsonElement e : store.seedArray("quotationTemplate")) {
                JsonObject seedType = e.getAsJsonObject();
                if (other && !(seedType.has("isOther") && seedType.get("isOther").getAsInt() == 1)) {
                    continue;
                }
                int typeNum = seedType.get("typeNum").getAsInt();
                JsonArray quotations = new JsonArray();
                for (JsonElement i : budget.getAsJsonArray("items")) {
                    if (i.getAsJsonObject().get("typeNum").getAsInt() == typeNum) {
                        quotations.add(i);
                    }
                }
                JsonObject type = new JsonObject();
                type.addProperty("type", seedType.get("type").getAsString());
                type.addProperty("typeNum", typeNum);
                type.add("quotations", quotations);
                types.add(type);
            }
            return types;
        });
        s.route("/budget/materialRoadWork", r -> {
            // before login (the first start) the catalogue itself
            JsonObject user = store.userByToken(r.str("token") != null ? r.str("token") : r.token);
            return user == null ? store.seedArray("materialRoadWork") : budget(s, user).getAsJsonArray("materials");
        });
        s.route("/budget/getMaterialCItem", r -> {
            JsonObject budget = budget(s, r.user());
            JsonObject material = material(budget, r.need("pId", "请选择材质"));
            JsonArray items = new JsonArray();
            for (JsonElement d : material.getAsJsonObject("ext").getAsJsonArray("basicDecoration")) {
                JsonObject item = item(budget, d.getAsJsonObject().get("id").getAsString());
                if (item != null) {
                    items.add(item);
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("name", material.get("name").getAsString());
            result.add("cItems", items);
            return result;
        });
        s.route("/budget/addCItem", r -> {
            JsonObject budget = budget(s, r.user());
            String name = r.need("name", "请输入施工项名称");
            BigDecimal price = price(r.need("price", "请输入单价"));
            String units = r.need("units", "请输入单位");
            String pId = r.str("pId");
            JsonObject material = pId == null || pId.isEmpty() ? null : material(budget, pId);
            JsonObject item = new JsonObject();
            item.addProperty("id", store.newId());
            item.addProperty("typeNum", r.num("type", 0));
            item.addProperty("name", name);
            item.addProperty("price", price);
            item.addProperty("units", units);
            item.addProperty("detailedDescription", r.str("detailedDescription") == null ? "" : r.str("detailedDescription"));
            item.addProperty("isDefault", r.num("isDefault", 0));
            budget.getAsJsonArray("items").add(item);
            if (material != null) {
                material.getAsJsonObject("ext").getAsJsonArray("basicDecoration").add(decoration(item));
            }
            return item;
        });
        s.route("/budget/updateCItem", r -> {
            JsonObject budget = budget(s, r.user());
            JsonObject item = found(item(budget, r.need("id", "请选择施工项")));
            String name = r.str("name");
            if (name != null && name.trim().isEmpty()) {
                throw new ApiError(1001, "请输入施工项名称");
            }
            if (r.str("price") != null) {
                item.addProperty("price", price(r.str("price")));
            }
            if (name != null) {
                item.addProperty("name", name.trim());
                for (JsonObject d : decorations(budget, item.get("id").getAsString())) {
                    d.addProperty("name", name.trim());
                }
            }
            if (r.str("detailedDescription") != null) {
                item.addProperty("detailedDescription", r.str("detailedDescription"));
            }
            return item;
        });
        s.route("/budget/deleteCItem", r -> {
            JsonObject budget = budget(s, r.user());
            String id = r.need("customItemId", "请选择施工项");
            JsonObject item = found(item(budget, id));
            budget.getAsJsonArray("items").remove(item);
            for (JsonElement m : budget.getAsJsonArray("materials")) {
                m.getAsJsonObject().getAsJsonObject("ext").getAsJsonArray("basicDecoration").remove(decorationOf(m.getAsJsonObject(), id));
            }
            return item;
        });
        s.route("/budget/saveNeedReport", r -> {
            JsonObject house = HouseRoutes.house(s, r, r.need("houseId", "请选择房屋"));
            JsonObject report = report(r);
            JsonObject saved = new JsonObject();
            saved.add("houseId", house.get("_id"));
            saved.add("phone", r.user().get("phone"));
            saved.add("roomArray", report.has("roomArray") ? report.get("roomArray") : new JsonArray());
            store.table("needReports").put(house.get("_id").getAsString(), saved);
            house.addProperty("hasDemandR", true);
            return saved;
        });
        s.route("/budget/saveQuotation", r -> {
            JsonObject house = HouseRoutes.house(s, r, r.need("houseId", "请选择房屋"));
            JsonObject report = report(r);
            JsonArray items = new JsonArray();
            BigDecimal total = BigDecimal.ZERO;
            if (report.has("itemArray") && report.get("itemArray").isJsonArray()) {
                for (JsonElement e : report.getAsJsonArray("itemArray")) {
                    JsonObject item = e.getAsJsonObject().deepCopy();
                    BigDecimal subtotal = number(item, "price").multiply(number(item, "num"));
                    item.addProperty("subtotal", subtotal);
                    if (item.has("isCount") && item.get("isCount").getAsBoolean()) {
                        total = total.add(subtotal);
                    }
                    items.add(item);
                }
            }
            JsonObject saved = new JsonObject();
            saved.add("houseId", house.get("_id"));
            saved.add("phone", r.user().get("phone"));
            saved.add("itemArray", items);
            saved.addProperty("total", total.setScale(2, RoundingMode.HALF_UP));
            store.table("quotations").put(house.get("_id").getAsString(), saved);
            house.addProperty("hasQuotationR", true);
            return saved;
        });
    }

    /** The user's items and materials, copied from the catalogue the first time. */
    private static synchronized JsonObject budget(HomeServer s, JsonObject user) {
        String phone = user.get("phone").getAsString();
        JsonObject budget = s.store.table("budgets").get(phone);
        if (budget == null) {
            budget = new JsonObject();
            JsonArray items = new JsonArray();
            for (JsonElement e : s.store.seedArray("quotationTemplate")) {
                JsonObject type = e.getAsJsonObject();
                for (JsonElement q : type.getAsJsonArray("quotations")) {
                    JsonObject item = q.getAsJsonObject().deepCopy();
                    item.add("typeNum", type.get("typeNum"));
                    items.add(item);
                }
            }
            budget.add("items", items);
            budget.add("materials", s.store.seedArray("materialRoadWork").deepCopy());
            s.store.table("budgets").put(phone, budget);
        }
        return budget;
    }

    private static JsonObject item(JsonObject budget, String id) {
        for (JsonElement e : budget.getAsJsonArray("items")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject found(JsonObject item) throws ApiError {
        if (item == null) {
            throw new ApiError(1002, "施工项不存在");
        }
        return item;
    }

    private static JsonObject material(JsonObject budget, String id) throws ApiError {
        for (JsonElement e : budget.getAsJsonArray("materials")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError(1002, "材质不存在");
    }

    private static JsonObject decoration(JsonObject item) {
        JsonObject d = new JsonObject();
        d.add("id", item.get("id"));
        d.add("name", item.get("name"));
        return d;
    }

    private static JsonObject decorationOf(JsonObject material, String id) {
        for (JsonElement d : material.getAsJsonObject("ext").getAsJsonArray("basicDecoration")) {
            if (d.getAsJsonObject().get("id").getAsString().equals(id)) {
                return d.getAsJsonObject();
            }
        }
        return null;
    }

    /** The basic works of every material that point at the item. */
    private static java.util.List<JsonObject> decorations(JsonObject budget, String id) {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonElement m : budget.getAsJsonArray("materials")) {
            JsonObject d = decorationOf(m.getAsJsonObject(), id);
            if (d != null) {
                list.add(d);
            }
        }
        return list;
    }

    private static BigDecimal price(String text) throws ApiError {
        try {
            BigDecimal price = new BigDecimal(text.trim());
            if (price.signum() < 0) {
                throw new NumberFormatException();
            }
            return price.stripTrailingZeros().scale() < 0 ? price.setScale(0) : price.stripTrailingZeros();
        } catch (NumberFormatException e) {
            throw new ApiError(1001, "请输入正确的单价");
        }
    }

    /** A number field of a quote item; a quantity that is no number counts 0, as on the phone. */
    private static BigDecimal number(JsonObject item, String key) {
        try {
            return new BigDecimal(item.get(key).getAsString().trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    /** The report the app uploads: its saved JSON as text. */
    private static JsonObject report(Req r) throws ApiError {
        try {
            JsonElement report = new JsonParser().parse(r.need("report", "没有可保存的清单"));
            if (report.isJsonObject()) {
                return report.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            // not JSON
        }
        throw new ApiError(1001, "清单格式不正确");
    }
}
