/*
 * Shared base for the app's Robolectric tests: it connects them to one server replacement, resets
 * the app's static state before each test and provides helpers that drive screens the way a user
 * would. Screens are built with Robolectric and linked by hand: started() pops the intent an
 * activity launched into lastStarted, and the caller then builds that screen. waitUntil and settle
 * wait for asynchronous work by running the main looper between sleeps, so the server and
 * background threads can answer. The house helpers build on home(), which stores the test's phone
 * for subclasses to read.
 */
package com.jalreza.homedraw;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalreza.lib.SurveyActivity;

import com.jalreza.homedraw.activity.JiaHomeActivity;
import com.jalreza.homedraw.activity.JiaHomePagesActivity;
import com.jalreza.homedraw.activity.JiaLoginActivity;
import com.jalreza.homedraw.activity.JiaRegisterActivity;
import com.jalreza.homedraw.activity.intelligent_measure.MJ6HouseListActivity;

import homedraw.server.HomeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the server replacement (stubs/server), started once per
 * JVM on a free port; the app's setting homedraw.server points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The server replacement is shared by every test in the JVM, and its store keeps accounts
     * across tests, which is why newPhone exists.
     */
    protected static HomeServer server;

    /** Singletons of the app and its stand-ins that would carry one test's state into the next. */
    private static final String[][] SINGLETONS = {
            {"cn.valririo.common.manager.AccountManager", "instance"},
            {"cn.valririo.common.SPUtil", "mInstance"},
            {"cn.jalreza.lib.MJSdk", "instance"},
            {"com.jalreza.homedraw.MyDataCenter", "DC"},
            {"android.support.v4.content.LocalBroadcastManager", "mInstance"},
            {"cn.valririo.common.SPBaoJiaUtil", "mInstance"},
            {"cn.valririo.common.SPNeedReportUtil", "mInstance"},
            {"cn.valririo.util.SynchUtil", "mInstance"},
    };

    @BeforeClass
    public static void startServer() throws Exception {
        server = HomeServer.shared();
    }

    @Before
    public void resetApp() throws Exception {
        for (String[] singleton : SINGLETONS) {
            // Each pair names a class and one of its static fields. Setting the field to null
            // drops whatever object a previous test left there.
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Permissions are granted up front, so code that checks them runs as it would on a device
        // where the user allowed them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // what the splash does once permitted, for the tests that open a screen directly
        MyApplication.getInstance().initSdk(RuntimeEnvironment.getApplication());
    }

    /** Lets the replies still under way reach this test's screens rather than the next test's. */
    @After
    public void finishWork() throws Exception {
        settle(400);
    }

    /** Runs the main looper until the condition holds (background work and the server answer in between). */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // The 15 s deadline uses wall-clock time because the server and the HTTP work run on real
        // threads.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // The looper is idled before each check, so replies already posted to the main thread
            // are handled first. If the condition throws, the wait ends with that exception.
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            // The short sleep gives background threads time to post their results.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Runs the main looper for a while, so that timers and server replies are handled. */
    protected static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Each pass advances the looper's clock by 50 ms while at least 10 ms of real time
            // pass, so the simulated clock can run ahead. For example, settle(400) makes at most
            // about 40 passes and can move timers up to about 2 s.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** The intent the launcher sends. */
    protected static Intent launcher() {
        // Resolved from the manifest's launcher entry, so it is the same intent that starts the
        // splash.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (intent == null) {
            throw new AssertionError("no launcher activity in the manifest");
        }
        return intent;
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist and are
        // visible when it returns.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        return controller.setup().get();
    }

    /** The next activity the given one started, or null. */
    protected static Intent nextStarted(Activity activity) {
        // Robolectric pops the intent, so each started intent is returned once and later calls
        // return the next one or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Sets the text directly rather than sending key events, though text watchers still see the
     * change.
     */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        // performClick runs the view's click listener synchronously on the test thread.
        activity.findViewById(id).performClick();
    }

    /** The intent of the screen that started() found last. */
    protected static Intent lastStarted;

    protected static String started(Activity activity) throws Exception {
        // The popped intent is kept in lastStarted so the caller can build the screen. If nothing
        // is started within waitUntil's deadline, the wait fails.
        waitUntil("a screen to be started from " + activity.getClass().getSimpleName(),
                () -> (lastStarted = nextStarted(activity)) != null);
        return lastStarted.getComponent().getClassName();
    }

    private static int phones;

    /** A phone number no test has used in this JVM (the server keeps its accounts). */
    protected static String newPhone() {
        // Adds a per-JVM counter to the microseconds of nanoTime and keeps eight digits. For
        // example, 123456789012 µs plus counter 1 gives 123456789013, whose last eight digits make
        // 13956789013.
        return String.format("139%08d", (System.nanoTime() / 1000 + ++phones) % 100000000);
    }

    /** Registers an account through the register screen with the SMS code the server issued. */
    protected static void signUp(String phone, String password) throws Exception {
        JiaRegisterActivity register = start(JiaRegisterActivity.class, null);
        type(register, R.id.et_phone, phone);
        click(register, R.id.btn_get_sms_code);
        // The code is read from the server's store rather than from a toast, so this helper does
        // not depend on any message text.
        waitUntil("the SMS code", () -> server.store().lastSmsCode(phone) != null);
        type(register, R.id.et_code, server.store().lastSmsCode(phone));
        type(register, R.id.et_password, password);
        click(register, R.id.btn_submit);
        // The register screen finishes once the server accepts the account, which marks the
        // sign-up as done.
        waitUntil("the registration", register::isFinishing);
    }

    /** Logs in through the login screen; returns the screen it goes to. */
    protected static String logIn(String phone, String password) throws Exception {
        JiaLoginActivity login = start(JiaLoginActivity.class, null);
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        // Returns the class name of the first screen started after submitting, such as the home on
        // success.
        return started(login);
    }

    /** Waits until the screen's requests are answered (their progress dialogs are closed). */
    protected static void waitForReplies() throws Exception {
        // Every dialog Robolectric recorded is checked, so a dialog still showing from earlier in
        // the test also holds this wait.
        waitUntil("the server's replies", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /** The dialog on screen whose texts contain the given text. */
    protected static Dialog dialogShowing(String text) throws Exception {
        final Dialog[] found = new Dialog[1];
        // All recorded dialogs are scanned on each poll, and when several showing dialogs match,
        // the last one listed wins.
        waitUntil("a dialog showing " + text, () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    protected static void clickVisible(Dialog dialog, int... ids) {
        // The ids are tried in order and the first whose view exists and is shown gets the click.
        // If none qualifies, the assertion fails.
        for (int id : ids) {
            View view = dialog.findViewById(id);
            if (view != null && view.isShown()) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no visible button to click");
    }

    // ---- houses: the home and its house list ----

    protected String phone;

    /** Signs up and logs in, then opens the home that login goes to. */
    protected JiaHomeActivity home() throws Exception {
        // The phone is kept in the field so subclass helpers can look up this user's records on
        // the server.
        phone = newPhone();
        signUp(phone, "pw123456");
        assertEquals(JiaHomeActivity.class.getName(), logIn(phone, "pw123456"));
        // The home is built anew with an empty intent rather than from the intent that login
        // started.
        JiaHomeActivity home = start(JiaHomeActivity.class, new Intent());
        settle(300);
        return home;
    }

    /** Fills the new-house dialog that the button opened and confirms it. */
    protected static void fillHouseDialog(String village, String building) throws Exception {
        Dialog dialog = dialogShowing("");
        ((TextView) dialog.findViewById(R.id.edt_community)).setText(village);
        ((TextView) dialog.findViewById(R.id.edt_building)).setText(building);
        ((TextView) dialog.findViewById(R.id.edt_housestruct)).setText("2室2厅1卫");
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    /** Leaves the engine's screen that the activity opened. */
    protected static void leaveEngine(Activity from) throws Exception {
        Intent engine;
        // started() pops intents one by one, so screens opened before the SurveyActivity are
        // skipped until its intent appears. If it never comes, waitUntil's timeout ends the loop.
        do {
            started(from);
            engine = lastStarted;
        } while (!engine.getComponent().getClassName().equals(SurveyActivity.class.getName()));
        // The survey screen is built from its intent and finished at once, and settle then lets
        // the opening screen react to its return.
        Robolectric.buildActivity(SurveyActivity.class, engine).setup().get().finish();
        settle(300);
    }

    protected static void newHouse(JiaHomeActivity home, String village, String building) throws Exception {
        click(home, R.id.img_add_house);
        fillHouseDialog(village, building);
        leaveEngine(home);
    }

    protected static String card(Activity home) {
        // The house name shown on the home's card.
        return ((TextView) home.findViewById(R.id.txt_house_name)).getText().toString();
    }

    /** The pages that the home's title opens. */
    protected static JiaHomePagesActivity pages(JiaHomeActivity home) throws Exception {
        click(home, R.id.txt_title);
        assertEquals(JiaHomePagesActivity.class.getName(), started(home));
        JiaHomePagesActivity pages = start(JiaHomePagesActivity.class, lastStarted);
        settle(500);
        return pages;
    }

    /** The house list with its row menus (我的量房 on the measuring page), with its rows loaded. */
    protected static MJ6HouseListActivity houseList(JiaHomeActivity home, int rows) throws Exception {
        JiaHomePagesActivity pages = pages(home);
        click(pages, R.id.myhouse);
        MJ6HouseListActivity list = start(MJ6HouseListActivity.class, nextStarted(pages));
        // Waits for the exact row count, so a list that loaded more or fewer houses times out.
        waitUntil(rows + " houses in the list", () -> ownList(list).getAdapter() != null && ownList(list).getAdapter().getCount() == rows);
        return list;
    }

    /** Taps the row that shows the name. */
    protected static void choose(Activity picker, String name) {
        ListView rows = (ListView) picker.findViewById(R.id.list_view);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // getView with no recycled view builds a fresh row, so matching does not depend on
            // which rows are on screen.
            View row = rows.getAdapter().getView(i, null, rows);
            // The row's whole visible text must equal the name, so a row showing any further text
            // does not match.
            if (texts(row).equals(name)) {
                rows.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    protected static ListView ownList(Activity list) {
        return (ListView) list.findViewById(R.id.listview);
    }

    /** Opens the row's menu and picks an option. */
    protected static void menu(MJ6HouseListActivity list, int row, int option) throws Exception {
        ListView view = ownList(list);
        // The row view is built fresh from the adapter and its more button is clicked. That click
        // opens the row's menu dialog, which is then found by one of its texts.
        View item = view.getAdapter().getView(row, null, view);
        item.findViewById(R.id.tv_ismore).performClick();
        Dialog menu = dialogShowing("面积清单");
        menu.findViewById(option).performClick();
    }

    /** A finger moves over the list by dy and lets go without flinging. */
    protected static void drag(View view, int dy) throws Exception {
        long t = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves spread dy evenly, 10 ms apart. For dy = -300 the finger is at y-30 at t+10
            // and at y-300 at t+100.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        // The finger holds still until t+1000 before lifting, so it has no speed at the up event
        // and the list does not fling.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y + dy, 0));
        settle(200);
    }

    /** All texts shown under the view, in layout order. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        // trim drops the final newline, so a label A above an empty field with hint B yields
        // "A\n[B]".
        return sb.toString().trim();
    }

    private static void collect(View view, StringBuilder sb) {
        // A view that is not visible hides its whole subtree, whether it is INVISIBLE or GONE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // A field's text wins over its hint, and a hint is bracketed so that an empty field
            // can be told apart from a filled one.
            if (text != null && text.length() > 0) {
                sb.append(text).append('\n');
            } else if (hint != null && hint.length() > 0) {
                sb.append('[').append(hint).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
