/* Stand-in for JPush's JPushInterface (cn.jiguang jpush), which no registry serves: no push server is
   contacted and a notification builder set here is not kept; the registration id is a stable
   per-install id kept in SharedPreferences. */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
    private static final String PREFS = "jpush_standin";
    private static final String KEY_ID = "registration_id";

    /**
     * This does nothing here; in JPush it switches debug logging.
     */
    public static void setDebugMode(boolean debug) {
    }

    /** Nothing remote to start; makes sure this install has its registration id. */
    public static void init(Context context) {
        getRegistrationID(context);
    }

    public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
    }

    public static synchronized String getRegistrationID(Context context) {
        // The id is made here from a random UUID; in JPush the server assigns it.
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }
}
