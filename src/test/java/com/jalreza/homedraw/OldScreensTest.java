/*
 * Tests the older home screen, the older house grid and list fragments, the shared-house grid and
 * the backup list, checking each against records in the test server's store. Each test first
 * creates houses through the current home, then reaches the older screen by starting it with an
 * intent or by hosting its fragment. Fragments are added over a freshly started
 * MJ6HouseListActivity, and their list is then read through its adapter while waitUntil polls for
 * loads to finish. Server-side results are read back with ownHouse, which matches a house by owner
 * phone and village.
 */
package com.jalreza.homedraw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.valririo.common.manager.AccountManager;
import cn.valririo.fragment.MJHouseGridFragment;
import cn.valririo.fragment.MJHouseListFragment;
import cn.valririo.fragment.MJShareHouseListFragment;

import com.google.gson.JsonObject;
import com.jalreza.homedraw.activity.JiaCADTemplateActivity;
import com.jalreza.homedraw.activity.JiaHomeActivity;
import com.jalreza.homedraw.activity.JiaHomeActivityOld;
import com.jalreza.homedraw.activity.JiaHouseBackupListActivity;
import com.jalreza.homedraw.activity.JiaSettingActivity;
import com.jalreza.homedraw.activity.intelligent_measure.MJ6HouseListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older home and house lists, and house backups and restore. */
public class OldScreensTest extends AppTestBase {

    /**
     * The older home shows the house as village and building joined by a space, switches its
     * container between photos and tutorials, and opens the CAD template page, whose WebView
     * bridge is driven directly.
     */
    @Test
    public void oldHomeListsTheHousesAndItsTemplatePageIsAnswered() throws Exception {
        JiaHomeActivity home = home();
        // This one house, owned by the signed-in phone, is what every list check below expects to
        // find.
        newHouse(home, "阳光花园", "3-201");
        // nothing opens the older home: it is started by intent
        JiaHomeActivityOld old = start(JiaHomeActivityOld.class, new Intent());
        // The list loads asynchronously, so the test polls until the container's texts include the
        // house.
        waitUntil("the house in the list", () -> texts(old.findViewById(R.id.home_container)).contains("阳光花园 3-201"));
        // Each tab button replaces what home_container shows, so every check after a click reads
        // that same container again.
        click(old, R.id.home_suishouliang);
        waitUntil("the user's photos", () -> texts(old.findViewById(R.id.home_container)).contains("还没有照片"));
        click(old, R.id.home_jiaocheng);
        waitUntil("the tutorial videos", () -> texts(old.findViewById(R.id.home_container)).contains("绘制户型"));
        assertEquals("量房教程", text(old, R.id.mjsdk_head_title));
        click(old, R.id.mjsdk_nav_right);
        assertEquals(JiaSettingActivity.class.getName(), started(old));

        // The template button's intent is taken with nextStarted and started by hand, so the test
        // can reach its WebView.
        click(old, R.id.home_dingzhituzhi);
        JiaCADTemplateActivity cad = start(JiaCADTemplateActivity.class, nextStarted(old));
        // The activity is reached only through the object registered as the JavaScript interface
        // named mjCADTemplate, just as the page would reach it.
        Object page = shadowOf((WebView) cad.findViewById(R.id.jia_cad_web)).getJavascriptInterface("mjCADTemplate");
        // A req_token message must be answered with JSON whose token equals the signed-in
        // account's token.
        JSONObject token = new JSONObject(fromPage(page, "{\"cmd\":\"req_token\"}"));
        assertEquals(AccountManager.getInstance().getToken(), token.getString("token"));
        // The reply to curr_page is not checked; page 2 must switch the title to the preview title
        // and show the right-hand text button.
        fromPage(page, "{\"cmd\":\"curr_page\",\"pageNum\":2}");
        waitUntil("the preview title", () -> "预览".equals(text(cad, R.id.mjsdk_head_title)));
        assertTrue(cad.findViewById(R.id.mjsdk_nav_right_txt).isShown());
        click(cad, R.id.mjsdk_nav_right_txt);
        // Pressing that text button finishes the template activity.
        assertTrue(cad.isFinishing());
    }

    /**
     * The grid lists houses newest first: position 1 is the first house created, and position 0 is
     * the newer one.
     */
    @Test
    public void olderGridRenamesAndDeletesOnTheServer() throws Exception {
        JiaHomeActivity home = home();
        newHouse(home, "阳光花园", "3-201");
        newHouse(home, "翠湖小区", "8-1102");
        // The fragment is built directly and is given a host only in the host call below.
        MJHouseGridFragment grid = new MJHouseGridFragment(false);
        AdapterView<ListAdapter> tiles = host(grid, R.id.house_list_handled);
        waitUntil("two tiles", () -> tiles.getAdapter().getCount() == 2);

        // Tile 1 is the older house, which is why the rename dialog found below shows its village
        // name.
        tiles.getAdapter().getView(1, null, tiles).findViewById(R.id.tv_edithouse).performClick();
        Dialog rename = dialogShowing("阳光花园");
        ((TextView) rename.findViewById(R.id.edt_building)).setText("3-202");
        rename.findViewById(R.id.tv_confirm).performClick();
        // The new building number must reach the server record, not just the tile.
        assertEquals("3-202", ownHouse("阳光花园").get("buildingNo").getAsString());

        // not synced yet: the flat form deletes at once
        tiles.getOnItemLongClickListener().onItemLongClick(tiles, null, 0, 0);
        // Both confirm ids are passed, so the dialog can be confirmed whichever of the two buttons
        // it shows.
        clickVisible(dialogShowing("确定删除翠湖小区"), R.id.tv_confirm, R.id.tv_confirm2);
        assertEquals(1, tiles.getAdapter().getCount());
        // The newer house must be gone from the server as well as from the adapter.
        assertEquals(null, ownHouse("翠湖小区"));
    }

    /**
     * A house appears in the shared grid only for a user listed in its sharedWith array, and the
     * tile's name joins village and building with no space.
     */
    @Test
    public void olderSharedGridListsTheHousesSharedWithTheUser() throws Exception {
        // The second account is signed up before sharing, so the phone written into sharedWith
        // names a real user.
        String other = newPhone();
        signUp(other, "pw123456");
        JiaHomeActivity home = home();
        newHouse(home, "阳光花园", "3-201");
        // Sharing is written straight into the server record instead of going through any screen.
        ownHouse("阳光花园").getAsJsonArray("sharedWith").add(other);
        // After this login the house is shared with the current user rather than owned by them.
        logIn(other, "pw123456");
        MJShareHouseListFragment shared = new MJShareHouseListFragment();
        shared.reloadList();
        AdapterView<ListAdapter> tiles = host(shared, R.id.house_list_handled);
        waitUntil("the shared house", () -> tiles.getAdapter().getCount() == 1);
        // Example: village 阳光花园 and building 3-201 give the tile name 阳光花园3-201.
        assertEquals("阳光花园3-201", ((TextView) tiles.getAdapter().getView(0, null, tiles).findViewById(R.id.tv_name)).getText().toString());
    }

    /**
     * In the older list, delete is reached through a popup menu, then a confirm dialog, and ends
     * with a toast and the house removed on the server.
     */
    @Test
    public void olderListDeletesAnUnsyncedHouseOnceItIsSynced() throws Exception {
        JiaHomeActivity home = home();
        newHouse(home, "阳光花园", "3-201");
        MJ6HouseListActivity host = start(MJ6HouseListActivity.class, houseListIntent());
        // The fragment gets the host activity in its constructor and is then added to that same
        // activity.
        MJHouseListFragment list = new MJHouseListFragment(host, false);
        AdapterView<ListAdapter> rows = host(host, list, R.id.listview);
        waitUntil("the row", () -> rows.getAdapter().getCount() == 1);
        // Unlike the grid, a real row view is passed here, because the long click opens a popup
        // tied to that row.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getAdapter().getView(0, null, rows), 0, 0);
        // The delete item is taken from the newest popup window the application's shadow has
        // recorded.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.txt_delete).performClick();
        clickVisible(dialogShowing("确定删除阳光花园"), R.id.tv_confirm, R.id.tv_confirm2);
        waitUntil("the row to go", () -> rows.getAdapter().getCount() == 0);
        assertEquals("删除成功", lastToast());
        assertEquals(null, ownHouse("阳光花园"));
    }

    /**
     * Restoring a backup must leave the house's need_sync at 0 on the server.
     */
    @Test
    public void backupRestoresTheHouseFromTheServer() throws Exception {
        JiaHomeActivity home = home();
        newHouse(home, "阳光花园", "3-201");
        JiaHouseBackupListActivity backups = start(JiaHouseBackupListActivity.class, new Intent());
        AdapterView<?> rows = (AdapterView<?>) backups.findViewById(R.id.listview);
        waitUntil("the house", () -> texts(rows).contains("阳光花园 3-201"));
        // Clicking the first visible row asks the question the dialog check below expects.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        clickVisible(dialogShowing("确定要恢复该房屋的数据吗"), R.id.tv_confirm, R.id.tv_confirm2);
        waitUntil("the message", () -> "恢复成功".equals(lastToast()));
        assertEquals(0, ownHouse("阳光花园").get("need_sync").getAsInt());
    }

    // ---- helpers ----

    /** Calls the page's method the way a WebView lets a page call it: only a @JavascriptInterface method. */
    private static String fromPage(Object page, String msg) throws Exception {
        // Only public methods are searched, so a private method never matches, and the first
        // annotated method with the right name is the one called.
        for (Method m : page.getClass().getMethods()) {
            if (m.getName().equals("JsCallback_onJSMsg") && m.isAnnotationPresent(JavascriptInterface.class)) {
                m.setAccessible(true);
                // The method's return value is cast to String; for req_token it is the JSON the
                // test then parses.
                return (String) m.invoke(page, msg);
            }
        }
        // Reached when no public method of that name carries the annotation.
        throw new AssertionError("the page cannot call JsCallback_onJSMsg");
    }

    /** Nothing hosts the older lists: they are shown over the house list screen, started by intent. */
    private AdapterView<ListAdapter> host(Fragment fragment, int listId) throws Exception {
        // Every call starts a new house list activity, so two hosted fragments never share a host.
        return host(start(MJ6HouseListActivity.class, houseListIntent()), fragment, listId);
    }

    /** As the home opens the house list. */
    private static Intent houseListIntent() {
        return new Intent().putExtra("optionType", MJ6HouseListActivity.SELECTED_TO_MEASURE);
    }

    @SuppressWarnings("unchecked")
    private static AdapterView<ListAdapter> host(MJ6HouseListActivity host, Fragment fragment, int listId) throws Exception {
        // commitNow runs the transaction at once, so the fragment's view exists by the time
        // getView is called.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settle(100);
        // The cast is unchecked: listId must name an AdapterView inside the fragment's view.
        return (AdapterView<ListAdapter>) fragment.getView().findViewById(listId);
    }

    /**
     * Returns the first house owned by the signed-in phone with that village, or null once it has
     * been deleted.
     */
    private JsonObject ownHouse(String village) {
        return server.store().list("houses").stream()
                .filter(h -> h.get("owner").getAsString().equals(phone) && h.get("village").getAsString().equals(village))
                .findFirst().orElse(null);
    }

    /**
     * The view with this id must be a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
