/* Part of the server replacement: the get-customer tools. Visits, appointments and calls come from
   customers outside the app (they scan the designer's codes in WeChat): the server keeps them in
   the tables "visits", "appointments" and "calls" (tests add them there through the store), one
   record each with designerId (the user's id) and time (milliseconds), and counts them for the
   statistics. Posters are catalogue data from seed.json; the QR codes are made here with ZXing. */
package homedraw.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import homedraw.server.HomeServer.ApiError;

class MarketingRoutes {
    /** The visitors list has no limit field: pages of this size. */
    private static final int VISITS_PER_PAGE = 20;
    /** The poster is drawn with the code taken from (0,0)-(480,480). */
    private static final int QR_SIZE = 480;

    static void register(HomeServer s) {
        Store store = s.store;

        s.route("/stat/info", r -> {
            JsonObject user = r.user();
            JsonObject result = new JsonObject();
            result.add("personal", personal(store, user.get("id").getAsString()));
            JsonObject platForm = new JsonObject();
            if (r.str("city") != null) {
                platForm.add("city", platform(store, r.str("province"), r.str("city")));
            }
            platForm.add("all", platform(store, null, null));
            result.add("platForm", platForm);
            return result;
        });
        s.route("/stat/myVisit", r -> {
            List<JsonObject> visits = mine(store, "visits", r.user().get("id").getAsString());
            JsonArray result = new JsonArray();
            for (JsonObject visit : page(visits, r.num("page", 1), VISITS_PER_PAGE)) {
                JsonObject row = visit.deepCopy();
                row.addProperty("userId", visit.get("designerId").getAsString());
                row.addProperty("createdAt", date(visit));
                row.addProperty("updatedAt", date(visit));
                result.add(row);
            }
            return result;
        });
        s.route("/case/checkScale/list", r -> {
            List<JsonObject> appointments = mine(store, "appointments", r.user().get("id").getAsString());
            JsonArray result = new JsonArray();
            for (JsonObject appointment : page(appointments, r.num("page", 1), Math.max(1, r.num("limit", 20)))) {
                JsonObject row = appointment.deepCopy();
                row.addProperty("createdAt", date(appointment));
                result.add(row);
            }
            return result;
        });

        // ---- posters ----
        s.route("/poster/queryTag", r -> store.seedArray("posterTags"));
        s.route("/poster/query", r -> {
            String tagId = r.need("tagId", "请选择海报分类");
            JsonArray result = new JsonArray();
            for (JsonElement e : store.seedArray("posters")) {
                JsonObject poster = e.getAsJsonObject();
                if (tagId.equals(poster.get("tagId").getAsString())) {
                    JsonObject bean = poster.deepCopy();
                    bean.addProperty("imgSrc", s.url() + poster.get("imgSrc").getAsString());
                    result.add(bean);
                }
            }
            return result;
        });

        // ---- the designer's codes ----
        s.route("/wxcode/designer", r -> qr(designerLink(s, designer(store, r.need("id", "缺少设计师")))));
        s.route("/xcx/cLogo/code/", r -> qr(designerLink(s, designer(store, r.path.substring("/xcx/cLogo/code/".length())))));
        // /xcx/village/code/{designer}/{province}/{city}/{village}: making a village's code keeps it
        // among the designer's village codes
        s.route("/xcx/village/code/", r -> {
            String[] parts = r.path.substring("/xcx/village/code/".length()).split("/", 4);
            if (parts.length < 4 || parts[3].isEmpty()) {
                throw new ApiError(1001, "请选择小区");
            }
            JsonObject user = designer(store, parts[0]);
            String link = designerLink(s, user) + "&village=" + encode(parts[3]);
            JsonObject code = null;
            for (JsonObject c : mine(store, "vCodes", parts[0])) {
                if (c.get("village").getAsString().equals(parts[3])) {
                    code = c;
                }
            }
            if (code == null) {
                code = new JsonObject();
                code.addProperty("id", store.newId());
                code.addProperty("designerId", parts[0]);
                code.addProperty("province", parts[1]);
                code.addProperty("city", parts[2]);
                code.addProperty("village", parts[3]);
                code.addProperty("vCode", link);
                code.addProperty("time", System.currentTimeMillis());
                store.table("vCodes").put(code.get("id").getAsString(), code);
            }
            return qr(link);
        });
        s.route("/designer/vCode/query", r -> {
            String village = r.str("village");
            JsonArray result = new JsonArray();
            for (JsonObject code : mine(store, "vCodes", r.user().get("id").getAsString())) {
                if (village == null || code.get("village").getAsString().contains(village)) {
                    JsonObject bean = new JsonObject();
                    bean.addProperty("id", code.get("id").getAsString());
                    bean.addProperty("village", code.get("village").getAsString());
                    bean.addProperty("userId", code.get("designerId").getAsString());
                    bean.addProperty("vCode", code.get("vCode").getAsString());
                    bean.addProperty("path", s.url() + "/xcx/village/code/" + encode(code.get("designerId").getAsString())
                            + "/" + encode(code.get("province").getAsString()) + "/" + encode(code.get("city").getAsString())
                            + "/" + encode(code.get("village").getAsString()));
                    result.add(bean);
                }
            }
            return result;
        });
    }

    /** The designer's records of one table, newest first. */
    private static List<JsonObject> mine(Store store, String table, String designerId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject record : store.list(table)) {
            if (designerId.equals(record.get("designerId").getAsString())) {
                found.add(record);
            }
        }
        found.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        return found;
    }

    private static List<JsonObject> page(List<JsonObject> all, int page, int limit) {
        int from = Math.max(page - 1, 0) * limit;
        return from >= all.size() ? Collections.<JsonObject>emptyList() : all.subList(from, Math.min(all.size(), from + limit));
    }

    private static String date(JsonObject record) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(record.get("time").getAsLong()));
    }

    /** How many days before today the record was made (0 today, 1 yesterday). */
    private static long daysAgo(JsonObject record) {
        LocalDate day = Instant.ofEpochMilli(record.get("time").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate();
        return day.until(LocalDate.now(), java.time.temporal.ChronoUnit.DAYS);
    }

    /** StatisticsBean.Personal: the designer's visits (by page), appointments and calls. */
    private static JsonObject personal(Store store, String designerId) {
        List<JsonObject> visits = mine(store, "visits", designerId);
        JsonObject visitStat = new JsonObject();
        String[] when = {"all", "today", "yesterday"};
        for (int i = 0; i < when.length; i++) {
            List<JsonObject> some = new ArrayList<>();
            for (JsonObject visit : visits) {
                if (i == 0 || daysAgo(visit) == i - 1) {
                    some.add(visit);
                }
            }
            visitStat.addProperty(when[i] + "Total", some.size());
            visitStat.addProperty(when[i] + "Num", visitors(some));
        }
        Map<String, List<JsonObject>> byPage = new LinkedHashMap<>();
        for (JsonObject visit : visits) {
            String name = visit.has("statItemDesc") ? visit.get("statItemDesc").getAsString() : "";
            if (!byPage.containsKey(name)) {
                byPage.put(name, new ArrayList<JsonObject>());
            }
            byPage.get(name).add(visit);
        }
        JsonArray items = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> page : byPage.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("name", page.getKey());
            item.addProperty("num", visitors(page.getValue()));
            item.addProperty("total", page.getValue().size());
            items.add(item);
        }
        visitStat.add("items", items);
        JsonObject personal = new JsonObject();
        personal.add("visitStat", visitStat);
        personal.add("orderStat", counts(mine(store, "appointments", designerId)));
        personal.add("callStat", counts(mine(store, "calls", designerId)));
        return personal;
    }

    private static int visitors(List<JsonObject> visits) {
        Set<String> people = new HashSet<>();
        for (JsonObject visit : visits) {
            people.add(visit.has("openId") ? visit.get("openId").getAsString() : "");
        }
        return people.size();
    }

    private static JsonObject counts(List<JsonObject> records) {
        JsonObject stat = new JsonObject();
        int today = 0;
        int yesterday = 0;
        for (JsonObject record : records) {
            today += daysAgo(record) == 0 ? 1 : 0;
            yesterday += daysAgo(record) == 1 ? 1 : 0;
        }
        stat.addProperty("allTotal", records.size());
        stat.addProperty("todayTotal", today);
        stat.addProperty("yesterdayTotal", yesterday);
        return stat;
    }

    /** StatisticsBean.PlatForm.City: the figures of the designers serving in a city (all when null). */
    private static JsonObject platform(Store store, String province, String city) {
        Set<String> designers = new HashSet<>();
        for (JsonObject user : store.list("users")) {
            if (city == null || (city.equals(text(user, "server_cityName"))
                    && (province == null || province.equals(text(user, "server_provinceName"))))) {
                designers.add(user.get("id").getAsString());
            }
        }
        JsonObject figures = new JsonObject();
        figures.addProperty("name", city == null ? "全国" : city);
        figures.addProperty("visitNum", count(store, "visits", designers));
        figures.addProperty("orderNum", count(store, "appointments", designers));
        figures.addProperty("callNum", count(store, "calls", designers));
        figures.addProperty("userNum", designers.size());
        return figures;
    }

    private static int count(Store store, String table, Set<String> designers) {
        int n = 0;
        for (JsonObject record : store.list(table)) {
            n += designers.contains(record.get("designerId").getAsString()) ? 1 : 0;
        }
        return n;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject designer(Store store, String id) throws ApiError {
        for (JsonObject user : store.list("users")) {
            if (user.get("id").getAsString().equals(id)) {
                return user;
            }
        }
        throw new ApiError(1404, "设计师不存在");
    }

    /** The page a customer reaches through the designer's codes. */
    private static String designerLink(HomeServer s, JsonObject designer) {
        return s.url() + "/files/h5/designer.html?designerId=" + encode(designer.get("id").getAsString());
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A QR code of the text as a PNG. */
    static HomeServer.Raw qr(String text) {
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return new HomeServer.Raw("image/png", out.toByteArray());
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
