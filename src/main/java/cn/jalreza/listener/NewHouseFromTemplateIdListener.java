/*
 * Opens the survey screen in task 4 to create a house from a template, passing the template id and
 * type, the creation data and two flags as intent extras. doit marks the listener complete and
 * starts the activity. doitResult is this class's own reading of an SDK response: it stores start,
 * end and wait event names and tells the caller whether more events must be awaited. While not
 * complete, onSdkEvent may switch the awaited event name. On the awaited event for this house, it
 * forwards the result to the app.
 */
package cn.jalreza.listener;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jalreza.lib.MJReqBean;
import cn.jalreza.lib.MJSdk;
import cn.jalreza.lib.SurveyActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class NewHouseFromTemplateIdListener extends VerifyHouseIdListener {

    private Context _contex;
    private boolean _toFind;
    private String _createData;
    private String _templateId;
    private String _templateType;
    private boolean _cleanMeasurement;

    public NewHouseFromTemplateIdListener(Context contex, String houseId, String idType, boolean toFind, String createData, String templateId, String templateType, boolean cleanMeasurement, MJSdk.CallBackToAppListener callback){
        init(contex, houseId, idType, toFind, createData, templateId, templateType, cleanMeasurement, callback);
    }

    public void init(Context contex, String houseId, String idType, boolean toFind, String createData, String templateId, String templateType, boolean cleanMeasurement, MJSdk.CallBackToAppListener callback){
        _callback = callback;
        _contex = contex;
        _houseId = houseId;
        _idType = idType;
        _toFind = toFind;
        _createData = createData;
        _templateId = templateId;
        _templateType = templateType;
        _cleanMeasurement = cleanMeasurement;

        _complete = false;
        _isSyncing = false;
    }

    /**
     * No SDK request is made here. Because _complete is set first, onSdkEvent returns early until
     * init resets the flag.
     */
    protected boolean doit() {
        _complete = true;

        // 直接打开量房界面
        Intent intent = new Intent(_contex, SurveyActivity.class);
        intent.putExtra("task", 4);
        intent.putExtra("houseId", _houseId);
        intent.putExtra("idType", _idType);
        intent.putExtra("templateId",_templateId);
        intent.putExtra("templateType",_templateType);
        intent.putExtra("cleanMeasurement",_cleanMeasurement);
        intent.putExtra("createData",_createData);
        intent.putExtra("toFind",_toFind);
        _contex.startActivity(intent);
        return true;
    }

    /**
     * Returns false in three cases: a positive errorCode (after forwarding the response and
     * completing), a waitEvent inside result, or an exceptionError code of -2 with a top-level
     * waitEvent. Otherwise it returns true, including on unparseable input, whose exception is
     * swallowed.
     */
    public boolean doitResult(String response) {
        try {
            JSONObject jo = new JSONObject(response);

            if(jo.optInt("errorCode") > 0){
                if (_callback != null){
                    _callback.onEvent(response);
                }
                _complete = true;
                _isSyncing = false;

                return false;
            }

            // A missing or null result hands the response to after_doitResult and returns true.
            if (jo.isNull("result")){
                after_doitResult(response);
                return true;
            }

            // Start and end event names are stored even when a wait event follows in the same
            // result.
            JSONObject joResult = jo.optJSONObject("result");
            if(joResult.has("startEvent")) {
                _startEvent = joResult.optString("startEvent");
            }

            if(joResult.has("endEvent")){
                _endEvent = joResult.optString("endEvent");
            }

            if(joResult.has("waitEvent")){
                _waitEvent = joResult.optString("waitEvent");
                return false;
            }

            // This is reached only when result names no wait event. A -2 exceptionError code with
            // a top-level waitEvent then sets the awaited name instead.
            if(jo.has("exceptionError")) {
                if (jo.optJSONObject("exceptionError").optInt("errorCode") == -2) {
                    if(jo.has("waitEvent")){
                        _waitEvent = jo.optString("waitEvent");
                        return false;
                    }
                }
            }
            Log.d("NewHouseFromTemplateIdListener", response);
        } catch (Exception e){

        }
        return true;
    }

    public void onSdkEvent(String event) {
        if (_complete)
            return;

        try {
            JSONObject jo = new JSONObject(event);

            if( !jo.has("event") )
                return;

            // An event whose exceptionError code is -2 and that names a waitEvent only replaces
            // the awaited name. A later event with the new name then completes the flow.
            if(jo.has("exceptionError")) {
                if (jo.optJSONObject("exceptionError").optInt("errorCode") == -2) {
                    if (jo.has("waitEvent")) {
                        _waitEvent = jo.optString("waitEvent");
                        return;
                    }
                }
            }

            String eventName = jo.optString("event");
            if(eventName.equals(_waitEvent)){
                JSONObject identifer = jo.getJSONObject("identifer");
                if(isForOtherHouse(identifer))
                    return;

                // Example: code 0 sends a -1 success message, and code 1003 sends the
                // exceptionError as is. Either way the raw event follows as a second callback.
                if(jo.has("exceptionError")) {
                    JSONObject exceptionError = jo.optJSONObject("exceptionError");
                    int retCode = exceptionError.optInt("errorCode");

                    String response = exceptionError.toString();
                    if(retCode == 0){
                        MJReqBean.DirecterCallBackConfig directerCallBackConfig = new MJReqBean.DirecterCallBackConfig();
                        directerCallBackConfig.errorCode = -1;
                        directerCallBackConfig.errorMessage = "同步数据成功！";
                        response = directerCallBackConfig.getString();
                    }

                    //通知结果
                    if (_callback != null)
                        _callback.onEvent(response);
                }

                //通知结果
                if (_callback != null)
                    _callback.onEvent(event);

                // Completion is marked after the callbacks, whether or not the event carried an
                // error.
                _complete = true;
                _isSyncing = false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
