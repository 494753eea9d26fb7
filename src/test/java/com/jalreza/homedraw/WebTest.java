/*
 * Tests the app's web screens by calling their script bridges through reflection, as page scripts
 * would, and by faking what the WebView shadow cannot do, such as page titles and history. The
 * static helpers web, js and withText are also used by ShareTest. Other tests cover the tutorial
 * video list and player, the help video prompt inside the survey screen, and screens opened from
 * elsewhere: the advert, CAD, launch window and zoomed drawing pages.
 */
package com.jalreza.homedraw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.jalreza.lib.SurveyActivity;
import cn.valririo.bean.JiaDrawingBean;
import cn.valririo.common.GPActionCode;
import cn.valririo.common.Utils;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.toolkit.IntentUtil;
import cn.valririo.widget.DrawingView;

import com.jalreza.homedraw.activity.JiaAdvertClickActivity;
import com.jalreza.homedraw.activity.JiaBuySuperVIPActivity;
import com.jalreza.homedraw.activity.JiaHomeActivity;
import com.jalreza.homedraw.activity.JiaLauWindowActivity;
import com.jalreza.homedraw.activity.JiaLaunchWindowActivity;
import com.jalreza.homedraw.activity.JiaNormalWebActivity;
import com.jalreza.homedraw.activity.JiaPlayVideoActivity;
import com.jalreza.homedraw.activity.JiaSosHelpActivity;
import com.jalreza.homedraw.activity.JiaVideoActivity;
import com.jalreza.homedraw.activity.JiaVideoPlayHelpActivity;
import com.jalreza.homedraw.activity.JiaZoomImageViewActivity;
import com.jalreza.homedraw.activity.SharedCADToShejijia;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's web pages (Tencent X5, which runs here on the platform WebView) and their script
 * bridges, the tutorial videos, and the screens that other parts of the app open.
 */
public class WebTest extends AppTestBase {

    /** The platform WebView inside the screen's X5 view. */
    static WebView web(Activity activity, int id) {
        // The X5 view is a ViewGroup whose first child is the platform WebView, which the
        // Robolectric shadow can inspect.
        return (WebView) ((ViewGroup) activity.findViewById(id)).getChildAt(0);
    }

    /** Calls the bridge's JsCallback_onJSMsg as the page's script does. */
    static String js(Activity activity, int id, String bridge, String msg) throws Exception {
        // Looks up the JavaScript interface registered under the given name and calls its
        // JsCallback_onJSMsg(String) by reflection. It returns the string reply, so callers can
        // parse it as JSON.
        Object object = shadowOf(web(activity, id)).getJavascriptInterface(bridge);
        Method method = object.getClass().getMethod("JsCallback_onJSMsg", String.class);
        method.setAccessible(true);
        return (String) method.invoke(object, msg);
    }

    /**
     * Searches the view tree depth first and returns the first TextView whose text matches
     * exactly. It returns null when none matches, and the callers' performClick would then throw.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.mjsdk_head_title)).getText().toString();
    }

    /**
     * Opens the help screen straight from an intent carrying sos_url, skipping the survey screen.
     */
    private static JiaSosHelpActivity help(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JiaSosHelpActivity.class);
        intent.putExtra("sos_url", url);
        return start(JiaSosHelpActivity.class, intent);
    }

    @Test
    public void engineHelpOpensThePageThatGetsTheTokenThroughTheBridge() throws Exception {
        JiaHomeActivity home = home();
        newHouse(home, "翠湖苑", "2-301");
        click(home, R.id.view_measure);
        // started records the survey screen's intent in lastStarted, and the survey screen is
        // built from it.
        started(home);
        SurveyActivity engine = Robolectric.buildActivity(SurveyActivity.class, lastStarted).setup().get();
        withText(engine.getWindow().getDecorView(), "帮助").performClick();
        assertEquals(JiaSosHelpActivity.class.getName(), started(home));

        JiaSosHelpActivity page = start(JiaSosHelpActivity.class, lastStarted);
        assertEquals("求助", title(page));
        assertEquals(lastStarted.getStringExtra("sos_url"), shadowOf(web(page, R.id.jia_web)).getLastLoadedUrl());
        // The req_token command replies with JSON holding the account token, the base URL and the
        // app version.
        JSONObject reply = new JSONObject(js(page, R.id.jia_web, "mjwebViewObj", "{\"cmd\":\"req_token\"}"));
        assertEquals(AccountManager.getInstance().getToken(), reply.getString("token"));
        // Also checking that the token is not empty keeps the equality from passing on two empty
        // values.
        assertFalse(reply.getString("token").isEmpty());
        assertEquals(GPActionCode.IP, reply.getString("baseUrl"));
        assertEquals(Utils.getVersionName(), reply.getString("curVersion"));
    }

    @Test
    public void pageCommandsReachTheScreen() throws Exception {
        JiaSosHelpActivity page = help(server.url() + "/files/tutorial/help.html");
        js(page, R.id.jia_web, "mjwebViewObj", "{\"cmd\":\"sendColor\",\"backgroundColor\":\"#FF7A1A\",\"fontColor\":\"#FFFFFF\"}");
        // The colours are applied after the bridge call returns, so the test settles briefly
        // before reading them.
        settle(100);
        // #FFFFFF and #FF7A1A come back as the opaque ARGB values 0xFFFFFFFF and 0xFFFF7A1A.
        assertEquals(0xFFFFFFFF, ((TextView) page.findViewById(R.id.mjsdk_head_title)).getCurrentTextColor());
        assertEquals(0xFFFF7A1A, ((ColorDrawable) page.findViewById(R.id.mjsdk_common_header).getBackground()).getColor());

        // callUp opens the dialer with ACTION_DIAL and the number; it does not place a call.
        js(page, R.id.jia_web, "mjwebViewObj", "{\"cmd\":\"callUp\",\"phone\":\"4008001234\"}");
        Intent dial = nextStarted(page);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());

        js(page, R.id.jia_web, "mjwebViewObj", "{\"cmd\":\"share_wx\",\"url\":\"" + server.url() + "/files/h5/a.html\",\"title\":\"标题\",\"desc\":\"说明\",\"img\":\"\"}");
        // No WeChat package is installed here, so share_wx, with its empty img, ends with a toast
        // containing 分享失败.
        waitUntil("the share's answer", () -> lastToast() != null && lastToast().contains("分享失败"));
    }

    @Test
    public void toPayOpensTheMembership() throws Exception {
        JiaSosHelpActivity page = help(server.url() + "/files/h5/vip.html");
        js(page, R.id.jia_web, "mjwebViewObj", "{\"cmd\":\"toPay\"}");
        // toPay opens the membership purchase screen for a result.
        assertEquals(JiaBuySuperVIPActivity.class.getName(), shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void backStepsThroughThePagesBeforeLeaving() throws Exception {
        JiaSosHelpActivity page = help(server.url() + "/files/tutorial/help.html");
        // the user followed a link on the page (a WebView here loads nothing, so its history is told)
        shadowOf(web(page, R.id.jia_web)).pushEntryToHistory(server.url() + "/files/tutorial/help.html");
        shadowOf(web(page, R.id.jia_web)).pushEntryToHistory(server.url() + "/files/tutorial/step2.html");
        // Two history entries exist, so the first back press calls goBack once and keeps the
        // screen open.
        click(page, R.id.mjsdk_nav_left);
        assertFalse(page.isFinishing());
        assertEquals(1, shadowOf(web(page, R.id.jia_web)).getGoBackInvocations());
        // With no earlier page left, the second back press finishes the screen.
        click(page, R.id.mjsdk_nav_left);
        assertTrue(page.isFinishing());
    }

    @Test
    public void normalPageTypesTakeTheirTitles() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // PAGE_DOWNLOAD takes no URL. It loads a bundled asset page under a fixed title.
        IntentUtil.getInstance().toJiaNormalWebActivity(from, JiaNormalWebActivity.PAGE_DOWNLOAD);
        JiaNormalWebActivity downloads = start(JiaNormalWebActivity.class, nextStarted(from));
        assertEquals("文件下载", title(downloads));
        assertEquals("file:///android_asset/cad/downloads.html", shadowOf(web(downloads, R.id.jia_web)).getLastLoadedUrl());

        // PAGE_BANNER loads the URL it is given under the fixed title 推广信息.
        IntentUtil.getInstance().toJiaNormalWebActivity(from, JiaNormalWebActivity.PAGE_BANNER, server.url() + "/files/h5/banner.html");
        JiaNormalWebActivity banner = start(JiaNormalWebActivity.class, nextStarted(from));
        assertEquals("推广信息", title(banner));
        assertEquals(server.url() + "/files/h5/banner.html", shadowOf(web(banner, R.id.jia_web)).getLastLoadedUrl());

        IntentUtil.getInstance().toJiaNormalWebActivity(from, JiaNormalWebActivity.PAGE_OTHER, server.url() + "/files/h5/vr.html");
        JiaNormalWebActivity other = start(JiaNormalWebActivity.class, nextStarted(from));
        WebView view = web(other, R.id.jia_web);
        // PAGE_OTHER takes its title from the page. The test calls the chrome client's
        // onReceivedTitle as a loaded page would.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "全景方案");
        assertEquals("全景方案", title(other));
    }

    @Test
    public void launchWindowPageLoadsItsUrl() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtil.getInstance().toJiaLaunchWindowActivitys(from, server.url() + "/files/h5/launch.html");
        JiaLaunchWindowActivity page = start(JiaLaunchWindowActivity.class, nextStarted(from));
        assertEquals("活动", title(page));
        assertEquals(server.url() + "/files/h5/launch.html", shadowOf(web(page, R.id.jia_web)).getLastLoadedUrl());
    }

    @Test
    public void sharedCadPageGetsItsUrlsThroughTheBridge() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtil.getInstance().toSharedCADToShejijiaActivitys(from, server.url() + "/files/img/cad.png", server.url() + "/files/h5/cad.html");
        SharedCADToShejijia page = start(SharedCADToShejijia.class, nextStarted(from));
        String html = shadowOf(web(page, R.id.jia_web)).getLastLoadedUrl();
        // The loaded URL points to a local HTML file. Removing the file: prefix gives its path,
        // which must exist.
        assertTrue(new File(html.substring("file:".length())).isFile());
        // The mjSharedCAD bridge hands back the two URLs the screen was opened with, one per
        // command.
        assertEquals(server.url() + "/files/img/cad.png", js(page, R.id.jia_web, "mjSharedCAD", "{\"cmd\":\"cad_local_url\"}"));
        assertEquals(server.url() + "/files/h5/cad.html", js(page, R.id.jia_web, "mjSharedCAD", "{\"cmd\":\"cad_remote_url\"}"));
    }

    // ---- videos ----

    @Test
    public void videoListPlaysTheChosenVideo() throws Exception {
        home();
        JiaVideoActivity videos = start(JiaVideoActivity.class, new Intent());
        ListView list = (ListView) videos.findViewById(R.id.listview);
        // The server's list has three rows, and the test waits until all three are in the adapter.
        waitUntil("the video list", () -> list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(0, null, list);
        // A row shows the title, then a line with size and duration.
        assertEquals("新建量房\n大小:12.6M  时长:03:20", texts(row));
        row.performClick();
        JiaPlayVideoActivity player = start(JiaPlayVideoActivity.class, nextStarted(videos));
        assertEquals("视频播放", title(player));
        assertEquals(server.url() + "/files/video/new_house.mp4",
                shadowOf((VideoView) player.findViewById(R.id.videoview)).getVideoURIString());

        // a row that is a page, not a video file, opens as a page
        list.getAdapter().getView(2, null, list).performClick();
        // Row 2 is a page, so tapping it starts JiaLauWindowActivity instead of the player.
        assertEquals(JiaLauWindowActivity.class.getName(), nextStarted(videos).getComponent().getClassName());
    }

    @Test
    public void engineVideoHelpAsksOnceWhenToldNotAgain() throws Exception {
        JiaHomeActivity home = home();
        newHouse(home, "翠湖苑", "5-102");
        click(home, R.id.view_measure);
        started(home);
        SurveyActivity engine = Robolectric.buildActivity(SurveyActivity.class, lastStarted).setup().get();
        withText(engine.getWindow().getDecorView(), "操作视频").performClick();
        // The first tap on 操作视频 shows a dialog offering 不再提示.
        Dialog dialog = dialogShowing("不再提示");
        // Tapping txt_title ticks 不再提示 before the video is played.
        dialog.findViewById(R.id.txt_title).performClick();
        dialog.findViewById(R.id.video_play).performClick();
        assertEquals(JiaVideoPlayHelpActivity.class.getName(), started(home));
        JiaVideoPlayHelpActivity page = start(JiaVideoPlayHelpActivity.class, lastStarted);
        assertEquals("帮助视频", title(page));

        withText(engine.getWindow().getDecorView(), "操作视频").performClick();
        // The wait lets any dialog show before the check. After that, none showing 不再提示 may be
        // open, and nothing new may be started.
        settle(300);
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing() && texts(shown.getWindow().getDecorView()).contains("不再提示"));
        }
        assertEquals(null, nextStarted(home));
    }

    // ---- screens started from elsewhere ----

    @Test
    public void advertTapOnTheSplashOpensTheAdvertPage() throws Exception {
        // The first start downloads the advert. After resetApp, the second start shows it as the
        // second child of the content view.
        Robolectric.buildActivity(MainActivity.class, launcher()).setup();
        File advert = new File(Environment.getExternalStorageDirectory(), "jmm/advert/ad1");
        waitUntil("the advert download", advert::isFile);
        resetApp();
        MainActivity splash = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
        ViewGroup content = (ViewGroup) splash.findViewById(android.R.id.content);
        content.getChildAt(1).performClick();
        // the splash may route on meanwhile: look for the advert page among the screens it started
        waitUntil("the advert page", () -> {
            Intent next = nextStarted(splash);
            // Intents for other screens are skipped. The matching one is kept in lastStarted.
            return next != null && JiaAdvertClickActivity.class.getName().equals((lastStarted = next).getComponent().getClassName());
        });
        JiaAdvertClickActivity page = start(JiaAdvertClickActivity.class, lastStarted);
        assertEquals("广告", title(page));
        assertEquals(server.url() + "/files/h5/advert.html", shadowOf(web(page, R.id.jia_web)).getLastLoadedUrl());
    }

    @Test
    public void drawingImageOpensZoomed() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // A drawing with one image URL under the name 户型图, which becomes the zoom screen's title.
        DrawingView drawing = new DrawingView(from);
        JiaDrawingBean bean = new JiaDrawingBean();
        bean.name = "户型图";
        bean.url.add(server.url() + "/files/img/floor.png");
        drawing.setData(bean);
        drawing.getChildAt(0).performClick();   // the title opens the drawing's images
        ((ViewGroup) drawing.getChildAt(1)).getChildAt(0).performClick();
        JiaZoomImageViewActivity zoom = start(JiaZoomImageViewActivity.class, nextStarted(from));
        assertEquals("户型图", title(zoom));
        waitUntil("the drawing", () -> ((ImageView) zoom.findViewById(R.id.img_zoom)).getDrawable() != null);
    }
}
