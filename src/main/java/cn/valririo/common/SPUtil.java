/*
 * Stores and reads string values in a private shared-preferences file named "preferences" through
 * a lazily created single instance, with the key names provided as constants. The context passed
 * on the first getInstance call decides the file handle that every later caller uses.
 */
package cn.valririo.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {

    public static final String EFFECT_CITY_LIST = "EffectCityList";
    public static final String CITY_LIST = "CityList";
    public static final String MATERIAL_ROAD_WORK = "MaterialRoadWork";
    public static final String ROOM_ELEMENT = "RoomElement";
    public static final String CONTROL_CANCEL_BTN = "controlCancelBtn";
    public static final String INDIVIDUAL_NEED = "IndividualNeed";


    private static SPUtil mInstance;

    private final String SP_NAME = "preferences";

    private Context context;
    SharedPreferences sp;

    private SPUtil(Context context) {

        this.context = context.getApplicationContext();
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);

    }

    public static SPUtil getInstance(Context context) {

        if (mInstance == null) {

            mInstance = new SPUtil(context);
        }

        return mInstance;
    }

    /**
     * commit writes synchronously on the calling thread, and its boolean result is discarded.
     */
    public void setSP(String key, String value) {

        SharedPreferences.Editor editor = sp.edit();

        editor.putString(key, value);

        editor.commit();
    }

    public String getSP(String key) {

        // A missing key yields an empty string rather than null, so callers cannot tell an absent
        // key from a stored empty value.
        return sp.getString(key, "");
    }

}
