/*
 * Adds to BaseActivity a way to hide the system navigation and status bars, choosing the fullest
 * set of system UI flags the running API level supports, plus a swipe-back hook that finishes the
 * activity. Subclasses call hideNavigation with an activity, which picks one of three private
 * helpers by SDK_INT, and may override onSwipeBack. The swipe-back switch is stored through
 * setSwipeBackEnable.
 */
package cn.valririo.toolkit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * 控制屏幕导航栏的Activity
 */
public class SwipeBackActivity extends BaseActivity {

    private boolean isSwipeBackEnable = true;

    private float x = 0;

    public void setSwipeBackEnable(boolean isSwipeBackEnable) {
        this.isSwipeBackEnable = isSwipeBackEnable;
    }

    protected void hideNavigation(Activity activity) {
        // The three SDK ranges do not overlap, so exactly one helper runs on API 14 and above; for
        // example API 17 goes to hideNavigation16, and below 14 nothing changes.
        if (android.os.Build.VERSION.SDK_INT == 15 || android.os.Build.VERSION.SDK_INT == 14) {
            hideNavigation14(activity);
        }
        if (android.os.Build.VERSION.SDK_INT >= 16 && android.os.Build.VERSION.SDK_INT < 19) {
            hideNavigation16(activity);
        }
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            hideNavigation19(activity);
        }
    }

    @TargetApi(14)
    private void hideNavigation14(Activity activity) {
        // On API 14 and 15 only the navigation bar is hidden, and the platform clears this flag on
        // the next user touch.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * @see android.os.Build.VERSION_CODES#JELLY_BEAN
     */
    @TargetApi(16)
    private void hideNavigation16(Activity activity) {
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * @see android.os.Build.VERSION_CODES#KITKAT
     */
    @TargetApi(19)
    private void hideNavigation19(Activity activity) {
        // SYSTEM_UI_FLAG_IMMERSIVE keeps the navigation bar hidden, which
        // only works together with SYSTEM_UI_FLAG_HIDE_NAVIGATION.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    protected void onSwipeBack() {
        finish();
    }
}
