/*
 * Tests the pages that the home's title opens: measuring banners and tiles, design tiles gated on
 * VIP, fee-layout orders and payment, the tab pagers and the paged list of design cases. Tests set
 * server state by writing straight into its store (VIP flags, survey versions, orders, cases). A
 * fresh home is then opened so the app reads that state, and lastHome keeps it for reopening the
 * pages. Most checks read lastStarted, the last intent a screen started: its target class and its
 * extras. House and file records are found through house() and file(), which throw an
 * AssertionError when nothing matches.
 */
package com.jalreza.homedraw;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.valririo.bean.JiaHouseTypeBean;
import cn.valririo.bean.MJHouseBean;
import cn.valririo.common.manager.AccountManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalreza.homedraw.activity.HouseTypeListActivity;
import com.jalreza.homedraw.activity.JiaAddHouseActivity;
import com.jalreza.homedraw.activity.JiaBuySuperVIPActivity;
import com.jalreza.homedraw.activity.JiaDrawingActivity;
import com.jalreza.homedraw.activity.JiaHomeActivity;
import com.jalreza.homedraw.activity.JiaHomePagesActivity;
import com.jalreza.homedraw.activity.JiaMaterialCalculateActivity;
import com.jalreza.homedraw.activity.JiaNeedReportByRoomActivity;
import com.jalreza.homedraw.activity.JiaNormalWebActivity;
import com.jalreza.homedraw.activity.JiaVideoPlayHelpActivity;
import com.jalreza.homedraw.activity.ManualCommunityListActivity;
import com.jalreza.homedraw.activity.bim.MJ6FeeLayoutActivity;
import com.jalreza.homedraw.activity.cloud_renderer.AddCloudRendererActivity;
import com.jalreza.homedraw.activity.intelligent_measure.MJ6HardwareSupportListActivity;
import com.jalreza.homedraw.activity.intelligent_measure.MJ6HouseListActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zhouwei.mzbanner.MZBannerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The measuring, design and tools pages that the home's title opens. */
public class PagesTest extends AppTestBase {

    @Test
    public void measurePageShowsTheBannersAndOpensItsScreens() throws Exception {
        JiaHomePagesActivity pages = pages(homeWithHouse());
        // MZBannerView holds its ViewPager as its first child, and the banner slides are that
        // pager's children.
        ViewPager banner = (ViewPager) ((MZBannerView) pages.findViewById(R.id.view_pager_banner)).getChildAt(0);
        waitUntil("the banners", () -> banner.getChildCount() > 0 && banner.getAdapter().getCount() == 2);
        banner.getChildAt(0).performClick();
        assertEquals(JiaNormalWebActivity.class.getName(), started(pages));
        // The banner's link is the server's own address plus a fixed path, sent as string_extra.
        assertEquals(server.url() + "/files/h5/banner_measure.html", lastStarted.getStringExtra("string_extra"));

        // Each row holds a button id, the class name it must start and its optionType extra, or
        // null when the intent carries none.
        Object[][] buttons = {
                {R.id.layout_add_house, JiaAddHouseActivity.class.getName(), null},
                {R.id.myhouse, MJ6HouseListActivity.class.getName(), "selectedToMeasure"},
                {R.id.measure_library, ManualCommunityListActivity.class.getName(), null},
                {R.id.at_will_measure, "com.jalreza.imagenote.JMMPhotoGridActivity", null},
                {R.id.txt_feedback, JiaVideoPlayHelpActivity.class.getName(), null},
                {R.id.data_synergy, MJ6HouseListActivity.class.getName(), "selectedToSynergy"},
                {R.id.hardware_support, MJ6HardwareSupportListActivity.class.getName(), null}};
        for (Object[] button : buttons) {
            click(pages, (Integer) button[0]);
            assertEquals(button[1], started(pages));
            // getStringExtra gives null for a missing extra, so a null row checks that no
            // optionType was sent. Example: myhouse and data_synergy start the same list and
            // differ only in this extra.
            assertEquals(button[2], lastStarted.getStringExtra("optionType"));
        }
    }

    @Test
    public void houseTypeFromTheLibraryOpensANewHouse() throws Exception {
        JiaHomePagesActivity pages = pages(homeWithHouse());
        click(pages, R.id.measure_library);
        assertEquals(ManualCommunityListActivity.class.getName(), started(pages));
        // The library is opened with type 3 in int_extra.
        assertEquals(3, lastStarted.getIntExtra("int_extra", 0));
        // the community's house types, as the library opens them (type 3)
        HouseTypeListActivity types = start(HouseTypeListActivity.class,
                new Intent().putExtra("int_extra", 3).putExtra("string_extra", "碧海花园"));
        RecyclerView rows = types.findViewById(R.id.recycler_view);
        // More than one child means the house types have loaded.
        waitUntil("the house types", () -> rows.getChildCount() > 1);
        rows.getChildAt(0).findViewById(R.id.btn_selected_house_type).performClick();
        assertEquals(JiaAddHouseActivity.class.getName(), started(pages));
        // The chosen house type carries the community name that came in string_extra.
        assertEquals("碧海花园", ((JiaHouseTypeBean) lastStarted.getSerializableExtra("bean_extra2")).village);
    }

    /**
     * The design page's card shows the newest house until another one is picked from the house
     * list, which then finishes.
     */
    @Test
    public void designPageHeaderFollowsTheSwitchedHouse() throws Exception {
        JiaHomeActivity home = homeWithHouse();
        newHouse(home, "翠湖小区", "8-1102");
        // The newer house is waited for first, so the later switch to the older one is a real
        // change.
        waitUntil("the newest house on the card", () -> card(home).contains("翠湖小区"));
        JiaHomePagesActivity pages = pages(home);
        click(pages, R.id.tab_legacy_bim);
        waitUntil("the current house", () -> card(pages).contains("翠湖小区"));

        click(pages, R.id.switchHouseType);
        assertEquals(MJ6HouseListActivity.class.getName(), started(pages));
        MJ6HouseListActivity list = start(MJ6HouseListActivity.class, lastStarted);
        waitUntil("both houses", () -> ownList(list).getAdapter() != null && ownList(list).getAdapter().getCount() == 2);
        ListView rows = ownList(list);
        // Rows are newest first, so row 1 is the first house created, and the card must then read
        // 阳光花园 3-201.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        waitUntil("the switched house", () -> card(pages).contains("阳光花园 3-201"));
        assertTrue(list.isFinishing());
    }

    /**
     * A design records the survey version it was built from; once the house's version is higher,
     * opening the layout asks to merge the changes.
     */
    @Test
    public void layoutDesignAsksToMergeAChangedSurvey() throws Exception {
        homeWithHouse();
        JiaHomePagesActivity pages = pages(vip());
        click(pages, R.id.view_layout);
        leaveEngine(pages);
        assertEquals("layout_2d", lastStarted.getStringExtra("view"));
        JsonObject design = file(house(), "HOUSE_DESIGN");
        // A new design starts at the house's first survey, version 1.
        assertEquals(1, design.get("surveyVersion").getAsInt());

        // The design object is read only once and checked again after the merge, so the test
        // expects the server to update that same object.
        house().addProperty("surveyVersion", 2);  // measured again
        click(pages, R.id.view_layout);
        clickVisible(dialogShowing("是否要将修改后的量尺数据合并"), R.id.tv_confirm, R.id.tv_confirm2);
        leaveEngine(pages);
        // The merge choice reaches the engine inside the option JSON string.
        assertTrue(lastStarted.getStringExtra("option").contains("\"mergeSurveyChanged\":true"));
        assertEquals(2, design.get("surveyVersion").getAsInt());
    }

    /**
     * The first hydroelectric open asks to lay out the circuits and marks the design with circuit
     * true; later opens skip the question and send isLayoutCircuit false.
     */
    @Test
    public void hydroelectricLaysTheCircuitsOutOnce() throws Exception {
        homeWithHouse();
        JiaHomePagesActivity pages = pages(vip());
        click(pages, R.id.view_hydroelectric);
        clickVisible(dialogShowing("一键智能水电布置"), R.id.tv_confirm, R.id.tv_confirm2);
        leaveEngine(pages);
        // The hydroelectric engine view is chosen by viewType 10.
        assertEquals(10, lastStarted.getIntExtra("viewType", 0));
        assertTrue(file(house(), "HOUSE_DESIGN").get("circuit").getAsBoolean());

        click(pages, R.id.view_hydroelectric);  // laid out already: no question
        leaveEngine(pages);
        assertTrue(lastStarted.getStringExtra("option").contains("\"isLayoutCircuit\":false"));
    }

    @Test
    public void budgetAndMaterialTilesOpenTheirScreens() throws Exception {
        homeWithHouse();
        JiaHomePagesActivity pages = pages(vip());
        click(pages, R.id.view_budget);  // no needs report yet: the needs by room come first
        assertEquals(JiaNeedReportByRoomActivity.class.getName(), started(pages));
        click(pages, R.id.view_material_calculate);
        assertEquals(JiaMaterialCalculateActivity.class.getName(), started(pages));
    }

    /**
     * Without VIP, both the layout and hydroelectric tiles start the purchase screen instead of
     * the engine.
     */
    @Test
    public void designTilesSendUsersWithoutVipToBuyIt() throws Exception {
        JiaHomePagesActivity pages = pages(homeWithHouse());
        click(pages, R.id.view_layout);
        assertEquals(JiaBuySuperVIPActivity.class.getName(), started(pages));
        click(pages, R.id.view_hydroelectric);
        assertEquals(JiaBuySuperVIPActivity.class.getName(), started(pages));
    }

    /**
     * The layout tile's menu item 1 previews the design in 3D, and item 2 opens the drawing screen
     * with mode 4, both carrying the HOUSE_DESIGN file id.
     */
    @Test
    public void layoutMenuPreviewsAndDrawsTheDesign() throws Exception {
        // isDesignLayout is written as a VIP right before the pages are opened.
        JiaHomePagesActivity pages = pagesWithDesign("isDesignLayout");
        String design = file(house(), "HOUSE_DESIGN").get("_id").getAsString();
        menu(pages, R.id.txt_item_1);
        leaveEngine(pages);
        assertEquals("layout_3d", lastStarted.getStringExtra("view"));
        assertEquals(design, lastStarted.getStringExtra("fileId"));
        menu(pages, R.id.txt_item_2);
        assertEquals(JiaDrawingActivity.class.getName(), started(pages));
        assertEquals(4, lastStarted.getIntExtra("int_extra", 0));
        assertEquals(design, lastStarted.getStringExtra("id_extra"));
    }

    /**
     * Paying the fee layout first records an unpaid order for the current house, then starts the
     * WeChat payment.
     */
    @Test
    public void feeLayoutCreatesAnUnpaidOrder() throws Exception {
        JiaHomePagesActivity pages = pagesWithDesign();
        pages.findViewById(R.id.fee_layout).performClick();
        // The price dialog must show ￥1.0元 before its pay button is pressed.
        dialogShowing("￥1.0元").findViewById(R.id.btn_pay).performClick();
        waitUntil("the order", () -> orders().size() == 1);
        waitUntil("the payment to start", () -> "正在调起微信支付...".equals(lastToast()));
        JsonObject order = orders().get(0);
        assertEquals(house().get("_id").getAsString(), order.get("houseId").getAsString());
        assertFalse(order.get("paid").getAsBoolean());
    }

    /**
     * After a failed-payment broadcast, the fee layout offers to continue paying instead of
     * starting again.
     */
    @Test
    public void failedPaymentReachesTheDesignPage() throws Exception {
        JiaHomePagesActivity pages = pagesWithDesign();
        // what WXPayEntryActivity sends when WeChat reports a failed payment
        LocalBroadcastManager.getInstance(pages).sendBroadcast(new Intent("action_wx_pay_fail"));
        waitUntil("the message", () -> "支付失败".equals(lastToast()));
        pages.findViewById(R.id.fee_layout).performClick();
        dialogShowing("支付失败，您可以选择继续支付。");
    }

    @Test
    public void paidFeeLayoutOpensItsLayoutPlan() throws Exception {
        // A paid order is written after the design exists, and the pages are reopened from
        // lastHome so the new order is read.
        pagesWithDesign();
        paid();
        JiaHomePagesActivity pages = pages(lastHome);
        pages.findViewById(R.id.fee_layout).performClick();
        leaveEngine(pages);
        // A paid fee layout opens the house's HOUSE_LAYOUT file, not its design.
        assertEquals(file(house(), "HOUSE_LAYOUT").get("_id").getAsString(), lastStarted.getStringExtra("fileId"));
    }

    @Test
    public void feeLayoutListShowsThePaidPlans() throws Exception {
        homeWithHouse();
        paid();
        // Only _id is set on the bean passed to the fee-layout list.
        MJHouseBean bean = new MJHouseBean();
        bean._id = house().get("_id").getAsString();
        MJ6FeeLayoutActivity list = start(MJ6FeeLayoutActivity.class, new Intent().putExtra("bean_extra", bean));
        // The plan's title is the village followed by a space and 布局方案.
        waitUntil("the plan", () -> texts(list.getWindow().getDecorView()).contains("阳光花园 布局方案"));
        ListView rows = ownList(list);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        leaveEngine(list);
        assertEquals(file(house(), "HOUSE_LAYOUT").get("_id").getAsString(), lastStarted.getStringExtra("fileId"));
    }

    @Test
    public void eachTabShowsItsPage() throws Exception {
        JiaHomePagesActivity pages = pages(homeWithHouse());
        ViewPager outer = pages.findViewById(R.id.pages_viewpager);
        click(pages, R.id.tab_bim_tool);
        // The outer pager shows the tools at index 2 and cloud rendering at index 3.
        assertEquals(2, outer.getCurrentItem());
        ViewPager tools = pages.findViewById(R.id.viewpager);
        // The tools page holds an inner pager with two tabs, and legacyBim selects the second one,
        // index 1.
        waitUntil("the tools' tabs", () -> tools.getAdapter() != null && tools.getAdapter().getCount() == 2);
        waitUntil("the tools", () -> texts(tools).contains("海报获客"));
        click(pages, R.id.legacyBim);
        assertEquals(1, tools.getCurrentItem());

        click(pages, R.id.tab_cloud_renderer);
        assertEquals(3, outer.getCurrentItem());
        click(pages, R.id.layout_create);
        assertEquals(AddCloudRendererActivity.class.getName(), started(pages));
    }

    @Test
    public void designCasesArePagedAndDeleted() throws Exception {
        homeWithHouse();
        // Each case is tied to the signed-in user through the id from their server record.
        String designer = server.store().user(phone).get("id").getAsString();
        // Twenty-five cases give one full page of 20 and a second page of 5, with ids from
        // designer_case1 to designer_case25.
        for (int i = 1; i <= 25; i++) {
            JsonObject owner = new JsonObject();
            owner.addProperty("id", "o" + i);
            owner.addProperty("name", "业主" + i);
            JsonObject c = new JsonObject();
            c.addProperty("id", designer + "_case" + i);
            c.addProperty("designerId", designer);
            c.addProperty("village", "小区" + i);
            c.addProperty("state", 2);
            c.add("owner", owner);
            server.store().table("cases").put(c.get("id").getAsString(), c);
        }
        // The cases tab is shown to a VIP with the isMarketingGuest right.
        JiaHomePagesActivity pages = pages(vip("isMarketingGuest"));
        click(pages, R.id.tab_ideas_bim);
        XRecyclerView list = pages.findViewById(R.id.recycler_view);
        waitUntil("the first page", () -> cases(list) == 20 && list.getLayoutManager().findViewByPosition(1) != null);
        // A long upward drag scrolls to the end, which loads the next page: 20 + 5 = 25.
        drag(list, -5000);
        waitUntil("the second page", () -> cases(list) == 25);

        list.scrollToPosition(0);
        waitUntil("the rows", () -> list.getLayoutManager().findViewByPosition(1) != null);
        // Position 0 is the header, so position 1 is the first case; the dialog naming 业主25 小区25
        // shows the list runs from the highest number down.
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.tv_ismore).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.txt_item_2).performClick();
        clickVisible(dialogShowing("确定删除业主25 小区25"), R.id.tv_confirm, R.id.tv_confirm2);
        // The case must be gone from the server's cases table, not just from the list.
        waitUntil("the case to go", () -> !server.store().table("cases").containsKey(designer + "_case25"));
        // the list is loaded anew from the first page
        waitUntil("the list without it", () -> cases(list) == 20 && !texts(list).contains("小区25"));
    }

    // ---- helpers ----

    private JiaHomeActivity lastHome;

    /**
     * The house is created and shown on the home's card before the home is kept in lastHome.
     */
    private JiaHomeActivity homeWithHouse() throws Exception {
        JiaHomeActivity home = home();
        newHouse(home, "阳光花园", "3-201");
        waitUntil("the house on the card", () -> card(home).contains("阳光花园"));
        return lastHome = home;
    }


    /** Gives the user VIP rights on the server; the home opened next reads them. */
    private JiaHomeActivity vip(String... rights) throws Exception {
        // The user record must already hold a vip object; isVip and each given right are set to
        // true in it.
        JsonObject vip = server.store().user(phone).getAsJsonObject("vip");
        vip.addProperty("isVip", true);
        for (String right : rights) {
            vip.addProperty(right, true);
        }
        // A new home is started because the rights are read when a home opens, and the test waits
        // until the account manager reports VIP.
        JiaHomeActivity home = start(JiaHomeActivity.class, new Intent());
        waitUntil("the house on the card", () -> card(home).contains("阳光花园"));
        waitUntil("the rights", () -> AccountManager.getInstance().getUser().getVip().isVip());
        return lastHome = home;
    }

    /** A VIP's pages, opened after the house got a design. */
    private JiaHomePagesActivity pagesWithDesign(String... rights) throws Exception {
        homeWithHouse();
        JiaHomePagesActivity pages = pages(vip(rights));
        // Opening the layout engine once is what gives the house its HOUSE_DESIGN file.
        click(pages, R.id.view_layout);
        leaveEngine(pages);
        // The pages are reopened from the VIP home, so they show the tiles of a house that now has
        // a design.
        return pages(lastHome);
    }

    /** Opens the layout tile's menu and picks an item. */
    private static void menu(Activity pages, int item) {
        // The more icon lives inside the layout tile and opens a popup, and the item is then taken
        // from the newest popup.
        pages.findViewById(R.id.view_layout).findViewById(R.id.img_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    /** The payment of the house's fee layout arrives (the test's own call to the server store). */
    private void paid() {
        JsonObject order = new JsonObject();
        // The order's key is fixed per phone, so a second call replaces the first order instead of
        // adding another.
        order.addProperty("id", phone + "_order");
        order.addProperty("type", "house_design");
        order.addProperty("houseId", house().get("_id").getAsString());
        order.addProperty("phone", phone);
        order.addProperty("paid", true);
        server.store().table("orders").put(phone + "_order", order);
    }

    private JsonObject house() {
        // Returns the first house owned by the signed-in phone; the tests that use it create only
        // one house.
        for (JsonObject house : server.store().list("houses")) {
            if (house.get("owner").getAsString().equals(phone)) {
                return house;
            }
        }
        throw new AssertionError("no house");
    }

    /**
     * Finds a house's file by its tag, such as HOUSE_DESIGN or HOUSE_LAYOUT, and throws an
     * AssertionError naming the house when none matches.
     */
    private static JsonObject file(JsonObject house, String tag) {
        for (JsonElement e : house.getAsJsonArray("files")) {
            if (tag.equals(e.getAsJsonObject().get("tag").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no " + tag + " in " + house);
    }

    /**
     * Only orders with the signed-in phone are kept, and the list is empty when there are none.
     */
    private List<JsonObject> orders() {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject order : server.store().list("orders")) {
            if (order.get("phone").getAsString().equals(phone)) {
                mine.add(order);
            }
        }
        return mine;
    }

    /** The cases in the list (without its header and footer). */
    private static int cases(RecyclerView list) {
        // The adapter counts a header and a footer besides the cases. Example: 22 items mean 20
        // cases, and no adapter yet counts as 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount() - 2;
    }
}
