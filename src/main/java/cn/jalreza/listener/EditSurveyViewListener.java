/*
 * Launches the survey editing screen (task 2, viewType 0) for one house. The init overloads fill
 * the shared fields, defaulting the file to HOUSE_SURVEY and the option to empty, and doit starts
 * SurveyActivity with them as extras. onSdkEvent acts only while _complete is false. For the event
 * named by _waitEvent about this house, it forwards the event's exceptionError to the callback,
 * replacing a zero code with a success message.
 */
package cn.jalreza.listener;

import android.content.Context;
import android.content.Intent;

import cn.jalreza.lib.MJReqBean;
import cn.jalreza.lib.MJSdk;
import cn.jalreza.lib.SurveyActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class EditSurveyViewListener extends VerifyHouseIdListener {

    protected Context _contex;
    protected String _view;
    protected String _option;
    protected String _fileId;
    protected String _handler;

    /**
     * Subclasses such as CircuitPluginViewListener use this and then run their own init. Until
     * then every field keeps its default.
     */
    public EditSurveyViewListener(){
        super();
    }

    /**
     * 默认不指定FileID 进入测量图纸
     * @param contex
     * @param houseId
     * @param idType
     * @param view
     * @param callback
     */
    public EditSurveyViewListener(Context contex, String houseId, String idType, String view,String handler, MJSdk.CallBackToAppListener callback){
        super();
        init(contex, houseId, idType, view,handler, callback);
    }

    public EditSurveyViewListener(Context contex, String houseId, String idType, String view, String fileId, String option, String handler, MJSdk.CallBackToAppListener callback){
        super();
        init(contex, houseId, idType, view, fileId, option, handler, callback);
    }

    /**
     * 默认不指定FileID 进入测量图纸
     * @param contex
     * @param houseId
     * @param idType
     * @param callback
     */
    public void init(Context contex, String houseId, String idType, String handler, MJSdk.CallBackToAppListener callback){
        _callback = callback;
        _contex = contex;
        _houseId = houseId;
        _idType = idType;
        _option = "";

        _fileId = "HOUSE_SURVEY";
        _handler = handler;

        _complete = false;
        _isSyncing = false;
    }

    /**
     * The six-argument constructor uses this overload. It matches the one above but also stores
     * the view name.
     */
    public void init(Context contex, String houseId, String idType, String view,String handler, MJSdk.CallBackToAppListener callback){
        _callback = callback;
        _contex = contex;
        _houseId = houseId;
        _idType = idType;
        _view = view;
        _option = "";

        _fileId = "HOUSE_SURVEY";
        _handler = handler;

        _complete = false;
        _isSyncing = false;
    }

    /**
     * Takes the file id and option from the caller instead of the HOUSE_SURVEY default and the
     * empty option.
     */
    public void init(Context contex, String houseId, String idType, String view, String fileId, String option, String handler, MJSdk.CallBackToAppListener callback){
        _callback = callback;
        _contex = contex;
        _houseId = houseId;
        _idType = idType;
        _view = view;
        _option = option;
        _fileId = fileId;
        _handler = handler;

        _complete = false;
        _isSyncing = false;
    }

    protected boolean doit() {
        // mark as complete, so it won't get response
        _complete = true;

        Intent intent = new Intent(_contex, SurveyActivity.class);
        intent.putExtra("task", 2);
        intent.putExtra("houseId",_houseId);
        intent.putExtra("idType", _idType);
        intent.putExtra("fileId",_fileId);
        // A null or empty view adds no view extra at all, rather than an empty one.
        if(_view != null && !_view.isEmpty())
            intent.putExtra("view", _view);

        intent.putExtra("option",_option);
        intent.putExtra("viewType",0);
        intent.putExtra("handler",_handler);

        _contex.startActivity(intent);
        return true;
    }

    public void onSdkEvent(String event) {
        if (_complete)
            return;
        try {
            JSONObject jo = new JSONObject(event);
            if( !jo.has("event") )
                return;
            String eventName = jo.optString("event");
            // Any event whose name differs from _waitEvent is ignored, as is one for which
            // isForOtherHouse returns true.
            if(eventName.equals(_waitEvent)){
                JSONObject identifer = jo.getJSONObject("identifer");
                if(isForOtherHouse(identifer))
                    return;

                JSONObject exceptionError = jo.optJSONObject("exceptionError");
                String response = exceptionError.toString();

                // Example: errorCode 0 sends a DirecterCallBackConfig with errorCode -1 and a
                // sync-succeeded message, while errorCode 1003 forwards the exceptionError JSON
                // unchanged.
                if(exceptionError.optInt("errorCode") == 0){
                    MJReqBean.DirecterCallBackConfig directerCallBackConfig = new MJReqBean.DirecterCallBackConfig();
                    directerCallBackConfig.errorCode = -1;
                    directerCallBackConfig.errorMessage = "同步数据成功！";
                    response = directerCallBackConfig.getString();
                }

                _complete = true;
                _isSyncing = false;

                //通知结果
                if (_callback != null)
                    _callback.onEvent(response);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
