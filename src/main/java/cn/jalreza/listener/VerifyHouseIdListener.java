/*
 * Each call is tracked by two flags. _isSyncing is set once doit() starts, and _complete is set
 * before any result reaches the callback, so replies or events that come later are dropped. The
 * house lookup and the event check use the same key: an _idType of "_id" keys the house by _id,
 * and any other value (null included) keys it by contractNo. doit() is the protected hook that
 * request() runs; in this class it only returns true. The command's reply then goes through
 * doitResult(), which either ends the call or sets _waitEvent for onSdkEvent() to match.
 */
package cn.jalreza.listener;

import cn.jalreza.lib.MJReqBean;
import cn.jalreza.lib.MJSdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the SDK calls that work on one house. request() first checks that the house id names
 * a house the SDK knows, then runs doit(). A command whose reply names a waitEvent finishes when
 * that SDK event arrives for the same house (onSdkEvent); otherwise its reply is the result.
 * Each listener reports its final result to the app's callback once.
 */
public class VerifyHouseIdListener implements MJSdk.MessageListener {

    /**
     * Gets every final result as a JSON string; when null, results are silently dropped.
     */
    protected MJSdk.CallBackToAppListener _callback;
    protected String _houseId;
    protected String _idType;
    /**
     * Set before each callback; once true, request() and onSdkEvent() return at once.
     */
    protected boolean _complete;
    /**
     * True from the start of doit() until a result is delivered, so a second request() cannot run
     * doit() twice.
     */
    protected boolean _isSyncing;
    /**
     * Null until a reply names one, and optString never returns null, so no event can match before
     * a waitEvent has been set.
     */
    protected String _waitEvent;
    /**
     * Start and end event names are copied from the reply's result; absent keys leave the previous
     * values in place.
     */
    protected String _startEvent;
    protected String _endEvent;

    /**
     * Leaves every field at its default: no house id, so request() skips the lookup, and no
     * callback.
     */
    public VerifyHouseIdListener() {
    }

    public VerifyHouseIdListener(String houseId, String idType, MJSdk.CallBackToAppListener callback) {
        _houseId = houseId;
        _idType = idType;
        _callback = callback;
        _complete = false;
        _isSyncing = false;
    }

    /**
     * 校验房屋 id 后执行 doit；查不到房屋时直接把错误交给回调。没有房屋 id（新建房屋）时不校验。
     */
    public void request() {
        // A call that is already running or finished is not restarted, so repeated request() calls
        // are no-ops.
        if (_complete || _isSyncing) {
            return;
        }
        // A null house id and an empty one are treated alike.
        if (_houseId == null || _houseId.isEmpty()) {
            _isSyncing = true;
            doit();
            return;
        }
        // Execute returns the reply string, so doit() runs only after the lookup has been
        // answered.
        String response = MJSdk.getInstance().Execute(queryHouse());
        try {
            JSONObject jo = new JSONObject(response);
            // A missing errorCode reads as 0 and counts as success. Any other value, negative
            // included, ends the call and passes the lookup reply on unchanged.
            if (jo.optInt("errorCode") != 0) {
                _complete = true;
                if (_callback != null) {
                    _callback.onEvent(response);
                }
                return;
            }
        } catch (JSONException e) {
            // A lookup reply that is not JSON ends the call with the local code 1003.
            finish(1003, "校验房屋失败");
            return;
        }
        // Set before doit() so that a request() made from inside doit() returns early.
        _isSyncing = true;
        doit();
    }

    /**
     * For example, a contract number "c1" gives
     * {"ns":"house","cmd":"query_house_info","identifer":{"contractNo":"c1"}}.
     */
    private String queryHouse() {
        try {
            JSONObject identifer = new JSONObject();
            identifer.put(_idType != null && _idType.equals("_id") ? "_id" : "contractNo", _houseId);
            return new JSONObject().put("ns", "house").put("cmd", "query_house_info").put("identifer", identifer).toString();
        } catch (JSONException e) {
            // If building fails, "{}" is sent, which carries no command.
            return "{}";
        }
    }

    /**
     * Hook run by request(); its return value is ignored there.
     */
    protected boolean doit() {
        return true;
    }

    /**
     * A positive errorCode ends the call with that reply; a waitEvent in the result keeps it
     * waiting for the event; any other reply goes to after_doitResult.
     */
    public boolean doitResult(String response) {
        // Returns true only when after_doitResult() ran. False covers failure, a bad reply and
        // still waiting alike.
        try {
            JSONObject jo = new JSONObject(response);
            // Only a positive code is a failure here, while request() treats any non-zero code as
            // one; a negative code falls through to the result checks.
            if (jo.optInt("errorCode") > 0) {
                _complete = true;
                _isSyncing = false;
                if (_callback != null) {
                    _callback.onEvent(response);
                }
                return false;
            }
            JSONObject result = jo.optJSONObject("result");
            if (result != null) {
                _startEvent = result.optString("startEvent", _startEvent);
                _endEvent = result.optString("endEvent", _endEvent);
                if (result.has("waitEvent")) {
                    _waitEvent = result.optString("waitEvent");
                    // Leaves _isSyncing true and _complete false, so the call stays open until
                    // onSdkEvent() sees the event.
                    return false;
                }
            }
        } catch (JSONException e) {
            finish(1003, "返回数据格式错误");
            return false;
        }
        // Reached on success with no waitEvent, including a reply that has no result object.
        after_doitResult(response);
        return true;
    }

    /**
     * Ends the call with the command's own reply as the result.
     */
    protected void after_doitResult(String response) {
        _complete = true;
        _isSyncing = false;
        if (_callback != null) {
            _callback.onEvent(response);
        }
    }

    /**
     * 事件是否属于别的房屋（不是本次请求的房屋时返回 true）。
     */
    protected boolean isForOtherHouse(JSONObject identifer) {
        // An event with no identifer is never treated as belonging to this house.
        if (identifer == null) {
            return true;
        }
        // Uses the same key as queryHouse(). For example, with _idType "_id", an event carrying
        // identifer {"_id":"h1"} matches house h1.
        String key = _idType != null && _idType.equals("_id") ? "_id" : "contractNo";
        return !identifer.optString(key).equals(_houseId);
    }

    public void onSdkEvent(String event) {
        if (_complete) {
            return;
        }
        try {
            JSONObject jo = new JSONObject(event);
            // Both the event name and the house must match. Other events are ignored and the call
            // keeps waiting.
            if (!jo.optString("event").equals(_waitEvent) || isForOtherHouse(jo.optJSONObject("identifer"))) {
                return;
            }
            // When the event carries exceptionError, only that object is sent as the result;
            // otherwise the whole event is sent.
            JSONObject exceptionError = jo.optJSONObject("exceptionError");
            _complete = true;
            _isSyncing = false;
            if (_callback != null) {
                _callback.onEvent(exceptionError != null ? exceptionError.toString() : event);
            }
        } catch (JSONException e) {
            // A malformed event is logged and ignored, and the call keeps waiting.
            e.printStackTrace();
        }
    }

    /**
     * Wraps a local error code and message in DirecterCallBackConfig and sends its getString() as
     * the result.
     */
    private void finish(int errorCode, String errorMessage) {
        _complete = true;
        _isSyncing = false;
        if (_callback != null) {
            MJReqBean.DirecterCallBackConfig config = new MJReqBean.DirecterCallBackConfig();
            config.errorCode = errorCode;
            config.errorMessage = errorMessage;
            _callback.onEvent(config.getString());
        }
    }
}
