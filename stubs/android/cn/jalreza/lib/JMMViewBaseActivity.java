/* Stand-in for the engine's base view screen (cn.jalreza.lib, not served): while one of its
   screens is shown it is MJSdk's pSdkBaseActivity, on which the app opens dialogs. */
package cn.jalreza.lib;

import android.app.Activity;
import android.os.Bundle;

public class JMMViewBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MJSdk.getInstance().pSdkBaseActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (MJSdk.getInstance().pSdkBaseActivity == this) {
            MJSdk.getInstance().pSdkBaseActivity = null;
        }
    }
}
