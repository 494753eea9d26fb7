/*
 * Produces a download address for a house's CAD drawing in DXF form. doit fetches the whole house
 * record through MJSdk and passes the response to doitResult. after_doitResult then turns that
 * record into an address and sends it to the app callback with errorCode 0. getUrl picks the file
 * id from the record's files list and the house _id from its identifer.
 */
package cn.jalreza.listener;

import cn.jalreza.lib.MJReqBean;
import cn.jalreza.lib.MJSdk;
import cn.jalreza.lib.SurveyActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CADDrawingsDownloadListener extends VerifyHouseIdListener {

    String  _fileId;
    String _cadType;
    String _apiUrl;

    public CADDrawingsDownloadListener(String houseId, String idType, String fileId,String cadType, MJSdk.CallBackToAppListener callback){
        init(houseId,idType,fileId,cadType, callback);
    }

    /**
     * Sets every field itself and never calls a superclass init. The API base is copied from
     * SurveyActivity.apiUrl here, so later changes to that value do not reach this listener.
     */
    public void init(String houseId, String idType, String fileId,String cadType, MJSdk.CallBackToAppListener callback){
        _callback = callback;
        _houseId = houseId;
        _idType = idType;
        _fileId = fileId;
        _cadType = cadType;
        _complete = false;
        _isSyncing = false;
        _apiUrl = SurveyActivity.apiUrl;
    }

    protected boolean doit() {
        MJReqBean.SdkHouseRecordWholeInfoReq req = new MJReqBean.SdkHouseRecordWholeInfoReq();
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

    /**
     * Exceptions are swallowed. One raised while building the message leaves _complete false and
     * the callback uncalled, while an empty url is still reported with errorCode 0.
     */
    protected void after_doitResult(String response) {

        //通知结果
        try {
            String url = getUrl(response);
            JSONObject jo = new JSONObject();
            jo.put("errorCode", 0);
            jo.put("errorMessage", "获取地址正常");

            JSONObject result = new JSONObject();
            result.put("url", url);
            jo.putOpt("result", result);

            _complete = true;
            _isSyncing = false;

            if (_callback != null)
                _callback.onEvent(jo.toString());
        } catch (Exception e) {
        }
    }

    private String getUrl(String response) {
        String url = "";
        try {
            JSONObject houseRecord = new JSONObject(response);
            JSONArray ja = houseRecord.optJSONArray("files");
            if(ja == null){
                return "";
            }
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);

                // An empty id or HOUSE_SURVEY selects the first file tagged HOUSE_SURVEY, and
                // HOUSE_DESIGN selects the first HOUSE_DESIGN file. Any other value is used as a
                // literal file id. If no file matches, the tag name itself stays in _fileId.
                if(_fileId.isEmpty() || _fileId.equals("HOUSE_SURVEY")){
                    //默认选中测量图纸
                    if(jo.optString("tag").equals("HOUSE_SURVEY")){
                        _fileId = jo.optString("_id");
                        break;
                    }
                }
                else if(_fileId.equals("HOUSE_DESIGN")){
                    if(jo.optString("tag").equals("HOUSE_DESIGN")){
                        _fileId = jo.optString("_id");
                        break;
                    }
                }

            }
            JSONObject identifer = houseRecord.optJSONObject("identifer");
            if(identifer == null){
                return "";
            }
            String houseId = identifer.optString("_id");

            // Example: apiUrl "A", house "h1", file "f9" and cadType "2" give
            // A/house/dxf/h1/f9/cad.dxf?cadType=2.
            url = _apiUrl + "/house/dxf/" + houseId + "/" + _fileId + "/cad.dxf" ;
            if(!_cadType.isEmpty())
                url += "?cadType=" +_cadType;

        } catch (JSONException e) {
            return "";
        }
        return url;
    }
}
