/*
 * Drives a manual sync of one house's survey file, followed by its house base info and photos, and
 * reports progress to the app along the way. doit sends the file sync request and passes the
 * response to doitResult. While not complete, onSdkEvent handles two events for this house. The
 * begin event sends a progress message. The awaited event either finishes at once in single-file
 * mode or runs the base-info and photo requests in that order. A positive exceptionError code on
 * either event ends the sync and forwards that error.
 */
package cn.jalreza.listener;

import cn.jalreza.lib.MJReqBean;
import cn.jalreza.lib.MJSdk;

import org.json.JSONException;
import org.json.JSONObject;

public class ManualSyncHousefileListener extends VerifyHouseIdListener {

    /**
     * When true, the awaited event ends the sync without the base-info and photo steps.
     */
    private boolean _singleFileSync;//只同步房屋和文件信息

    public ManualSyncHousefileListener(String houseId, String idType, boolean singleFileSync, MJSdk.CallBackToAppListener callback){
        init(houseId, idType, singleFileSync, callback);
    }

    public void init(String houseId, String idType, boolean singleFileSync, MJSdk.CallBackToAppListener callback){
        _callback = callback;
        _houseId = houseId;
        _idType = idType;
        _singleFileSync = singleFileSync;
        _complete = false;
        _isSyncing = false;
    }

    protected boolean doit() {
        MJReqBean.SdkManuaSyncFileReq req = new MJReqBean.SdkManuaSyncFileReq();
        if (_idType.equals("_id")){
            req.identifer._id = _houseId;
        } else {
            req.identifer.contractNo = _houseId;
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
            // Both event names go through the same house check and error check below before their
            // own branches.
            if(eventName.equals(_waitEvent) || eventName.equals("event_begin_sync_house")){
                JSONObject identifer = jo.getJSONObject("identifer");
                if(isForOtherHouse(identifer))
                    return;

                JSONObject exceptionError = jo.optJSONObject("exceptionError");
                // Only a positive code counts as failure here. Zero and negative codes fall
                // through to the progress steps.
                if(exceptionError.optInt("errorCode") > 0){
                    _complete = true;
                    _isSyncing = false;
                    //通知结果
                    if (_callback != null){
                        _callback.onEvent(exceptionError.toString());
                    }
                    return;
                }

                if(eventName.equals("event_begin_sync_house")){
                    if (_callback != null){
                        MJReqBean.DirecterCallBackConfig directerCallBackConfig = new MJReqBean.DirecterCallBackConfig();
                        // The intermediate messages in this flow carry errorCode -100, and the app
                        // receives the final photo result last.
                        directerCallBackConfig.errorCode = -100;
                        directerCallBackConfig.errorMessage = "手动同步量房数据开始";
                        _callback.onEvent(directerCallBackConfig.getString());
                    }
                }else if(eventName.equals(_waitEvent)){
                    //完成同步当前量房文件基本信息以及上传量房数据;
                    //同步房屋照片信息

                    //只同步房屋和文件信息 时 直接返回
                    if(_singleFileSync){
                        // In single-file mode the event's exceptionError is the final result, so
                        // its zero or negative code reaches the app unchanged.
                        _complete = true;
                        _isSyncing = false;
                        //通知结果
                        if (_callback != null){
                            _callback.onEvent(exceptionError.toString());
                        }
                        return;
                    }else{
                        if (_callback != null){
                            MJReqBean.DirecterCallBackConfig directerCallBackConfig = new MJReqBean.DirecterCallBackConfig();
                            directerCallBackConfig.errorCode = -100;
                            directerCallBackConfig.errorMessage = "手动同步文件基本信息以及上传量房数据完成,接着开始同步房屋照片信息.";
                            _callback.onEvent(directerCallBackConfig.getString());
                        }
                    }

                    //同步房屋信息 包含 所有量房文件基本信息
                    MJReqBean.SdkManuaHouseLaodBaseInfoReq req = new MJReqBean.SdkManuaHouseLaodBaseInfoReq();
                    if (_idType.equals("_id")){
                        req.identifer._id = _houseId;
                    } else {
                        req.identifer.contractNo = _houseId;
                    }
                    String baseInfoReqStr = req.getString();

                    // MJSdk 执行API
                    String houseRecord = MJSdk.getInstance().Execute(baseInfoReqStr);

                    // isOk records a base-info failure. It is set only when a callback exists, so
                    // without one the photo response alone decides the final code.
                    boolean isOk = true;
                    if (_callback != null){
                        //通知结果
                        try {
                            JSONObject joNew = new JSONObject(houseRecord);
                            int errorCode = joNew.optInt("errorCode");
                            if(errorCode > 0 ){
                                isOk = false;
                            }else if(errorCode == 0)                            {
                                joNew.remove("errorCode");
                                joNew.put("errorCode", -100);
                            }
                            houseRecord = joNew.toString();
                            _callback.onEvent(houseRecord);

                        } catch (JSONException e) {
                            isOk = false;
                        }
                    }

                    // The photo sync runs even after a failed base-info step. That failure only
                    // changes the final message's error code.
                    MJReqBean.SdkManuaSyncPhotoReq photoReq = new MJReqBean.SdkManuaSyncPhotoReq();
                    if (_idType.equals("_id")) {
                        photoReq.identifer._id = _houseId;
                    } else {
                        photoReq.identifer.contractNo = _houseId;
                    }
                    photoReq.elementIdentifer = "house_" + _houseId;
                    String reqStrPhoto = photoReq.getString();

                    String photoRecord = MJSdk.getInstance().Execute(reqStrPhoto);

                    //通知结果 任一步骤失败时 "errorCode" 改为 1003
                    try {
                        JSONObject joNew = new JSONObject(photoRecord);
                        int errorCode = joNew.optInt("errorCode");
                        if (errorCode > 0) {
                            isOk = false;
                        }
                        // Example: base-info code 5 with photo code 0 yields a final errorCode of
                        // 1003. If the photo response is not JSON, it is forwarded as received.
                        if (!isOk) {
                            joNew.remove("errorCode");
                            joNew.put("errorCode", 1003);
                        }
                        photoRecord = joNew.toString();
                    } catch (JSONException e) {
                    }

                    // Completion is set before the callback, so an event delivered from within
                    // onEvent is ignored.
                    _complete = true;
                    _isSyncing = false;
                    //通知结果
                    if (_callback != null)
                        _callback.onEvent(photoRecord);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
