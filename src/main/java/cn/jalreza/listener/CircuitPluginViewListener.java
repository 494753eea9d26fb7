/*
 * Opens the survey screen in plugin mode (viewType 10) for one house file, passing the merge and
 * circuit-layout flags as a JSON option string. It reuses EditSurveyViewListener's fields but
 * supplies its own init and doit, so no SDK request is made. doit marks the listener complete
 * before starting the activity and always returns true.
 */
package cn.jalreza.listener;

import android.content.Context;
import android.content.Intent;

import cn.jalreza.lib.MJSdk;
import cn.jalreza.lib.SurveyActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CircuitPluginViewListener extends EditSurveyViewListener {

    /**
     * This redeclares the parent's _fileId. Code in EditSurveyViewListener reads its own copy,
     * which this class leaves unset.
     */
    protected String _fileId;
    protected boolean _isMerge = false;//是否合并图
    protected boolean _isLayoutCircuit = false;//是否铺设线路


    public CircuitPluginViewListener(Context contex, String houseId, String idType, String fileId, boolean isMerge,boolean isLayoutCircuit, MJSdk.CallBackToAppListener callback){
        super();
        init(contex, houseId, idType, fileId, isMerge, isLayoutCircuit, callback);
    }

    public void init(Context contex, String houseId, String idType, String fileId, boolean isMerge ,boolean isLayoutCircuit, MJSdk.CallBackToAppListener callback){
        _callback = callback;
        _contex = contex;
        _houseId = houseId;
        _idType = idType;
        _fileId = fileId;
        _isMerge = isMerge;
        _isLayoutCircuit = isLayoutCircuit;

        _complete = false;
        _isSyncing = false;
    }

    protected boolean doit() {
        _complete = true;

        // If building the JSON fails, option stays an empty string and the activity still starts.
        String option = "";
        try {
            JSONObject jo = new JSONObject();
            jo.put("mergeSurveyChanged", _isMerge);
            jo.put("isLayoutCircuit", _isLayoutCircuit);
            option = jo.toString();
        } catch (JSONException e) {

        }

        Intent intent = new Intent(_contex, SurveyActivity.class);
        intent.putExtra("task", 2);
        intent.putExtra("houseId", _houseId);
        intent.putExtra("idType", _idType);
        intent.putExtra("fileId", _fileId);
        intent.putExtra("option",option);
        intent.putExtra("viewType",10);//插件模式
        _contex.startActivity(intent);
        return true;
    }
}
