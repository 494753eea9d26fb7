/* Stand-in for the maker's measuring/drawing engine and its network client (cn.jalreza.lib, not
   served). Execute(json) sends a request bean (action + body) or an SDK command (ns + cmd) to the
   server replacement at the apiUrl that the app configures and returns the reply text; events in a
   reply ("events") reach the registered MessageListeners. The static calls hand on to the app's
   listeners in cn.jalreza.listener, or send the command of the same name; the engine's screens are
   the plain SurveyActivity. */
package cn.jalreza.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.jalreza.listener.AreaListListener;
import cn.jalreza.listener.CADDrawingsDownloadListener;
import cn.jalreza.listener.CircuitPluginViewListener;
import cn.jalreza.listener.EditPhotoListListener;
import cn.jalreza.listener.EditSurveyViewListener;
import cn.jalreza.listener.ManualSyncHousefileListener;
import cn.jalreza.listener.NewHouseFromTemplateIdListener;
import cn.jalreza.listener.VerifyHouseIdListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MJSdk {
    private static MJSdk instance;
    public JMMViewBaseActivity pSdkBaseActivity;

    private Context context;
    private String apiUrl;
    private String token;
    /** The signed-in user's id (the phone it logged in with), as get_token reports it. */
    private String userId;
    private CallBackToAppListener uiCallback;
    /** The house that the engine's open screen or pending calculation works on. */
    String currentHouseId;
    private final List<MessageListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface CallBackToAppListener {
        void onEvent(String data);
    }

    public interface MessageListener {
        void onSdkEvent(String data);
    }

    public static MJSdk getInstance() {
        if (instance == null) {
            instance = new MJSdk();
        }
        return instance;
    }

    public static void InitEnv(Context context) {
        getInstance().context = context.getApplicationContext();
    }

    public boolean IsInited() {
        return context != null && apiUrl != null;
    }

    public void regMessageListener(MessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregMessageListener(MessageListener listener) {
        listeners.remove(listener);
    }

    /** Hands an SDK event to every registered listener. */
    public void callMessageListener(String event) {
        for (MessageListener listener : listeners) {
            listener.onSdkEvent(event);
        }
    }

    /** The engine's screen reports to the app's callback of the screen it opened. */
    void reportUi(String result) {
        if (uiCallback != null) {
            uiCallback.onEvent(result);
        }
    }

    public String Execute(String json) {
        // the request carries the token in force now, even if a logout clears it while it is sent
        String callToken = token;
        try {
            JSONObject req = new JSONObject(json);
            if (req.has("action")) {
                return send(req, callToken);
            }
            String ns = req.optString("ns");
            String cmd = req.optString("cmd");
            if ("user".equals(ns) && "config".equals(cmd)) {
                apiUrl = req.optString("apiUrl");
                SurveyActivity.apiUrl = apiUrl;
                return ok(null);
            }
            if ("user".equals(ns) && "copyResDirectory".equals(cmd)) {
                return ok(null);
            }
            if ("user".equals(ns) && "get_token".equals(cmd)) {
                return ok(new JSONObject().put("token", token == null ? "" : token).put("userId", userId == null ? "" : userId));
            }
            if ("user".equals(ns) && "logout".equals(cmd)) {
                token = null;
                userId = null;
                return ok(null);
            }
            if ("user".equals(ns) && "wxLogin".equals(cmd)) {
                token = req.optString("token");
                userId = req.optString("phone");
            }
            String reply = post("/sdk/" + ns + "/" + cmd, req.toString(), callToken);
            if ("user".equals(ns) && "login".equals(cmd)) {
                JSONObject result = new JSONObject(reply).optJSONObject("result");
                if (result != null) {
                    token = result.optString("token");
                    userId = req.optString("phone");
                }
            }
            return withResult(reply);
        } catch (JSONException e) {
            return error(1001, "请求格式错误");
        }
    }

    private String send(JSONObject req, String callToken) throws JSONException {
        String action = req.getString("action");
        JSONObject body = req.optJSONObject("body");
        if (body == null) {
            // a bean without a body carries its parameters on itself (SanduBindRequest)
            body = new JSONObject(req.toString());
            body.remove("action");
            body.remove("cmd");
        }
        if ("get".equals(req.optString("cmd"))) {
            StringBuilder url = new StringBuilder(action);
            if (body != null) {
                Iterator<String> keys = body.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    url.append(url.indexOf("?") < 0 ? '?' : '&').append(key).append('=').append(encode(body.optString(key)));
                }
            }
            return http("GET", url.toString(), null, callToken);
        }
        return post(action, body == null ? "{}" : body.toString(), callToken);
    }

    private String post(String path, String body, String callToken) {
        return http("POST", path, body, callToken);
    }

    private String http(String method, String path, String body, String callToken) {
        if (apiUrl == null) {
            return error(1002, "SDK未初始化");
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(apiUrl + path).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            if (callToken != null) {
                conn.setRequestProperty("token", callToken);
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while (in != null && (n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            conn.disconnect();
            String reply = buffer.toString("UTF-8");
            postEvents(reply);
            return reply;
        } catch (Exception e) {
            return error(1003, "网络连接失败");
        }
    }

    /** Events in a reply are handed to the listeners after the reply itself. */
    private void postEvents(String reply) {
        try {
            JSONArray events = new JSONObject(reply).optJSONArray("events");
            for (int i = 0; events != null && i < events.length(); i++) {
                final String event = events.getJSONObject(i).toString();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callMessageListener(event);
                    }
                });
            }
        } catch (JSONException e) {
            // a reply that is not a JSON object carries no events
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    private static String ok(JSONObject result) {
        try {
            return new JSONObject().put("errorCode", 0).put("errorMessage", "").put("result", result == null ? new JSONObject() : result).toString();
        } catch (JSONException e) {
            return "{\"errorCode\":0}";
        }
    }

    /** A command's answer always holds a result (the app reads one from each): empty when the reply has none. */
    private static String withResult(String reply) {
        try {
            JSONObject jo = new JSONObject(reply);
            return jo.isNull("result") ? jo.put("result", new JSONObject()).toString() : reply;
        } catch (JSONException e) {
            return reply;
        }
    }

    private static String error(int code, String message) {
        try {
            return new JSONObject().put("errorCode", code).put("errorMessage", message).toString();
        } catch (JSONException e) {
            return "{\"errorCode\":" + code + "}";
        }
    }

    /** Sends house/<cmd> for one house with extra fields and returns the reply. */
    String houseCommand(String cmd, String houseId, JSONObject extra) {
        try {
            JSONObject req = extra == null ? new JSONObject() : new JSONObject(extra.toString());
            req.put("ns", "house").put("cmd", cmd).put("identifer", new JSONObject().put("_id", houseId == null ? "" : houseId));
            return Execute(req.toString());
        } catch (JSONException e) {
            return error(1001, "请求格式错误");
        }
    }

    private static void command(String cmd, String houseId, JSONObject extra, CallBackToAppListener callback) {
        String reply = getInstance().houseCommand(cmd, houseId, extra);
        if (callback != null) {
            callback.onEvent(reply);
        }
    }

    static JSONObject args(Object... keyValues) {
        JSONObject jo = new JSONObject();
        try {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                jo.put((String) keyValues[i], keyValues[i + 1] == null ? JSONObject.NULL : keyValues[i + 1]);
            }
        } catch (JSONException e) {
            // keys are constants
        }
        return jo;
    }

    private static void start(VerifyHouseIdListener listener) {
        getInstance().regMessageListener(listener);
        listener.request();
    }

    private static void openView(Context context, String houseId, String idType, String view, String fileId,
                                 String option, CallBackToAppListener callback) {
        getInstance().uiCallback = callback;
        start(new EditSurveyViewListener(context, houseId, idType, view, fileId, option, "", callback));
    }

    // ---- houses ----

    public static void createSurveyWithHouseId(Activity context, String houseId, String idType, boolean toFind,
                                               String createData, CallBackToAppListener callback) {
        String reply = getInstance().houseCommand("create_house", houseId, args("baseInfo", parse(createData)));
        if (callback != null) {
            callback.onEvent(reply);
        }
        try {
            JSONObject jo = new JSONObject(reply);
            if (jo.optInt("errorCode") == 0) {
                String createdId = jo.getJSONObject("identifer").getString("_id");
                getInstance().uiCallback = callback;
                Intent intent = new Intent(context, SurveyActivity.class);
                intent.putExtra("task", 1);
                intent.putExtra("houseId", createdId);
                intent.putExtra("idType", "_id");
                context.startActivity(intent);
            }
        } catch (JSONException e) {
            // the failure was reported above
        }
    }

    public static void createSurveyFromTemplateId(Activity context, String houseId, String idType, boolean toFind,
                                                  String createData, String templateId, String templateType,
                                                  boolean cleanMeasurement, CallBackToAppListener callback) {
        getInstance().uiCallback = callback;
        start(new NewHouseFromTemplateIdListener(context, houseId, idType, toFind, createData, templateId,
                templateType, cleanMeasurement, callback));
    }

    public static void modifyHouseInfoWithHouseId(String houseId, String idType, String info, CallBackToAppListener callback) {
        command("modify_house", houseId, args("data", parse(info)), callback);
    }

    public static boolean delBaseInfoRecord(String houseId, CallBackToAppListener callback) {
        String reply = getInstance().houseCommand("delete_base_info_record", houseId, null);
        if (callback != null) {
            callback.onEvent(reply);
        }
        try {
            return new JSONObject(reply).optInt("errorCode", -1) == 0;
        } catch (JSONException e) {
            return false;
        }
    }

    public static void queryMyHouseList(CallBackToAppListener callback) {
        try {
            String reply = getInstance().Execute(new JSONObject().put("ns", "house").put("cmd", "query_my_house_list").toString());
            if (callback != null) {
                callback.onEvent(reply);
            }
        } catch (JSONException e) {
            // constant request
        }
    }

    public static void startQueryHouseFiles(String houseId, String idType, CallBackToAppListener callback) {
        command("query_house_files", houseId, null, callback);
    }

    public static void manualSyncHouseFileData(String houseId, String idType, CallBackToAppListener callback) {
        start(new ManualSyncHousefileListener(houseId, idType, false, callback));
    }

    public static void singleSyncHouseFileData(String houseId, String idType, CallBackToAppListener callback) {
        start(new ManualSyncHousefileListener(houseId, idType, true, callback));
    }

    public static void getAreaListWithHouseId(String houseId, String idType, CallBackToAppListener callback) {
        start(new AreaListListener(houseId, idType, callback));
    }

    public static void surveyDesignVersionCompareWithHouseId(String houseId, String idType, CallBackToAppListener callback) {
        command("survey_design_version_compare", houseId, null, callback);
    }

    public static void cadDrawingsDownloadUrl(String houseId, String idType, String fileId, String cadType,
                                              CallBackToAppListener callback) {
        start(new CADDrawingsDownloadListener(houseId, idType, fileId, cadType, callback));
    }

    // ---- the engine's screens ----

    public static void editSurveyViewWithHouseId(Activity context, String houseId, String idType, CallBackToAppListener callback) {
        openView(context, houseId, idType, null, "HOUSE_SURVEY", "", callback);
    }

    public static void previewBirdViewWithHouseId(Activity context, String houseId, String idType, CallBackToAppListener callback) {
        openView(context, houseId, idType, "survey_3d", "HOUSE_SURVEY", "", callback);
    }

    public static void previewDesignBirdViewWithHouseId(Activity context, String houseId, String idType, String fileId,
                                                        CallBackToAppListener callback) {
        openView(context, houseId, idType, "layout_3d", fileId, "", callback);
    }

    public static void editDesignViewWithHouseId(Activity context, String houseId, String idType, String fileId,
                                                 boolean isMerge, boolean editEnable, CallBackToAppListener callback) {
        openView(context, houseId, idType, "layout_2d", fileId, args("mergeSurveyChanged", isMerge).toString(), callback);
    }

    public static void editDesignView2WithHouseId(Activity context, String houseId, String idType, String fileId,
                                                  String designViewData, CallBackToAppListener callback) {
        openView(context, houseId, idType, "layout_2d", fileId, designViewData, callback);
    }

    public static void circuitPluginViewWithHouseId(Activity context, String houseId, String idType, String fileId,
                                                    boolean isMerge, boolean isLayoutCircuit, CallBackToAppListener callback) {
        getInstance().uiCallback = callback;
        start(new CircuitPluginViewListener(context, houseId, idType, fileId, isMerge, isLayoutCircuit, callback));
    }

    public static void editOverallCircuitRemould(Activity context, String houseId, String idType, String fileId,
                                                 String option, CallBackToAppListener callback) {
        getInstance().uiCallback = callback;
        start(new CircuitPluginViewListener(context, houseId, idType, fileId, false, true, callback));
    }

    public static void editPhotoList(Activity context, String houseId, String idType, CallBackToAppListener callback) {
        EditPhotoListListener listener = new EditPhotoListListener(context, houseId, idType, callback);
        getInstance().regMessageListener(listener);
        listener.request();
    }

    /** The photos that belong to no house are kept under the user's phone. */
    public static void freedomPhotoList(Activity context, String phone, CallBackToAppListener callback) {
        getInstance().OpenPhotoEditor(context, phone, "phone", "freedom_" + phone);
    }

    public void OpenPhotoEditor(Activity context, String houseId, String idType, String elementId) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.jalreza.imagenote.JMMPhotoGridActivity");
        intent.putExtra("house_id", houseId);
        intent.putExtra("idType", idType);
        intent.putExtra("element_identifer", elementId);
        context.startActivity(intent);
    }

    // ---- design data ----

    public static void getCircuitLayoutStateWithHouseId(String houseId, String idType, CallBackToAppListener callback) {
        command("query_circuit_layout_state", houseId, null, callback);
    }

    public static void circuitGenerateProjectwWithHouseId(String houseId, String idType, String fileId, String projectType,
                                                          CallBackToAppListener callback) {
        command("circuit_generate_project", houseId, args("fileId", fileId, "projectType", projectType), callback);
    }

    public static void openDesignPageWithHouseId(String houseId, String idType, String fileId, CallBackToAppListener callback) {
        command("query_design_rooms", houseId, args("fileId", fileId), callback);
    }

    public static void queryCircuitConsumablesListWithHouseId(String houseId, String idType, String fileId,
                                                              CallBackToAppListener callback) {
        command("query_circuit_consumables", houseId, args("fileId", fileId), callback);
    }

    public static void queryCalculateAmountWithHouseId(String houseId, String idType, String fileId, String materialId,
                                                       CallBackToAppListener callback) {
        command("query_calculate_amount", houseId, args("fileId", fileId, "materialId", materialId), callback);
    }

    public static void queryCalculateDataWithMaterialId(String materialId, CallBackToAppListener callback) {
        command("query_calculate_data", null, args("materialId", materialId), callback);
    }

    public static void calculateMaterialAmountWithHouseId(Activity context, String houseId, String idType, String fileId,
                                                          String materialId, boolean chooseSpecification,
                                                          CallBackToAppListener callback) {
        // the engine's calculator is its screen: it calculates there and reports to the callback
        getInstance().uiCallback = callback;
        Intent intent = new Intent(context, SurveyActivity.class);
        intent.putExtra("view", "calculate");
        intent.putExtra("houseId", houseId);
        intent.putExtra("idType", idType);
        intent.putExtra("fileId", fileId);
        intent.putExtra("materialId", materialId);
        intent.putExtra("chooseSpecification", chooseSpecification);
        context.startActivity(intent);
    }

    /** The chosen specification finishes the calculation that asked for it (-1100). */
    public static void calculateChooseSpecificationComplete(String specification, String materialId,
                                                            CallBackToAppListener callback) {
        String reply = getInstance().houseCommand("calculate_choose_specification", getInstance().currentHouseId,
                args("specification", specification, "materialId", materialId));
        if (callback != null) {
            callback.onEvent(reply);
        }
        getInstance().reportUi(reply);
    }

    /** Saves the house's distribution box circuits (the settings that -100 handed out). */
    public void setCircuitRoutesConfig(String config, CallBackToAppListener callback) {
        String reply = houseCommand("set_circuit_routes_config", currentHouseId, args("config", parse(config)));
        if (callback != null) {
            callback.onEvent(reply);
        }
    }

    public static void delMaterialCalculateWithHouseId(String houseId, String idType, String fileId, String calculateId,
                                                       CallBackToAppListener callback) {
        command("delete_material_calculate", houseId, args("fileId", fileId, "calculateId", calculateId), callback);
    }

    private static Object parse(String json) {
        if (json == null) {
            return JSONObject.NULL;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return json;
        }
    }
}
