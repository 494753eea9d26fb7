/*
 * Keeps integer values in a private shared-preferences file through a lazily created single
 * instance. The context passed on the first getInstance call opens the file, and contexts passed
 * later are ignored.
 */
package cn.valririo.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SPSurveyDesignVersionUtil {

    public static final String SURVEY_DESIGN_VERSION = "surveyDesignVersion";

    private static SPSurveyDesignVersionUtil mInstance;

    private final String SP_NAME = "survey_design_version_preferences";

    private Context context;
    SharedPreferences sp;

    private SPSurveyDesignVersionUtil(Context context) {

        this.context = context.getApplicationContext();
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);

    }

    public static SPSurveyDesignVersionUtil getInstance(Context context) {

        if (mInstance == null) {

            mInstance = new SPSurveyDesignVersionUtil(context);
        }

        return mInstance;
    }

    /**
     * commit writes synchronously on the calling thread, and its boolean result is not checked.
     */
    public void setSP(String key, int value) {

        SharedPreferences.Editor editor = sp.edit();

        editor.putInt(key, value);

        editor.commit();
    }

    public int getSP(String key) {

        // Returns -1 when the key has never been stored, so -1 stands for "no version saved".
        return sp.getInt(key, -1);
    }

}
