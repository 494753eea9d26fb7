/*
 * Stores need-report lists as strings in a dedicated private preferences file, separate from the
 * quotation store, through a single shared instance. The first caller's context decides which
 * application context backs it. Writes are committed before setSP returns, so a getSP call that
 * follows sees the value.
 */
package cn.valririo.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的需求清单，key 为 reportInfo_ + 户型id，value 为需求 json。独立的 preferences 文件。
 */
public class SPNeedReportUtil {

    private static SPNeedReportUtil mInstance;

    private final String SP_NAME = "need_report_preferences";

    private Context context;
    SharedPreferences sp;

    private SPNeedReportUtil(Context context) {

        // Only the application context is kept, so the singleton never holds the Activity that
        // first asked for it.
        this.context = context.getApplicationContext();
        sp = this.context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);

    }

    /**
     * The first caller's context creates the instance. Contexts passed later are ignored.
     */
    public static SPNeedReportUtil getInstance(Context context) {

        if (mInstance == null) {

            mInstance = new SPNeedReportUtil(context);
        }

        return mInstance;
    }

    public void setSP(String key, String value) {

        // A fresh editor per call changes just this key; other saved reports stay as they were.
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
