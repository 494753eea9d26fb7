/*
 * Walks the decoration manual features end to end: the sample manual, picking a house type from
 * the library, making, pricing, editing and deleting a manual, and the VIP gate in front of them.
 * Most tests begin with manualsPage(), which signs up with one house, grants marketing VIP rights
 * on the test server, relaunches the app and opens the manuals tab. Screens opened for a result
 * are found with forResult() or opened(), started directly, and their results handed back with
 * receiveResult, so the test drives each hop of a multi-screen pick itself. Assertions read the
 * server store for the user's house, that house's HOUSE_DESIGN file and the user's case.
 */
package com.jalreza.homedraw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.valririo.common.manager.AccountManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalreza.homedraw.activity.HouseTypeListActivity;
import com.jalreza.homedraw.activity.JiaBuySuperVIPActivity;
import com.jalreza.homedraw.activity.JiaHomeActivity;
import com.jalreza.homedraw.activity.JiaHomePagesActivity;
import com.jalreza.homedraw.activity.JiaSchemeListSelectActivity;
import com.jalreza.homedraw.activity.JiaSelectCityActivity;
import com.jalreza.homedraw.activity.ManualCommunityListActivity;
import com.jalreza.homedraw.activity.intelligent_measure.MJ6HouseListActivity;
import com.jalreza.homedraw.activity.manual.AddManualActivity;
import com.jalreza.homedraw.activity.manual.AddManualActivity2;
import com.jalreza.homedraw.activity.manual.ManualInfoActivity;
import com.jalreza.homedraw.activity.manual.ManualResultActivity;
import com.jalreza.homedraw.activity.manual.UpdateManualItemActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Decoration guidance manuals: the sample, new manuals, pricing and changing them, the designer's cases. */
public class ManualTest extends AppTestBase {

    @Test
    public void sampleManualOpensItsGuidePage() throws Exception {
        JiaHomePagesActivity pages = manualsPage();
        View card = pages.findViewById(R.id.exampleBook22_box);
        // The sample card counts as loaded once it is shown and carries its community text.
        waitUntil("the sample", () -> card.isShown() && texts(card).contains("小区：碧海花园"));
        assertTrue(texts(card).contains("居室：3室2厅2卫112.5㎡"));
        click(pages, R.id.startCase);
        // The start button opens the guide screen with a plain start, which opened() finds.
        ManualInfoActivity manual = start(ManualInfoActivity.class, opened(ManualInfoActivity.class));
        // The loaded address must carry the sample's house id as eHouseId.
        assertTrue(loaded(manual).contains("?eHouseId=ht_bhhy_a&"));
        // MarketingTest.bridge sends a JSON command through the web view; the callUp command must
        // raise the contact dialog.
        MarketingTest.bridge(manual, R.id.web_view, "{\"cmd\":\"callUp\"}");
        dialogShowing("客户可以通过这里跟您联系吆");

        // without WeChat on the phone the card is not handed over
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the screens started so far
        }
        // The loop above drained every start recorded so far, so any start caused by the WeChat
        // tap would be the next one seen; null proves that none happened.
        click(manual, R.id.mjsdk_nav_right_txt);
        // The share dialog is recognised by one of its labels before its WeChat entry is pressed.
        dialogShowing("朋友圈").findViewById(R.id.txt_wechat).performClick();
        settle(200);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void houseTypeFromTheLibraryOpensItsManual() throws Exception {
        JiaHomePagesActivity pages = manualsPage();
        // Finding a house type takes two for-result hops, first the community list and then the
        // house-type list.
        click(pages, R.id.layout_find_houst_type_manual);
        Intent pick = forResult(pages, ManualCommunityListActivity.class);
        ManualCommunityListActivity communities = start(ManualCommunityListActivity.class, pick);
        RecyclerView rows = communities.findViewById(R.id.recycler_view);
        waitUntil("the communities", () -> texts(rows).contains("碧海花园"));
        View row = withText(rows, "碧海花园");
        // The matched text view sits inside the row, so the loop climbs its parents to the row
        // layout that handles the click.
        while (row.getId() != R.id.layout_item) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent next = forResult(communities, HouseTypeListActivity.class);
        HouseTypeListActivity types = start(HouseTypeListActivity.class, next);
        RecyclerView typeRows = types.findViewById(R.id.recycler_view);
        // More than one row must be shown before the first row's select button is pressed.
        waitUntil("the house types", () -> typeRows.getChildCount() > 1);
        typeRows.getChildAt(0).findViewById(R.id.btn_selected_house_type).performClick();
        // Results are handed back from the innermost hop outwards: the house type goes to the
        // community list, whose own result then goes to the pages screen.
        shadowOf(communities).receiveResult(next, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        shadowOf(pages).receiveResult(pick, shadowOf(communities).getResultCode(), shadowOf(communities).getResultIntent());

        // The pages screen then opens the manual for the chosen house type, with its id and
        // community name as extras.
        Intent manual = opened(ManualInfoActivity.class);
        assertEquals("ht_bhhy_a", manual.getStringExtra("string_extra2"));
        assertEquals("碧海花园", manual.getStringExtra("string_extra5"));
    }

    @Test
    public void newManualIsMadeFromTheHouseAndListed() throws Exception {
        JiaHomePagesActivity pages = manualsPage();
        // newManual fills and submits the form; afterwards the server keeps a case under the
        // user's designer id.
        newManual(pages);
        JsonObject c = myCase();
        assertEquals("阳光花园", c.get("village").getAsString());
        assertEquals("2室2厅1卫", c.get("doorModel").getAsString());
        // Making a manual also writes a circuit project into the house's HOUSE_DESIGN file and
        // leaves the house synced.
        assertTrue(design().has("circuitProject"));
        assertEquals(0, house().get("need_sync").getAsInt());

        click(pages, R.id.tab_ideas_bim);
        XRecyclerView list = pages.findViewById(R.id.recycler_view);
        waitUntil("the manual in the cases", () -> texts(list).contains("阳光花园") && texts(list).contains("我创建的"));
        // Position 1 is used as the first case, as in caseMenu; clicking it must open the manual
        // screen keyed by the house id in string_extra.
        list.getLayoutManager().findViewByPosition(1).performClick();
        assertEquals(house().get("_id").getAsString(), opened(ManualInfoActivity.class).getStringExtra("string_extra"));
    }

    @Test
    public void manualsNeedAMarketingVip() throws Exception {
        // Without the VIP grant, the new-manual entry shows a dialog whose open button leads to
        // the VIP purchase screen.
        JiaHomePagesActivity pages = pages(homeWithHouse(false));
        tools(pages);
        click(pages, R.id.layout_new_my_manual);
        dialogShowing("").findViewById(R.id.btn_dredge).performClick();
        opened(JiaBuySuperVIPActivity.class);
    }

    @Test
    public void houseIsPricedWithASchemeAndItsCircuitsEdited() throws Exception {
        homeWithHouse(false);
        // pickHouse then selects the user's only house through the house list.
        AddManualActivity add = start(AddManualActivity.class, new Intent());  // no screen opens it
        pickHouse(add);
        click(add, R.id.layout_select_scheme);
        Intent pickScheme = forResult(add, JiaSchemeListSelectActivity.class);
        JiaSchemeListSelectActivity schemes = start(JiaSchemeListSelectActivity.class, pickScheme);
        RecyclerView rows = schemes.findViewById(R.id.recycler_view);
        waitUntil("the schemes", () -> texts(rows).contains("北欧原木"));
        ((View) withText(rows, "选这个").getParent()).performClick();
        shadowOf(add).receiveResult(pickScheme, shadowOf(schemes).getResultCode(), shadowOf(schemes).getResultIntent());

        click(add, R.id.btn_submit);
        // The confirmation names the chosen scheme.
        clickVisible(dialogShowing("这套房子制作一份方案为 北欧原木 的指导手册吗？"), R.id.tv_confirm, R.id.tv_confirm2);
        Intent priced = forResult(add, ManualResultActivity.class);
        // Pricing opens the result screen with the house's thumbnail address under
        // /house/thumb/<id>/ as string_extra2.
        assertEquals(server.url() + "/house/thumb/" + house().get("_id").getAsString() + "/", priced.getStringExtra("string_extra2"));
        ManualResultActivity result = start(ManualResultActivity.class, priced);
        // two bedrooms, two living rooms and the dining room: 5 curtains and 76.48 ㎡ of furniture
        assertEquals("37,816.00", text(result, R.id.txt_soft_decoration_price));
        assertEquals("2,160.00", text(result, R.id.txt_install_price));
        // The shown total must equal the four parts added up and formatted with the same #,##0.00
        // pattern; for example, parts of 1,000.00, 0.00, 2,160.00 and 37,816.00 give 40,976.00.
        assertEquals(sum(result), text(result, R.id.txt_result_price));
        assertTrue(design().has("circuitProject"));

        click(result, R.id.btn_update_basics_button);  // priced, not yet made a manual
        // Only this dialog results, because the house was priced but no manual was made.
        dialogShowing("还未生成家装指导手册，无法修改。");
        click(result, R.id.btn_update_hydroelectric_button);
        // The circuit edit goes to the engine screen; lastStarted then holds an intent with
        // viewType 10 and the HOUSE_DESIGN file id.
        leaveEngine(result);
        assertEquals(10, lastStarted.getIntExtra("viewType", 0));
        assertEquals("HOUSE_DESIGN", lastStarted.getStringExtra("fileId"));
        // The edited circuits are synced back, which clears need_sync.
        waitUntil("the circuits synced", () -> house().get("need_sync").getAsInt() == 0);
    }

    @Test
    public void changedItemGivesTheNewTotal() throws Exception {
        JiaHomePagesActivity pages = manualsPage();
        newManual(pages);
        click(pages, R.id.tab_ideas_bim);
        // Menu item txt_item_1 of the case opens its result page.
        caseMenu(pages, R.id.txt_item_1);
        ManualResultActivity result = start(ManualResultActivity.class, opened(ManualResultActivity.class));
        // The install price reaching its known value shows that the page has finished loading,
        // before the total is read.
        waitUntil("the prices", () -> "2,160.00".equals(text(result, R.id.txt_install_price)));
        String before = text(result, R.id.txt_result_price);

        click(result, R.id.btn_update_install_button);
        Intent edit = forResult(result, UpdateManualItemActivity.class);
        UpdateManualItemActivity items = start(UpdateManualItemActivity.class, edit);
        RecyclerView rows = items.findViewById(R.id.recycler_view);
        // The cabinet installation row is found by its text and climbed to as above; its delete
        // icon removes it from the items that are counted.
        waitUntil("the items", () -> withText(rows, "橱柜安装") != null);
        View cabinets = withText(rows, "橱柜安装");
        while (cabinets.getId() != R.id.layout_item) {
            cabinets = (View) cabinets.getParent();
        }
        cabinets.findViewById(R.id.img_delete).performClick();  // no longer counted
        // The right navigation text saves the list and finishes the screen, whose result is handed
        // back to the result page.
        click(items, R.id.mjsdk_nav_right_txt);
        waitUntil("the save", items::isFinishing);
        shadowOf(result).receiveResult(edit, shadowOf(items).getResultCode(), shadowOf(items).getResultIntent());

        // Removing the item takes 600 off installation, so 2,160.00 becomes 1,560.00 and the total
        // drops by the same 600.
        waitUntil("the new prices", () -> "1,560.00".equals(text(result, R.id.txt_install_price)));
        assertEquals(money(before) - 600, money(text(result, R.id.txt_result_price)), 0.001);
        // The server keeps the total as a two-decimal string without grouping; the US locale gives
        // a dot decimal mark, so 40,976.00 on screen is 40976.00 in the store.
        assertEquals(String.format(java.util.Locale.US, "%.2f", money(before) - 600), myCase().get("totalPrice").getAsString());
    }

    @Test
    public void deletedManualLeavesTheCases() throws Exception {
        JiaHomePagesActivity pages = manualsPage();
        newManual(pages);
        click(pages, R.id.tab_ideas_bim);
        // Menu item txt_item_2 asks to delete the case, and its confirmation names the community.
        caseMenu(pages, R.id.txt_item_2);
        clickVisible(dialogShowing("确定删除匿名 阳光花园"), R.id.tv_confirm, R.id.tv_confirm2);
        String designer = server.store().user(phone).get("id").getAsString();
        // Deletion is checked on the server: no case may remain under the user's designer id.
        waitUntil("the manual to go", () -> server.store().list("cases").stream().noneMatch(c -> designer.equals(c.get("designerId").getAsString())));
        View list = pages.findViewById(R.id.recycler_view);
        // With no cases left, the list is hidden and the empty view shows instead.
        waitUntil("the list without it", () -> list.getVisibility() == View.GONE && pages.findViewById(R.id.list_null).getVisibility() == View.VISIBLE);
    }

    // ---- helpers ----

    /** Signs up with a house, then (a marketing VIP when asked: the test's own grant on the server) opens the app from the launcher. */
    private JiaHomeActivity homeWithHouse(boolean vip) throws Exception {
        // The house is made from a first home screen, so the account exists on the server before
        // its VIP rights are changed.
        JiaHomeActivity first = home();
        newHouse(first, "阳光花园", "3-201");
        waitUntil("the house on the card", () -> card(first).contains("阳光花园"));
        if (vip) {
            // The VIP flags are set on the vip object that the store returns for the user, before
            // the app is launched again.
            JsonObject rights = server.store().user(phone).getAsJsonObject("vip");
            rights.addProperty("isVip", true);
            rights.addProperty("isMarketingGuest", true);
        }
        // The app is relaunched through MainActivity with the launcher intent; it must hand over
        // to the home screen, which is then opened from lastStarted.
        MainActivity splash = start(MainActivity.class, launcher());
        assertEquals(JiaHomeActivity.class.getName(), started(splash));
        JiaHomeActivity home = start(JiaHomeActivity.class, lastStarted);
        waitUntil("the house on the card", () -> card(home).contains("阳光花园"));
        // The app's cached account must carry a VIP flag equal to the grant before the caller goes
        // on.
        waitUntil("the rights", () -> AccountManager.getInstance().getUser().getVip().isVip() == vip);
        return home;
    }


    /** The tools page's tab of manuals (户型). */
    private static void tools(JiaHomePagesActivity pages) throws Exception {
        // The legacyBim tab exists only after the tools tab has built its tabs, hence the wait
        // before clicking it.
        click(pages, R.id.tab_bim_tool);
        waitUntil("the tools' tabs", () -> pages.findViewById(R.id.legacyBim) != null);
        click(pages, R.id.legacyBim);
        settle(300);
    }

    /** A marketing VIP with a house, on the manuals tab. */
    private JiaHomePagesActivity manualsPage() throws Exception {
        JiaHomePagesActivity pages = pages(homeWithHouse(true));
        tools(pages);
        return pages;
    }

    /** Fills the new manual's form for the house and confirms it. */
    private void newManual(JiaHomePagesActivity pages) throws Exception {
        click(pages, R.id.layout_new_my_manual);
        Intent add = forResult(pages, AddManualActivity2.class);
        // the place names that location reports around the phone
        MyApplication.getInstance().getLocationBean().addPoi("阳光花园");
        AddManualActivity2 form = start(AddManualActivity2.class, add);

        pickHouse(form);

        click(form, R.id.layout_select_provincecity);
        Intent pickCity = forResult(form, JiaSelectCityActivity.class);
        JiaSelectCityActivity cities = start(JiaSelectCityActivity.class, pickCity);
        // Province and city are chosen in turn on the same screen, whose result then goes back to
        // the form.
        choose(cities, "广东省");
        choose(cities, "深圳市");
        shadowOf(form).receiveResult(pickCity, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());

        click(form, R.id.layout_select_community);
        // The latest popup window is the community list; the parent of the matching text is
        // clicked as the row.
        PopupWindow places = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((View) withText(places.getContentView(), "阳光花园").getParent()).performClick();
        click(form, R.id.layout_select_room_size);
        AlertDialog rooms = ShadowAlertDialog.getLatestAlertDialog();
        // The three pickers get 2, 2 and 1, the counts that the server later holds as the
        // doorModel text checked in newManualIsMadeFromTheHouseAndListed.
        int[] pickers = {R.id.common_np1, R.id.common_np2, R.id.common_np3};
        int[] counts = {2, 2, 1};
        for (int i = 0; i < 3; i++) {
            ((NumberPicker) rooms.findViewById(pickers[i])).setValue(counts[i]);
        }
        rooms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);

        click(form, R.id.btn_submit);
        clickVisible(dialogShowing("您确定要给 阳光花园 这套房子制作一份家装指导手册吗？"), R.id.tv_confirm, R.id.tv_confirm2);
        // The form finishes after the manual is made, and the success toast must be the last one
        // shown.
        waitUntil("the manual", form::isFinishing);
        assertEquals("家装指导手册生成成功。", lastToast());
    }

    private JsonObject house() {
        // Scans every house for the one owned by the phone, and fails the test with an assertion
        // when there is none.
        for (JsonObject house : server.store().list("houses")) {
            if (house.get("owner").getAsString().equals(phone)) {
                return house;
            }
        }
        throw new AssertionError("no house");
    }

    private JsonObject design() {
        // The house's files array holds tagged entries; the HOUSE_DESIGN entry is the one checked
        // for circuitProject.
        for (JsonElement e : house().getAsJsonArray("files")) {
            if ("HOUSE_DESIGN".equals(e.getAsJsonObject().get("tag").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no design");
    }

    /** The user's manual of the house, as the server keeps it. */
    private JsonObject myCase() {
        // Cases are tied to the user's designer id rather than the phone, and the first match is
        // returned.
        String designer = server.store().user(phone).get("id").getAsString();
        for (JsonObject c : server.store().list("cases")) {
            if (designer.equals(c.get("designerId").getAsString())) {
                return c;
            }
        }
        throw new AssertionError("no manual");
    }

    /** The address the screen's web view (the platform WebView inside X5's) loaded last. */
    private static String loaded(Activity activity) {
        // web_view is a container whose first child is the platform WebView; that view's shadow
        // records the last address loaded.
        WebView web = (WebView) ((ViewGroup) activity.findViewById(R.id.web_view)).getChildAt(0);
        return shadowOf(web).getLastLoadedUrl();
    }

    /** Picks the user's house in the house list that the screen opens. */
    private static void pickHouse(Activity form) throws Exception {
        click(form, R.id.layout_select_house);
        Intent pick = forResult(form, MJ6HouseListActivity.class);
        MJ6HouseListActivity houses = start(MJ6HouseListActivity.class, pick);
        // The list is fetched again on each poll, since its adapter may be set late; exactly one
        // house is expected.
        waitUntil("the house", () -> ownList(houses).getAdapter() != null && ownList(houses).getAdapter().getCount() == 1);
        ListView rows = ownList(houses);
        // performItemClick with a newly built row view fires the list's item listener for position
        // 0.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        shadowOf(form).receiveResult(pick, shadowOf(houses).getResultCode(), shadowOf(houses).getResultIntent());
    }

    /** Opens the menu of the first case in the cases' list and picks an item. */
    private static void caseMenu(JiaHomePagesActivity pages, int item) throws Exception {
        XRecyclerView list = pages.findViewById(R.id.recycler_view);
        // Both a layout manager and a row at position 1 must exist, since the list fills only
        // after loading.
        waitUntil("the manual in the cases", () -> list.getLayoutManager() != null && list.getLayoutManager().findViewByPosition(1) != null
                && texts(list).contains("阳光花园"));
        // The row's more button opens a popup window, and the requested item in it is pressed.
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.tv_ismore).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    /** The screen of this class that was started last (earlier starts are passed over). */
    private static Intent opened(Class<?> cls) throws Exception {
        // The one-slot array lets the lambda keep the found intent. Each poll drains recorded
        // starts until one matches the class; starts that do not match are consumed, so a later
        // call cannot find them.
        Intent[] found = new Intent[1];
        waitUntil(cls.getSimpleName() + " to be started", () -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (cls.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static double money(String shown) {
        // Strips grouping commas before parsing; for example, "37,816.00" gives 37816.0.
        return Double.parseDouble(shown.replace(",", ""));
    }

    /** The sum of the parts the result page shows, as it shows the total. */
    private static String sum(Activity result) {
        // Adds the hydroelectric, basics, install and soft decoration prices as numbers, then
        // formats the sum with grouping and two decimals.
        double sum = 0;
        for (int id : new int[]{R.id.txt_hydroelectric_price, R.id.txt_basics_price, R.id.txt_install_price, R.id.txt_soft_decoration_price}) {
            sum += money(text(result, id));
        }
        return new java.text.DecimalFormat("#,##0.00").format(sum);
    }

    /** The screen of this class that the activity started for a result (earlier starts are passed over). */
    private static Intent forResult(Activity from, Class<?> cls) throws Exception {
        // Works like opened(), but drains this activity's for-result starts and returns the intent
        // that matches the class.
        Intent[] found = new Intent[1];
        waitUntil(cls.getSimpleName() + " to be started for a result", () -> {
            ShadowActivity.IntentForResult next;
            while (found[0] == null && (next = shadowOf(from).getNextStartedActivityForResult()) != null) {
                if (cls.getName().equals(next.intent.getComponent().getClassName())) {
                    found[0] = next.intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The view under root that shows exactly this text. */
    private static View withText(View root, String text) {
        // Matches the whole text exactly; the search is depth-first, the first match in child
        // order wins, and the result is null when nothing matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
