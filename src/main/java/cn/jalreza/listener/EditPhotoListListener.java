/*
 * Opens the photo editor for a house through MJSdk, using an element id of the form
 * house_<houseId>. request makes the call and then sets _complete, which also makes onSdkEvent
 * return at once afterwards.
 */
package cn.jalreza.listener;

import android.app.Activity;

import cn.jalreza.lib.MJSdk;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPhotoListListener  extends VerifyHouseIdListener {

    protected Activity _contex;

    public EditPhotoListListener(Activity contex, String houseId, String idType,  MJSdk.CallBackToAppListener callback){
        init(contex, houseId, idType, callback);
    }

    public void init(Activity contex, String houseId, String idType,  MJSdk.CallBackToAppListener callback){
        _callback = callback;
        _contex = contex;
        _houseId = houseId;
        _idType = idType;

        _complete = false;
    }

    /**
     * After completion a second call does nothing, so the editor opens at most once per init.
     */
    public void request(){
        if (_complete)
            return;
        // Open Photo Editor
        String elementId = "house_" + _houseId;
        MJSdk.getInstance().OpenPhotoEditor(_contex, _houseId, _idType, elementId);
        _complete = true;
    }

    public void onSdkEvent(String event) {
        if (_complete)
            return;

        try {
            JSONObject jo = new JSONObject(event);
            if( !jo.has("event") )
                return;
            jo.optString("event");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
