/* Part of the server replacement: drawings, DXF files and photos. Drawings are made per house,
   design and drawing type from the house's rooms: an elevation image per wall of each room and a
   floor plan (placeholder images from Files). The DXF of a house is its rooms as rectangles
   (LINE) with their names (TEXT). Photos are kept per house (or user) and element, with their
   image and their notes. */
package homedraw.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import homedraw.server.HomeServer.ApiError;
import homedraw.server.HomeServer.Req;

class DrawingRoutes {
    /** structure量尺图 mark标注图 makecorrection拆改图 furniture布局图 hydropowe水电图 */
    private static final List<String> CAD_TYPES = Arrays.asList("structure", "mark", "makecorrection", "furniture", "hydropowe");

    static void register(HomeServer s) {
        Store store = s.store;

        // ---- drawings ----
        s.route("/vendor/get/drawingImgs/", r -> {
            // /vendor/get/drawingImgs/{house}/{design}/{cad}
            String[] parts = r.path.substring("/vendor/get/drawingImgs/".length()).split("/");
            if (parts.length < 3) {
                throw new ApiError(1001, "图纸参数错误");
            }
            HouseRoutes.house(s, r, parts[0]);
            JsonObject drawing = store.table("drawings").get(key(parts[0], parts[1], parts[2]));
            return drawing == null ? new JsonArray() : drawing.get("urls").deepCopy();
        });
        s.route("/vendor/create/drawingImgs", r -> {
            JsonObject house = HouseRoutes.house(s, r, r.need("houseId", "请选择房屋"));
            String houseId = house.get("_id").getAsString();
            String design = design(r.str("fileId"));
            String cad = r.need("type", "请选择图纸类型");
            if (!CAD_TYPES.contains(cad)) {
                throw new ApiError(1001, "图纸类型错误");
            }
            if (!"null".equals(design) && file(house, design) == null) {
                throw new ApiError(1404, "方案不存在");
            }
            String base = s.url() + "/files/drawing/" + houseId + "/" + design + "/" + cad + "/";
            JsonArray urls = new JsonArray();
            if ("makecorrection".equals(cad)) {
                urls.add(base + "拆改前.png");
                urls.add(base + "拆改后.png");
            } else {
                urls.add(base + "户型.png");
            }
            for (JsonElement e : house.getAsJsonArray("rooms")) {
                String room = e.getAsJsonObject().get("name").getAsString();
                for (String wall : new String[]{"A", "B", "C", "D"}) {
                    urls.add(base + "vertical_" + room + "/" + room + "_" + wall + ".png");
                }
            }
            JsonObject drawing = new JsonObject();
            drawing.add("urls", urls);
            drawing.addProperty("createdAt", HouseRoutes.now());
            store.table("drawings").put(key(houseId, design, cad), drawing);
            return urls;
        });
        s.route("/house/dxf/", r -> {
            // /house/dxf/{house}/{file}/cad.dxf?cadType=..: fetched by the downloader, without a token
            String[] parts = r.path.substring("/house/dxf/".length()).split("/");
            JsonObject house = parts.length < 3 ? null : store.table("houses").get(parts[0]);
            if (house == null || file(house, parts[1]) == null) {
                throw new ApiError(1404, "图纸不存在");
            }
            String cad = r.str("cadType");
            return new HomeServer.Raw("application/dxf", dxf(house, cad == null || cad.isEmpty() ? "0" : cad));
        });
        s.route("/vendor/sjj/shareCad", r -> {
            JsonObject user = r.user();
            JsonObject share = new JsonObject();
            share.addProperty("_id", store.newId());
            share.addProperty("owner", user.get("phone").getAsString());
            share.addProperty("sjjUserId", r.need("phone", "请先登录设计家"));
            share.addProperty("file", r.need("file", "请先下载图纸"));
            share.addProperty("describe", r.str("describe"));
            share.addProperty("createdAt", HouseRoutes.now());
            store.table("sjjShares").put(share.get("_id").getAsString(), share);
            return share;
        });

        // ---- photos: {"_id","name","url","note"} of one house (or user) and element ----
        s.route("/sdk/house/query_house_photo_list", r -> {
            String scope = scope(s, r);
            String element = r.need("elementIdentifer", "缺少照片分组");
            JsonArray photos = new JsonArray();
            List<JsonObject> all = store.list("photos");
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject photo = all.get(i);
                if (scope.equals(photo.get("scope").getAsString()) && element.equals(photo.get("element").getAsString())) {
                    photos.add(view(s, photo));
                }
            }
            JsonObject result = new JsonObject();
            result.add("photos", photos);
            return result;
        });
        s.route("/sdk/house/add_house_photo", r -> {
            String scope = scope(s, r);
            String element = r.need("elementIdentifer", "缺少照片分组");
            String name = r.need("name", "请填写照片名称");
            String imageData = r.need("imageData", "缺少照片数据");
            try {
                Base64.getDecoder().decode(imageData);
            } catch (IllegalArgumentException e) {
                throw new ApiError(1001, "照片数据错误");
            }
            JsonObject photo = new JsonObject();
            photo.addProperty("_id", store.newId());
            photo.addProperty("scope", scope);
            photo.addProperty("element", element);
            photo.addProperty("name", name);
            photo.addProperty("imageData", imageData);
            photo.addProperty("createdAt", HouseRoutes.now());
            store.table("photos").put(photo.get("_id").getAsString(), photo);
            return view(s, photo);
        });
        s.route("/sdk/house/rename_house_photo", r -> {
            JsonObject photo = photo(s, r);
            photo.addProperty("name", r.need("name", "名称不能为空"));
            return view(s, photo);
        });
        s.route("/sdk/house/delete_house_photo", r -> {
            JsonObject photo = photo(s, r);
            store.table("photos").remove(photo.get("_id").getAsString());
            return view(s, photo);
        });
        s.route("/sdk/house/save_house_photo_note", r -> {
            JsonObject photo = photo(s, r);
            photo.addProperty("note", r.str("note"));
            return view(s, photo);
        });
        s.route("/house/photo/", r -> {
            String name = r.path.substring(r.path.lastIndexOf('/') + 1);
            JsonObject photo = store.table("photos").get(name.replace(".jpg", ""));
            if (photo == null) {
                throw new ApiError(1404, "照片不存在");
            }
            return new HomeServer.Raw("image/jpeg", Base64.getDecoder().decode(photo.get("imageData").getAsString()));
        });
    }

    private static String key(String house, String design, String cad) {
        return house + "/" + design + "/" + cad;
    }

    /** No design: the app sends "" or nothing for the body and "null" in the path. */
    private static String design(String fileId) {
        return fileId == null || fileId.isEmpty() ? "null" : fileId;
    }

    private static JsonObject file(JsonObject house, String fileId) {
        for (JsonElement e : house.getAsJsonArray("files")) {
            if (fileId.equals(e.getAsJsonObject().get("_id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The rooms side by side (mm), each a rectangle of LINEs with its name as TEXT in the middle. */
    static byte[] dxf(JsonObject house, String layer) {
        StringBuilder sb = new StringBuilder();
        sb.append("0\nSECTION\n2\nENTITIES\n");
        double x = 0;
        for (JsonElement e : house.getAsJsonArray("rooms")) {
            JsonObject room = e.getAsJsonObject();
            double l = room.get("length").getAsDouble() * 1000;
            double w = room.get("width").getAsDouble() * 1000;
            double[][] corners = {{x, 0}, {x + l, 0}, {x + l, w}, {x, w}};
            for (int i = 0; i < 4; i++) {
                double[] a = corners[i];
                double[] b = corners[(i + 1) % 4];
                sb.append("0\nLINE\n8\n").append(layer)
                        .append("\n10\n").append(num(a[0])).append("\n20\n").append(num(a[1])).append("\n30\n0.0")
                        .append("\n11\n").append(num(b[0])).append("\n21\n").append(num(b[1])).append("\n31\n0.0\n");
            }
            sb.append("0\nTEXT\n8\n").append(layer)
                    .append("\n10\n").append(num(x + l / 2)).append("\n20\n").append(num(w / 2)).append("\n30\n0.0")
                    .append("\n40\n200.0\n1\n").append(room.get("name").getAsString()).append("\n");
            x += l;
        }
        sb.append("0\nENDSEC\n0\nEOF\n");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String num(double value) {
        return String.format(Locale.US, "%.1f", value);
    }

    /** Whose photos: a house the user may see (identifer._id) or the user's own (identifer.phone). */
    private static String scope(HomeServer s, Req r) throws ApiError {
        JsonObject identifer = r.obj("identifer");
        if (identifer.has("_id")) {
            return "_id:" + HouseRoutes.house(s, r, identifer.get("_id").getAsString()).get("_id").getAsString();
        }
        String phone = r.user().get("phone").getAsString();
        if (!identifer.has("phone") || !phone.equals(identifer.get("phone").getAsString())) {
            throw new ApiError(1404, "房屋不存在");
        }
        return "phone:" + phone;
    }

    /** The photo named by photoId, in the request's house (or user) and element. */
    private static JsonObject photo(HomeServer s, Req r) throws ApiError {
        String scope = scope(s, r);
        JsonObject photo = s.store.table("photos").get(r.need("photoId", "请选择照片"));
        if (photo == null || !scope.equals(photo.get("scope").getAsString())
                || !photo.get("element").getAsString().equals(r.str("elementIdentifer"))) {
            throw new ApiError(1404, "照片不存在");
        }
        return photo;
    }

    /** The photo as the app reads it: no image data, a link to the image. */
    private static JsonObject view(HomeServer s, JsonObject photo) {
        JsonObject view = new JsonObject();
        view.addProperty("_id", photo.get("_id").getAsString());
        view.addProperty("name", photo.get("name").getAsString());
        view.addProperty("url", s.url() + "/house/photo/" + photo.get("_id").getAsString() + ".jpg");
        if (photo.has("note") && !photo.get("note").isJsonNull()) {
            view.addProperty("note", photo.get("note").getAsString());
        }
        view.addProperty("createdAt", photo.get("createdAt").getAsString());
        return view;
    }
}
