/*
 * Drives the budget screens end to end under Robolectric. A VIP account with one house opens the
 * needs-by-room report from the home's budget tile, picks materials and needs, saves, and goes on
 * to the quote, its template and the construction works behind a material. Each screen is started
 * by hand from the intent its parent asked for. Child results are handed back with receiveResult,
 * because activities are launched one at a time. Checks read both the views and the server store,
 * keyed by the user's phone and the house id.
 */
package com.jalreza.homedraw;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.valririo.common.SPUtil;
import cn.valririo.common.manager.AccountManager;

import com.google.gson.JsonObject;
import com.jalreza.homedraw.activity.EditNeedActivity;
import com.jalreza.homedraw.activity.EditNeedInfoActivity;
import com.jalreza.homedraw.activity.JiaAddBaoJiaTemplateActivity;
import com.jalreza.homedraw.activity.JiaBaoJiaActivity;
import com.jalreza.homedraw.activity.JiaBaoJiaInfoActivity;
import com.jalreza.homedraw.activity.JiaCustomProcedureView;
import com.jalreza.homedraw.activity.JiaHomeActivity;
import com.jalreza.homedraw.activity.JiaNeedReportByRoomActivity;
import com.jalreza.homedraw.activity.JiaSelectNeedItemActivity;
import com.jalreza.homedraw.activity.JiaSetBaoJiaTemplateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Needs reports by room, quotes and the construction items and quote template behind them. */
public class BudgetTest extends AppTestBase {

    /**
     * Fills the first room's floor and the second room's other needs, then saves. Checks that the
     * uploaded roomArray holds both picks, that the house is flagged, and that reopening the
     * report from the quote draws them again.
     */
    @Test
    public void needsReportForTwoRooms() throws Exception {
        JiaHomeActivity home = vipHomeWithHouse();
        JiaNeedReportByRoomActivity report = needsReport(home);
        // Without any pick the save is refused, as emptyNeedsReport shows, so a floor is picked
        // before anything is saved.
        pickFloor(report, 0);
        // the second room's other needs, picked from the template's extra items
        label(rooms(report).getChildAt(1), R.id.layout_other_item, "+ 添加").performClick();
        assertEquals(JiaSelectNeedItemActivity.class.getName(), started(report));
        // The request intent is kept so that the selection's result can be handed back to the
        // report as the answer to that very request.
        Intent toSelect = lastStarted;
        JiaSelectNeedItemActivity select = start(JiaSelectNeedItemActivity.class, toSelect);
        pickItem(select, "强电布线");
        click(select, R.id.btn_submit);
        // Results do not pass on their own between separately started activities, so the
        // selection's result code and intent are delivered to the report here.
        shadowOf(report).receiveResult(toSelect, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        click(report, R.id.btn_save);
        assertEquals(JiaBaoJiaActivity.class.getName(), started(report));
        // The upload is polled for rather than read once, since the reply may land after the next
        // screen has started.
        waitUntil("the uploaded report", () -> server.store().table("needReports").get(houseId()) != null);
        assertTrue(house().get("hasDemandR").getAsBoolean());
        String rooms = server.store().table("needReports").get(houseId()).get("roomArray").toString();
        // roomArray is matched as JSON text, and that text is the assertion message, so a failure
        // shows what was stored.
        assertTrue(rooms, rooms.contains("\"materialName\":\"木地板\"") && rooms.contains("\"name\":\"强电布线\""));
        // the budget tile now goes on to the quote
        click(home, R.id.view_budget);
        assertEquals(JiaBaoJiaActivity.class.getName(), started(home));
        // With a report saved, the tile's intent carries boolean_extra as false; the default of
        // true in the lookup makes a missing extra fail the check.
        assertFalse(lastStarted.getBooleanExtra("boolean_extra", true));

        // reopened from the quote, the two rooms show what was picked
        JiaBaoJiaActivity quote = start(JiaBaoJiaActivity.class, lastStarted);
        click(quote, R.id.mjsdk_nav_right4);
        assertEquals(JiaNeedReportByRoomActivity.class.getName(), started(quote));
        JiaNeedReportByRoomActivity again = start(JiaNeedReportByRoomActivity.class, lastStarted);
        // The reopened report loads its rooms again, so the wait lasts until more than one room is
        // drawn.
        waitUntil("the rooms", () -> rooms(again).getChildCount() > 1);
        // The room's texts come back joined by newlines, so the first room must list its name, the
        // floor part, the picked material and its two works in this order.
        assertTrue(texts(rooms(again).getChildAt(0)).startsWith("客厅1\n地面\n木地板\n地面找平\n铺装木地板"));
        assertTrue(texts(rooms(again).getChildAt(1)).contains("其他需求\n强电布线"));
    }

    /**
     * Saves a report with one floor pick, fills the quantities of the two floor works and adds an
     * extra item through its dialog. It then checks the total in the quote, on the server and in
     * the saved quote that the budget tile opens afterwards.
     */
    @Test
    public void quoteFromTheNeedsReport() throws Exception {
        JiaHomeActivity home = vipHomeWithHouse();
        JiaNeedReportByRoomActivity report = needsReport(home);
        pickFloor(report, 0);
        click(report, R.id.btn_save);
        assertEquals(JiaBaoJiaActivity.class.getName(), started(report));
        JiaBaoJiaActivity quote = start(JiaBaoJiaActivity.class, lastStarted);
        waitUntil("the items", () -> texts(quote.findViewById(R.id.layout_item)).contains("铺装木地板"));
        ((TextView) row(quote, "地面找平").findViewById(R.id.edit_num)).setText("20.8");
        ((TextView) row(quote, "铺装木地板").findViewById(R.id.edit_num)).setText("20.8");
        // an extra item, picked in the dialog
        click(quote, R.id.btn_add_other);
        // The add dialog is found by its title; tapping its name field opens the item selection
        // instead of taking typed text.
        android.app.Dialog dialog = dialogShowing("添加增项");
        dialog.findViewById(R.id.edit_name).performClick();
        assertEquals(JiaSelectNeedItemActivity.class.getName(), started(quote));
        Intent toSelect = lastStarted;
        JiaSelectNeedItemActivity select = start(JiaSelectNeedItemActivity.class, toSelect);
        pickItem(select, "垃圾清运");
        click(select, R.id.btn_submit);
        shadowOf(quote).receiveResult(toSelect, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // confirmed without a quantity, the dialog stays with the picked item
        dialog.findViewById(R.id.confirm_button).performClick();
        // The short settle lets the refusal toast show before it is read.
        settle(500);
        // A missing quantity is refused with a message while the dialog stays open with the picked
        // item, so the quantity can still be typed into it.
        assertEquals("请输入增项的数量", lastToast());
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.edit_number)).setText("1");
        dialog.findViewById(R.id.confirm_button).performClick();
        // 25 × 20.8 + 30 × 20.8 + 500 × 1
        assertEquals("合计：1644.00 元", text(quote, R.id.txt_total));
        // The extra item's row shows its unit price with two decimals and a per-item unit.
        assertEquals("500.00元/项", ((TextView) row(quote, "垃圾清运").findViewById(R.id.txt_price)).getText().toString());

        click(quote, R.id.btn_save);
        assertEquals(JiaBaoJiaInfoActivity.class.getName(), started(quote));
        waitUntil("the uploaded quote", () -> server.store().table("quotations").get(houseId()) != null);
        // The server keeps the same total that the screen shows.
        assertEquals("1644.00", server.store().table("quotations").get(houseId()).get("total").getAsString());
        assertTrue(house().get("hasQuotationR").getAsBoolean());
        // the budget tile now opens the saved quote
        click(home, R.id.view_budget);
        // With hasQuotationR set, the tile now opens the saved quote rather than the needs report
        // or the quote editor.
        assertEquals(JiaBaoJiaInfoActivity.class.getName(), started(home));
        JiaBaoJiaInfoActivity info = start(JiaBaoJiaInfoActivity.class, lastStarted);
        String shown = texts(info.findViewById(R.id.layout_item));
        // Each saved line lists the room, the work, the unit price, "× quantity" and the line
        // total: 25.00 × 20.8 = 520.00 for the floor levelling.
        assertTrue(shown, shown.contains("客厅1\n地面找平\n25.00元/平方米\n× 20.8\n520.00") && shown.contains("增项\n垃圾清运"));
        assertEquals("合计：1644.00 元", text(info, R.id.txt_total));
    }

    /**
     * Raising a work's price from the material's works list shows at once in that list and in the
     * quote template, where it has two decimals.
     */
    @Test
    public void constructionItemPriceShowsInTheTemplate() throws Exception {
        JiaNeedReportByRoomActivity report = needsReport(vipHomeWithHouse());
        EditNeedActivity items = floorItems(report);
        itemRow(items, "铺装木地板").findViewById(R.id.txt_edit).performClick();
        assertEquals(EditNeedInfoActivity.class.getName(), started(items));
        Intent toEdit = lastStarted;
        EditNeedInfoActivity edit = start(EditNeedInfoActivity.class, toEdit);
        // The edit form opens with the work's current price, 30.
        assertEquals("30", text(edit, R.id.edit_price));
        type(edit, R.id.edit_price, "36.5");
        click(edit, R.id.btn_submit);
        // The result is handed back only after the success toast, so the list reloads once the
        // change has been saved.
        waitUntil("the change", () -> "修改成功。".equals(lastToast()));
        shadowOf(items).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The list shows the price as typed, 36.5, while the template below formats the same value
        // as 36.50.
        assertEquals("36.5/平方米", ((TextView) itemRow(items, "铺装木地板").findViewById(R.id.txt_price)).getText().toString());

        JiaSetBaoJiaTemplateActivity template = template(report);
        assertTrue(texts(template.findViewById(R.id.layout_item)).contains("铺装木地板\n36.50\n平方米"));
    }

    /**
     * Adds a work to the floor material and deletes another from its works list. It then checks
     * that the room's floor pick offers the changed set.
     */
    @Test
    public void constructionItemsAddedAndDeletedFollowTheMaterial() throws Exception {
        JiaNeedReportByRoomActivity report = needsReport(vipHomeWithHouse());
        EditNeedActivity items = floorItems(report);
        click(items, R.id.btn_add);
        assertEquals(JiaAddBaoJiaTemplateActivity.class.getName(), started(items));
        Intent toAdd = lastStarted;
        JiaAddBaoJiaTemplateActivity add = start(JiaAddBaoJiaTemplateActivity.class, toAdd);
        type(add, R.id.edit_name, "地暖保护层");
        type(add, R.id.edit_price, "18");
        type(add, R.id.edit_unit, "平方米");
        click(add, R.id.btn_submit);
        waitUntil("the new item", () -> "添加成功。".equals(lastToast()));
        shadowOf(items).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // A new row reads as its name, then price/unit on the next line.
        waitUntil("the reloaded items", () -> texts(items.findViewById(R.id.layout_item)).contains("地暖保护层\n18/平方米"));

        // Tapping a work's name, not its edit label, asks whether to delete it.
        itemRow(items, "地面找平").findViewById(R.id.txt_name).performClick();
        clickVisible(dialogShowing("您确定要删除 地面找平 施工项吗？"), R.id.tv_confirm, R.id.tv_confirm2);
        waitUntil("the deletion", () -> "删除成功。".equals(lastToast()));
        assertFalse(texts(items.findViewById(R.id.layout_item)).contains("地面找平"));

        // back in the room, the floor material offers the works it has now
        items.finish();
        // The works list is finished and its result is delivered under its own intent. The room
        // then reloads to show 铺装木地板 and the new 地暖保护层, without the deleted 地面找平.
        shadowOf(report).receiveResult(items.getIntent(), shadowOf(items).getResultCode(), shadowOf(items).getResultIntent());
        waitUntil("the room", () -> texts(rooms(report).getChildAt(0)).contains("木地板\n铺装木地板\n地暖保护层\n+ 编辑"));
    }

    /**
     * Changes a work's price and deletes another work in the quote template, checking both the
     * template and the user's items on the server.
     */
    @Test
    public void templatePricesItemsAndTheirRemoval() throws Exception {
        JiaNeedReportByRoomActivity report = needsReport(vipHomeWithHouse());
        pickFloor(report, 0);
        JiaSetBaoJiaTemplateActivity template = template(report);
        // Cell 1 of a template row is its price; tapping it opens a price dialog, found here by
        // the current price 80.0.
        templateCell(template, "拆除墙体", 1).performClick();
        android.app.Dialog dialog = dialogShowing("80.0");
        ((TextView) dialog.findViewById(R.id.edit_price)).setText("95");
        dialog.findViewById(R.id.tv_confirm).performClick();
        waitUntil("the price", () -> "95".contentEquals(((TextView) templateCell(template, "拆除墙体", 1)).getText()));
        // The stored items are JSON text, and the new price is kept as the bare number 95 followed
        // by more fields.
        assertTrue(serverItems().contains("\"name\":\"拆除墙体\",\"price\":95,"));

        // Cell 0, the name, asks whether to delete the work instead.
        templateCell(template, "铲除墙皮", 0).performClick();
        clickVisible(dialogShowing("您确定要删除 铲除墙皮 施工项吗？"), R.id.tv_confirm, R.id.tv_confirm2);
        waitUntil("the deletion", () -> !texts(template.findViewById(R.id.layout_item)).contains("铲除墙皮"));
        assertFalse(serverItems().contains("铲除墙皮"));
    }

    /**
     * Checks that the custom-procedure web page's JS bridge returns the account token and that its
     * closePage message reloads the cached materials.
     */
    @Test
    public void customProcedurePageRefreshesTheMaterials() throws Exception {
        JiaNeedReportByRoomActivity report = needsReport(vipHomeWithHouse());
        pickFloor(report, 0);
        JiaSetBaoJiaTemplateActivity template = template(report);
        click(template, R.id.img_custom_procedure);
        assertEquals(JiaCustomProcedureView.class.getName(), started(template));
        JiaCustomProcedureView page = start(JiaCustomProcedureView.class, lastStarted);
        // The cached catalogue is emptied first, so the wait below can only pass once closing the
        // page has fetched it again.
        SPUtil.getInstance(page).setSP("MaterialRoadWork", "[]");
        // The bridge object registered as mjProcedure is taken from the web view that is the first
        // child of jia_web.
        Object bridge = shadowOf((android.webkit.WebView) ((ViewGroup) page.findViewById(R.id.jia_web)).getChildAt(0)).getJavascriptInterface("mjProcedure");
        assertEquals(AccountManager.getInstance().getToken(), call(bridge, "Js_getToken"));
        call(bridge, "JsCallback_onJSMsg", "{\"cmd\":\"closePage\"}");
        waitUntil("the materials", () -> SPUtil.getInstance(page).getSP("MaterialRoadWork").contains("木地板"));
    }

    /**
     * Saving with nothing picked is refused with a message and leaves the screen open. Nothing is
     * uploaded, so the house never gets a hasDemandR flag.
     */
    @Test
    public void emptyNeedsReportIsNotSaved() throws Exception {
        JiaNeedReportByRoomActivity report = needsReport(vipHomeWithHouse());
        click(report, R.id.btn_save);
        waitUntil("the message", () -> "请至少选择一项需求".equals(lastToast()));
        assertFalse(report.isFinishing());
        assertFalse(house().has("hasDemandR"));
    }

    /**
     * Clearing a work's name refuses the edit and leaves the server's item under its old name.
     */
    @Test
    public void constructionItemWithoutNameIsRefused() throws Exception {
        EditNeedActivity items = floorItems(needsReport(vipHomeWithHouse()));
        itemRow(items, "地面找平").findViewById(R.id.txt_edit).performClick();
        EditNeedInfoActivity edit = start(EditNeedInfoActivity.class, nextStarted(items));
        type(edit, R.id.edit_name, "");
        click(edit, R.id.btn_submit);
        waitUntil("the message", () -> "请输入施工项名称".equals(lastToast()));
        assertFalse(edit.isFinishing());
        assertTrue(serverItems().contains("\"name\":\"地面找平\""));
    }

    // ---- helpers ----

    /** The floor material's works, opened from its edit label in the first room. */
    private static EditNeedActivity floorItems(JiaNeedReportByRoomActivity report) throws Exception {
        // A floor material is picked first, then the "+ 编辑" label of room 0 opens the works list.
        // 铺装木地板 showing marks the works as loaded.
        pickFloor(report, 0);
        label(rooms(report).getChildAt(0), R.id.layout_floor_item, "+ 编辑").performClick();
        assertEquals(EditNeedActivity.class.getName(), started(report));
        EditNeedActivity items = start(EditNeedActivity.class, lastStarted);
        waitUntil("the works", () -> texts(items.findViewById(R.id.layout_item)).contains("铺装木地板"));
        return items;
    }

    /**
     * Scans the works rows in order and returns the first whose txt_name equals the name exactly;
     * no match fails with an AssertionError naming it.
     */
    private static View itemRow(EditNeedActivity items, String name) {
        ViewGroup rows = items.findViewById(R.id.layout_item);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (name.contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.txt_name)).getText())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The quote template, from the quote that saving the needs report opens. */
    private static JiaSetBaoJiaTemplateActivity template(JiaNeedReportByRoomActivity report) throws Exception {
        // The report is saved first, so a need must already be picked; the template counts as
        // loaded once 门窗垭口 shows.
        click(report, R.id.btn_save);
        assertEquals(JiaBaoJiaActivity.class.getName(), started(report));
        JiaBaoJiaActivity quote = start(JiaBaoJiaActivity.class, lastStarted);
        click(quote, R.id.mjsdk_nav_right_txt);
        assertEquals(JiaSetBaoJiaTemplateActivity.class.getName(), started(quote));
        JiaSetBaoJiaTemplateActivity template = start(JiaSetBaoJiaTemplateActivity.class, lastStarted);
        waitUntil("the template", () -> texts(template.findViewById(R.id.layout_item)).contains("门窗垭口"));
        return template;
    }

    /** A cell of the template row whose first cell shows the text. */
    private static View templateCell(Activity template, String text, int cell) {
        // Each section under layout_item that is a ViewGroup holds rows. A row's first child is
        // compared with the text, or the row itself when it is not a ViewGroup. The cell-th child
        // of the first matching row is returned.
        ViewGroup sections = template.findViewById(R.id.layout_item);
        for (int i = 0; i < sections.getChildCount(); i++) {
            if (!(sections.getChildAt(i) instanceof ViewGroup)) {
                continue;
            }
            ViewGroup rows = (ViewGroup) sections.getChildAt(i);
            for (int j = 0; j < rows.getChildCount(); j++) {
                View row = rows.getChildAt(j);
                View first = row instanceof ViewGroup ? ((ViewGroup) row).getChildAt(0) : row;
                if (first instanceof TextView && text.contentEquals(((TextView) first).getText())) {
                    return ((ViewGroup) row).getChildAt(cell);
                }
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** What the page calls through its JS bridge. */
    private static Object call(Object bridge, String method, String... data) throws Exception {
        // Looks up a public method taking one String per given value, so a call with no data finds
        // the no-argument method. It invokes that method by reflection and returns its result.
        Class<?>[] types = new Class<?>[data.length];
        java.util.Arrays.fill(types, String.class);
        java.lang.reflect.Method m = bridge.getClass().getMethod(method, types);
        m.setAccessible(true);
        return m.invoke(bridge, (Object[]) data);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The quote's row of the named item. */
    private static View row(Activity quote, String name) {
        // Rows without a txt_name are skipped; a miss fails with every shown text, to help find
        // the item.
        ViewGroup items = quote.findViewById(R.id.layout_item);
        for (int i = 0; i < items.getChildCount(); i++) {
            View row = items.getChildAt(i);
            TextView rowName = row.findViewById(R.id.txt_name);
            if (rowName != null && name.contentEquals(rowName.getText())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name + " in " + texts(items));
    }

    /** The user's construction items on the server. */
    private String serverItems() {
        // The budgets table is keyed by the user's phone; its items come back as JSON text for
        // substring checks.
        return server.store().table("budgets").get(phone).get("items").toString();
    }

    /**
     * Returns the first stored house whose owner is the user's phone; these tests create one house
     * for the user.
     */
    private JsonObject house() {
        for (JsonObject house : server.store().list("houses")) {
            if (house.get("owner").getAsString().equals(phone)) {
                return house;
            }
        }
        throw new AssertionError("no house");
    }

    private String houseId() {
        // This _id is the key of the needReports and quotations tables.
        return house().get("_id").getAsString();
    }

    /** The label of the given text in one of the room's label rows. */
    private static View label(View room, int row, String text) {
        // Every child of the label row is read as a TextView and matched exactly.
        ViewGroup labels = room.findViewById(row);
        for (int i = 0; i < labels.getChildCount(); i++) {
            if (text.contentEquals(((TextView) labels.getChildAt(i)).getText())) {
                return labels.getChildAt(i);
            }
        }
        throw new AssertionError("no label " + text + " in " + texts(labels));
    }

    /** Taps the row of the named item in the selection list once it has loaded. */
    private static void pickItem(Activity select, String name) throws Exception {
        // The adapter builds a fresh child view for each item. A row whose text starts with the
        // name gets its layout_item clicked, and only the first match is tapped.
        ExpandableListView list = select.findViewById(R.id.list_view);
        waitUntil("the items", () -> list.getExpandableListAdapter().getGroupCount() > 0);
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, list);
                if (texts(row).startsWith(name)) {
                    row.findViewById(R.id.layout_item).performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no item " + name);
    }

    /**
     * The house is made before VIP is granted on the server. The app is then started again from
     * the launcher, so the splash caches the materials and opens a new home. That home is returned
     * once it shows the house and the account manager reports VIP.
     */
    private JiaHomeActivity vipHomeWithHouse() throws Exception {
        JiaHomeActivity home = home();
        newHouse(home, "阳光花园", "3-201");
        waitUntil("the house on the card", () -> card(home).contains("阳光花园"));
        server.store().user(phone).getAsJsonObject("vip").addProperty("isVip", true);
        // the start from the launcher caches the catalogue of materials and their works, then opens the home
        MainActivity splash = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
        assertEquals(JiaHomeActivity.class.getName(), started(splash));
        waitUntil("the materials", () -> SPUtil.getInstance(splash).getSP("MaterialRoadWork").contains("木地板"));
        JiaHomeActivity vip = start(JiaHomeActivity.class, lastStarted);
        waitUntil("the house on the card", () -> card(vip).contains("阳光花园"));
        waitUntil("the rights", () -> AccountManager.getInstance().getUser().getVip().isVip());
        return vip;
    }

    /** The home's budget tile, for a house without a needs report: the needs by room, with their rooms. */
    private static JiaNeedReportByRoomActivity needsReport(JiaHomeActivity home) throws Exception {
        // The tile opens the report because the house has none yet; more than one room must be
        // drawn before it is returned.
        click(home, R.id.view_budget);
        assertEquals(JiaNeedReportByRoomActivity.class.getName(), started(home));
        JiaNeedReportByRoomActivity report = start(JiaNeedReportByRoomActivity.class, lastStarted);
        waitUntil("the rooms", () -> rooms(report).getChildCount() > 1);
        return report;
    }

    private static ViewGroup rooms(Activity report) {
        return report.findViewById(R.id.layout_room);
    }

    /** Picks the first floor material the room's picker offers. */
    private static void pickFloor(Activity report, int room) throws Exception {
        // The room index picks a child of layout_room. The material dialog is found by its prompt,
        // and its tv_select takes the first material offered.
        rooms(report).getChildAt(room).findViewById(R.id.txt_floor).performClick();
        clickVisible(dialogShowing("请选择地面材料"), R.id.tv_select);
    }
}
