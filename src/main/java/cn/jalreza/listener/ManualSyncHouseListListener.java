/*
 * Asks MJSdk for a manual sync of a named list and tells the app when the awaited SDK event
 * arrives. doit sends the request and passes the response to doitResult. onSdkEvent reacts only to
 * the event named by _waitEvent while not complete, reports errorCode 0, and then marks the
 * listener complete.
 */
package cn.jalreza.listener;

import cn.jalreza.lib.MJReqBean;
import cn.jalreza.lib.MJSdk;

import org.json.JSONException;
import org.json.JSONObject;

public class ManualSyncHouseListListener extends VerifyHouseIdListener {

    private  String _listName;
    public ManualSyncHouseListListener(String listName, MJSdk.CallBackToAppListener callback){
        init(listName, callback);
    }

    public void init(String listName, MJSdk.CallBackToAppListener callback){
        _callback = callback;
        _listName = listName;
        _complete = false;
        _isSyncing = false;
    }

    protected boolean doit() {
        MJReqBean.SdkManuaSyncReq req = new MJReqBean.SdkManuaSyncReq();
        // An empty name sends HouseList, but _listName stays empty, so the completion message then
        // names no list.
        if (_listName.isEmpty()){
            req.name = "HouseList";
        } else {
            req.name =_listName;
        }

        String reqStr = req.getString();
        // MJSdk 执行API
        String response = MJSdk.getInstance().Execute(reqStr);
        return doitResult(response);
    }

    public void onSdkEvent(String event) {
        if (_complete)
            return;

        try {
            JSONObject jo = new JSONObject(event);
            if( !jo.has("event") )
                return;
            String eventName = jo.optString("event");
            // No house check is made here. Any event with the awaited name finishes the sync, with
            // or without a callback.
            if(eventName.equals(_waitEvent)){
                if (_callback != null){
                    MJReqBean.DirecterCallBackConfig directerCallBackConfig = new MJReqBean.DirecterCallBackConfig();
                    directerCallBackConfig.errorCode = 0;
                    directerCallBackConfig.errorMessage = "手动同步"+ _listName + "列表完成";
                    _callback.onEvent(directerCallBackConfig.getString());
                }
                _complete = true;
                _isSyncing = false;

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
