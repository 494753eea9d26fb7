/*
 * Robolectric tests for the cloud render flows: applying with a house and a scheme, the render
 * cards on the home pages, and the render list with deleting, paging, re-rendering and paying.
 * Most tests build a home with one house, seed renders straight into the server's renders table
 * with render(), then drive the screens. renders() and orders() narrow the server's records to the
 * test user's phone. cell() finds shown rows by their texts, and the sample render 示例小区 marks a
 * loaded list.
 */
package com.jalreza.homedraw;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.jalreza.homedraw.activity.JiaHomeActivity;
import com.jalreza.homedraw.activity.JiaHomePagesActivity;
import com.jalreza.homedraw.activity.JiaNormalWebActivity;
import com.jalreza.homedraw.activity.JiaSchemeListSelectActivity;
import com.jalreza.homedraw.activity.cloud_renderer.AddCloudRendererActivity;
import com.jalreza.homedraw.activity.cloud_renderer.CloudRendererInfoActivity;
import com.jalreza.homedraw.activity.cloud_renderer.CloudRendererListActivity;
import com.jalreza.homedraw.activity.intelligent_measure.MJ6HouseListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cloud renders: applying for one, the home card, the list (delete, render anew, a finished one) and paying. */
public class RenderTest extends AppTestBase {

    @Test
    public void applyingWithAHouseAndASchemeMakesARenderToPay() throws Exception {
        JiaHomePagesActivity pages = renderTab(homeWithHouse());
        click(pages, R.id.layout_create);
        assertEquals(AddCloudRendererActivity.class.getName(), started(pages));
        AddCloudRendererActivity add = start(AddCloudRendererActivity.class, lastStarted);

        // Both pickers are started for a result. Each is built from the recorded intent, and its
        // result code and intent are handed back to the apply screen.
        click(add, R.id.layout_select_house);
        Intent toHouses = shadowOf(add).getNextStartedActivityForResult().intent;
        MJ6HouseListActivity houses = start(MJ6HouseListActivity.class, toHouses);
        // The house list must hold exactly the one house that homeWithHouse created before its row
        // is clicked.
        waitUntil("the house", () -> ownList(houses).getAdapter() != null && ownList(houses).getAdapter().getCount() == 1);
        ownList(houses).performItemClick(ownList(houses).getAdapter().getView(0, null, ownList(houses)), 0, 0);
        shadowOf(add).receiveResult(toHouses, shadowOf(houses).getResultCode(), shadowOf(houses).getResultIntent());
        assertTrue(texts(add.findViewById(R.id.layout_house)).contains("阳光花园 3-201\n2室2厅1卫"));

        click(add, R.id.layout_select_scheme);
        Intent toSchemes = shadowOf(add).getNextStartedActivityForResult().intent;
        JiaSchemeListSelectActivity schemes = start(JiaSchemeListSelectActivity.class, toSchemes);
        RecyclerView rows = schemes.findViewById(R.id.recycler_view);
        waitUntil("the schemes", () -> cell(rows, "现代简约") != null);
        // the VR link of a scheme opens its page
        cell(rows, "北欧原木").findViewById(R.id.txt_open_scheme_vr).performClick();
        assertEquals(JiaNormalWebActivity.class.getName(), started(schemes));
        // The VR page's URL travels in the string_extra extra of the web screen's intent.
        assertEquals(server.url() + "/files/h5/vr_scheme_nordic.html", lastStarted.getStringExtra("string_extra"));
        cell(rows, "现代简约").findViewById(R.id.layout_select_scheme).performClick();
        shadowOf(add).receiveResult(toSchemes, shadowOf(schemes).getResultCode(), shadowOf(schemes).getResultIntent());
        assertTrue(texts(add.findViewById(R.id.layout_scheme)).contains("现代简约\n现代/灰白"));

        // Submitting must show the ￥9.9 price dialog and leave one render of this user. It must
        // have state 1, the state that the other tests give renders waiting to be paid, with
        // scheme_modern and the house's village.
        click(add, R.id.btn_submit);
        dialogShowing("￥9.9元");
        assertEquals(1, renders().size());
        JsonObject render = renders().get(0);
        assertEquals(1, render.get("state").getAsInt());
        assertEquals("scheme_modern", render.get("schemeId").getAsString());
        assertEquals("阳光花园", render.get("village").getAsString());
    }

    @Test
    public void homeCardShowsTheUsersRendersAndTheSample() throws Exception {
        JiaHomeActivity home = homeWithHouse();
        // The user's own render and another phone's render are seeded, but only the own render and
        // the sample may show, so 现代简约 must be absent. A card joins village and scheme with two
        // spaces, and size and area with two spaces and ㎡.
        render(phone, "h1", "scheme_chinese", 1);
        render(newPhone(), "h2", "scheme_modern", 1);   // another user's
        JiaHomePagesActivity pages = renderTab(home);
        ViewPager cards = pages.findViewById(R.id.view_pager);
        waitUntil("the cards", () -> texts(cards).contains("示例小区  北欧原木"));
        assertTrue(texts(cards).contains("阳光花园  新中式\n2室2厅1卫  56.00㎡"));
        assertTrue(texts(cards).contains("去支付"));
        assertFalse(texts(cards).contains("现代简约"));
    }

    @Test
    public void editModeDeletesTheSelectedRenders() throws Exception {
        JiaHomeActivity home = homeWithHouse();
        String kept = render(phone, "h1", "scheme_chinese", 1);
        String gone = render(phone, "h2", "scheme_modern", 1);
        CloudRendererListActivity list = list(home);
        RecyclerView grid = list.findViewById(R.id.recycler_view);
        // The nav's right text enters edit mode, and tapping a cell selects it. The sample must
        // ignore its tap, so delete removes only the chosen render, both on the server and in the
        // grid.
        click(list, R.id.mjsdk_nav_right_txt);
        settle(200);
        cell(grid, "现代简约").findViewById(R.id.layout_item).performClick();
        settle(200);
        cell(grid, "示例小区").findViewById(R.id.layout_item).performClick();   // the sample is not selectable
        click(list, R.id.layout_delete);
        waitUntil("the list without it", () -> cell(grid, "现代简约") == null);
        assertEquals("删除成功", lastToast());
        assertTrue(server.store().table("renders").containsKey(kept));
        assertFalse(server.store().table("renders").containsKey(gone));
        assertTrue(texts(grid).contains("示例小区  北欧原木"));
    }

    @Test
    public void listLoadsTheNextPageAtItsEnd() throws Exception {
        JiaHomeActivity home = homeWithHouse();
        // 21 renders fill a first page of 20 and leave one for a second page.
        for (int i = 1; i <= 21; i++) {
            render(phone, "h" + i, "scheme_chinese", 1);
        }
        JiaHomePagesActivity pages = renderTab(home);
        click(pages, R.id.layout_to_list);
        assertEquals(CloudRendererListActivity.class.getName(), started(pages));
        CloudRendererListActivity list = start(CloudRendererListActivity.class, lastStarted);
        RecyclerView grid = list.findViewById(R.id.recycler_view);
        // the add cell and the 20 renders of the first page, in the list's header and footer
        waitUntil("the first page", () -> grid.getAdapter().getItemCount() == 23);
        // Each drag scrolls 3000 px toward the end, at most 10 times, and stops once the count
        // changes. The next page adds the last render and the sample, so 23 + 2 = 25.
        for (int i = 0; i < 10 && grid.getAdapter().getItemCount() == 23; i++) {
            drag(grid, -3000);
        }
        // the last render and the sample
        waitUntil("the second page", () -> grid.getAdapter().getItemCount() == 25);
        waitUntil("the sample at the end", () -> cell(grid, "示例小区") != null);
    }

    @Test
    public void finishedRenderOpensItsPage() throws Exception {
        CloudRendererListActivity list = list(homeWithHouse());
        RecyclerView grid = list.findViewById(R.id.recycler_view);
        // The sample is finished, so its image opens the info screen. That screen loads the
        // sample's page in the WebView held as the container's first child, and its nav's right
        // text opens the share dialog.
        cell(grid, "示例小区").findViewById(R.id.img_renderer).performClick();
        assertEquals(CloudRendererInfoActivity.class.getName(), started(list));
        CloudRendererInfoActivity info = start(CloudRendererInfoActivity.class, lastStarted);
        WebView web = (WebView) ((ViewGroup) info.findViewById(R.id.web_view)).getChildAt(0);
        assertEquals(server.url() + "/files/h5/render_sample_nordic.html", shadowOf(web).getLastLoadedUrl());
        click(info, R.id.mjsdk_nav_right_txt);
        dialogShowing("朋友圈");
    }

    @Test
    public void failedRenderIsRenderedAnewAndWaitsForPayment() throws Exception {
        JiaHomeActivity home = homeWithHouse();
        // The render is given the server's _id of the user's real house, taken from the houses
        // table.
        String house = server.store().list("houses").stream().filter(h -> h.get("owner").getAsString().equals(phone))
                .findFirst().get().get("_id").getAsString();
        // Rendering a state-4 render anew must reuse the same record and set it back to state 1.
        // No second render may be added.
        String id = render(phone, house, "scheme_chinese", 4);
        CloudRendererListActivity list = list(home);
        cell(list.findViewById(R.id.recycler_view), "新中式").findViewById(R.id.txt_again_renderer).performClick();
        dialogShowing("￥9.9元");
        assertEquals(1, server.store().table("renders").get(id).get("state").getAsInt());
        assertEquals(1, renders().size());
    }

    @Test
    public void payingOrdersTheTappedRenderAndLeavesItToPay() throws Exception {
        JiaHomeActivity home = homeWithHouse();
        String first = render(phone, "h1", "scheme_chinese", 1);
        String second = render(phone, "h2", "scheme_modern", 1);
        CloudRendererListActivity list = list(home);
        RecyclerView grid = list.findViewById(R.id.recycler_view);
        // Each payment orders the tapped render, so the order's goodId is that render's id. Its
        // price of 990 is the ￥9.9 counted in hundredths.
        pay(grid, "新中式");
        waitUntil("WeChat to be called", () -> "正在调起微信支付...".equals(lastToast()));
        assertEquals(1, orders().size());
        // another render of the list is ordered with its own id, not the first one's
        pay(grid, "现代简约");
        waitUntil("the second order", () -> orders().size() == 2);
        assertEquals(first, orders().get(0).get("goodId").getAsString());
        assertEquals(second, orders().get(1).get("goodId").getAsString());
        assertEquals(990, orders().get(1).get("price").getAsInt());
        assertEquals("NOTPAY", orders().get(1).get("payState").getAsString());
        // without WeChat nothing was paid: no notice of a submitted render, both still to pay
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains("云渲染申请已提交"));
        }
        assertEquals(1, server.store().table("renders").get(first).get("state").getAsInt());
        assertEquals(1, server.store().table("renders").get(second).get("state").getAsInt());
    }

    // ---- helpers ----

    /** The home of a new user with one house (the home's title needs one). */
    private JiaHomeActivity homeWithHouse() throws Exception {
        // The card must show the new house before the home is returned, so later clicks see a
        // loaded title.
        JiaHomeActivity home = home();
        newHouse(home, "阳光花园", "3-201");
        waitUntil("the house on the card", () -> card(home).contains("阳光花园"));
        return home;
    }

    /** The pages that the home's title opens, on the cloud render tab. */
    private static JiaHomePagesActivity renderTab(JiaHomeActivity home) throws Exception {
        // The home title opens the pages screen. settle lets it lay out before the render tab is
        // clicked.
        click(home, R.id.txt_title);
        assertEquals(JiaHomePagesActivity.class.getName(), started(home));
        JiaHomePagesActivity pages = start(JiaHomePagesActivity.class, lastStarted);
        settle(300);
        click(pages, R.id.tab_cloud_renderer);
        return pages;
    }

    /** The render list that the card's "查看全部" opens, loaded. */
    private static CloudRendererListActivity list(JiaHomeActivity home) throws Exception {
        JiaHomePagesActivity pages = renderTab(home);
        click(pages, R.id.layout_to_list);
        assertEquals(CloudRendererListActivity.class.getName(), started(pages));
        CloudRendererListActivity list = start(CloudRendererListActivity.class, lastStarted);
        // The list counts as loaded once the sample's cell is shown.
        waitUntil("the renders", () -> cell(list.findViewById(R.id.recycler_view), "示例小区") != null);
        return list;
    }

    /** Taps the render's "去支付" and the dialog's pay button. */
    private static void pay(RecyclerView grid, String scheme) throws Exception {
        cell(grid, scheme).findViewById(R.id.txt_pay).performClick();
        // The price dialog must show ￥9.9 before its pay button is clicked.
        dialogShowing("￥9.9元").findViewById(R.id.btn_pay).performClick();
    }

    /** A render of the user kept by the server (the test's own call to its store); returns its id. */
    private static String render(String owner, String houseId, String scheme, int state) {
        JsonObject render = new JsonObject();
        // The id joins owner, house and scheme with underscores, as in phone_h1_scheme_chinese.
        // Two renders with the same owner, house and scheme therefore share an id, and the later
        // put replaces the earlier one. village, size and area are the same for every seeded
        // render.
        String id = owner + "_" + houseId + "_" + scheme;
        render.addProperty("id", id);
        render.addProperty("owner", owner);
        render.addProperty("userId", owner);
        render.addProperty("houseId", houseId);
        render.addProperty("eHouseId", "");
        render.addProperty("schemeId", scheme);
        render.addProperty("village", "阳光花园");
        render.addProperty("size", "2室2厅1卫");
        render.addProperty("area", "56.00");
        render.addProperty("state", state);
        server.store().table("renders").put(id, render);
        return id;
    }

    private List<JsonObject> renders() {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject render : server.store().list("renders")) {
            // Only renders whose owner equals the test's phone are kept. Every render must have an
            // owner field, or getAsString fails.
            if (render.get("owner").getAsString().equals(phone)) {
                mine.add(render);
            }
        }
        return mine;
    }

    private List<JsonObject> orders() {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject order : server.store().list("orders")) {
            // An order without a phone field compares against null and is skipped instead of
            // failing.
            if (phone.equals(order.has("phone") ? order.get("phone").getAsString() : null)) {
                mine.add(order);
            }
        }
        return mine;
    }

    /** The shown cell of the list whose texts contain the text, or null. */
    private static View cell(RecyclerView list, String text) {
        // Only attached child views are searched. A row scrolled out of view is not found and
        // gives null, which the waits treat as not there yet.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (texts(child).contains(text)) {
                return child;
            }
        }
        return null;
    }
}
