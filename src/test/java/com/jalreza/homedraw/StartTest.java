/*
 * Tests the start from the launcher. The splash routes to the guide screen on a first start, or to
 * login on a later start with no token. Meanwhile a config refresh chain runs, and an advert
 * downloads for the next start to show.
 */
package com.jalreza.homedraw;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import cn.valririo.common.SPUtil;

import com.jalreza.homedraw.activity.JiaLoginActivity;
import com.jalreza.homedraw.activity.SwitchActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start from the launcher: splash, config chain, then the guide or the login screen. */
public class StartTest extends AppTestBase {

    /**
     * Builds the splash from the launcher intent and polls until it starts another screen, then
     * returns that intent.
     */
    private Intent routeFromSplash() throws Exception {
        final Activity splash = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
        // A one-slot array lets the polling lambda store the intent it found.
        final Intent[] next = new Intent[1];
        waitUntil("the splash to route on", () -> (next[0] = nextStarted(splash)) != null);
        return next[0];
    }

    @Test
    public void firstStartRefreshesConfigAndOpensGuide() throws Exception {
        Intent next = routeFromSplash();
        assertEquals(SwitchActivity.class.getName(), next.getComponent().getClassName());
        // the last request of the refresh chain stores the server's opened cities (2 provinces;
        // the bundled CityList.json that seeds it first has 3)
        waitUntil("the config chain", () -> new JSONObject(SPUtil.getInstance(RuntimeEnvironment.getApplication())
                .getSP("EffectCityList")).getJSONObject("province").length() == 2);
    }

    @Test
    public void advertIsShownOnTheNextStart() throws Exception {
        routeFromSplash();
        // The advert is saved on external storage, and the next start looks for it there.
        File advert = new File(Environment.getExternalStorageDirectory(), "jmm/advert/ad1");
        waitUntil("the advert download", advert::isFile);
        // resetApp comes before the second splash is built from the launcher intent. The 跳过 text
        // then shows that the splash displays the advert it downloaded.
        resetApp();
        Activity splash = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
        assertTrue(texts(splash.getWindow().getDecorView()).contains("跳过"));
    }

    @Test
    public void laterStartWithoutTokenOpensLogin() throws Exception {
        // Storing a welcome version marks this as a later start. With no token saved, the splash
        // then goes to login instead of the guide.
        RuntimeEnvironment.getApplication().getSharedPreferences("welcome_version", 0).edit()
                .putInt("welcome_version", 5).commit();
        assertEquals(JiaLoginActivity.class.getName(), routeFromSplash().getComponent().getClassName());
    }
}
