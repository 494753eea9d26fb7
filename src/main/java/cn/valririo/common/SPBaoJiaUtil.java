/*
 * Keeps quotation lists as strings in a private preferences file of their own, through one shared
 * instance. The instance binds to the application context of whichever caller asks first. setSP
 * commits each write before it returns, and getSP reads back the latest committed value.
 */
package cn.valririo.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的报价清单，key 为 baojiaInfo_ + 户型id，value 为报价 json。独立的 preferences 文件。
 */
public class SPBaoJiaUtil {

    private static SPBaoJiaUtil mInstance;

    private final String SP_NAME = "baojia_preferences";

    private Context context;
    SharedPreferences sp;

    private SPBaoJiaUtil(Context context) {

        // Keeping the application context rather than the caller's keeps the long-lived singleton
        // from holding on to an Activity.
        this.context = context.getApplicationContext();
        sp = this.context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);

    }

    /**
     * The first caller's context creates the instance. Contexts passed later are ignored.
     */
    public static SPBaoJiaUtil getInstance(Context context) {

        if (mInstance == null) {

            mInstance = new SPBaoJiaUtil(context);
        }

        return mInstance;
    }

    public void setSP(String key, String value) {

        // Each call opens its own editor and writes a single key, so unrelated keys are left
        // untouched.
        SharedPreferences.Editor editor = sp.edit();

        editor.putString(key, value);

        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public String getSP(String key) {

        // Returns "" for a missing key.
        return sp.getString(key, "");
    }

}
