/*
 * Drives the material calculator, the hydroelectric list, the distribution box settings and the
 * room layout entry through their real screens under Robolectric, then checks both what the
 * screens show and what the test server's store holds for the user's house. Each test begins with
 * pages(), which creates a new user with one house and grants VIP rights in the store before
 * restarting the home screen so the app reloads them. Screens are opened in a fixed chain: a click
 * launches an intent, started() reports its class and leaves it in lastStarted, and start() builds
 * that screen from it. Each step therefore relies on the previous click having launched exactly
 * the expected screen, and house() reads the stored house back for the final assertions.
 */
package com.jalreza.homedraw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import cn.jalreza.lib.SurveyActivity;
import cn.valririo.bean.JiaMaterialCalculate;
import cn.valririo.bean.MJHouseBean;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.widget.DatePickerView;

import com.google.gson.JsonObject;
import com.jalreza.homedraw.activity.JiaDistributionBoxSettingActivity;
import com.jalreza.homedraw.activity.JiaHomeActivity;
import com.jalreza.homedraw.activity.JiaHomePagesActivity;
import com.jalreza.homedraw.activity.JiaHydroelectricDetailedListActivity;
import com.jalreza.homedraw.activity.JiaIntelligentLayoutActivity;
import com.jalreza.homedraw.activity.JiaMaterialCalculateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Material calculation, the hydro/electric list, the distribution box and the intelligent layout. */
public class CalcTest extends AppTestBase {

    @Test
    public void materialsAreCalculatedFromTheRoomsAndTheChosenSpecification() throws Exception {
        JiaHomePagesActivity pages = pages();
        click(pages, R.id.view_material_calculate);
        assertEquals(JiaMaterialCalculateActivity.class.getName(), started(pages));
        // indicator_two shows fragment 1, where materials are added; the empty-list hint must be
        // visible before the first add so the group count below starts from zero.
        JiaMaterialCalculateActivity calc = start(JiaMaterialCalculateActivity.class, lastStarted);
        click(calc, R.id.indicator_two);
        View page = calc.getFragment(1).getView();
        waitUntil("the empty list", () -> page.findViewById(R.id.img_add_material_hint).isShown());

        // Each call goes to the engine and back before returning, so the two materials are added
        // strictly one after the other.
        calculate(calc, "地砖", 1);   // 800×800mm
        calculate(calc, "墙砖", 0);   // 300×600mm
        ExpandableListView list = page.findViewById(R.id.expandable_list_view);
        waitUntil("both materials", () -> list.isShown() && list.getExpandableListAdapter().getGroupCount() == 2);
        // The expected counts follow from rounding up: 15.12 × 1.05 = 15.876 m², and 15.876 / 0.64
        // = 24.8, giving 25 tiles; for the kitchen, 2 × (3.0 + 2.4) × 2.8 = 30.24, minus 3.9 is
        // 26.34, × 1.05 = 27.657, and / 0.18 ≈ 153.7, giving 154.
        String shown = shown(list);
        // 主卧 4.2 × 3.6 m: 15.12 m² with 5% loss over 0.64 m² a tile
        assertTrue(shown, shown.contains("主卧\n15.12㎡\n数量：25片\n规格：800×800mm"));
        // 厨房 3.0 × 2.4 × 2.8 m: walls 30.24 m² less 3.9 m² of door and window, 5% loss, 0.18 m² a tile
        assertTrue(shown, shown.contains("墙砖\n厨房\n26.34㎡\n数量：154片\n规格：300×600mm\n卫生间"));
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Group 1 is the wall tiles, the second material added.
        assertEquals(2, adapter.getChildrenCount(1));   // wall tiles go into the kitchen and the bathroom only

        // closing the add dialog without a choice keeps the records; a long press deletes the wall tiles
        page.findViewById(R.id.add_material).performClick();
        dialogShowing("木地板").dismiss();
        adapter.getGroupView(1, true, null, list).findViewById(R.id.layout_group_item).performLongClick();
        // Both confirm ids are passed so clickVisible can tap whichever of them the dialog shows.
        clickVisible(dialogShowing("您确定要删除墙砖的计算记录吗"), R.id.tv_confirm, R.id.tv_confirm2);
        waitUntil("the deletion", () -> "删除成功。".equals(lastToast()) && adapter.getGroupCount() == 1);
        // After the deletion the store keeps a single calculation under HOUSE_DESIGN, the floor
        // tile's record.
        JsonObject kept = house().getAsJsonObject("calculations").getAsJsonArray("HOUSE_DESIGN").get(0).getAsJsonObject();
        assertEquals(1, house().getAsJsonObject("calculations").getAsJsonArray("HOUSE_DESIGN").size());
        assertEquals("floor_tile", kept.get("_id").getAsString());

        // the first tab shows the amounts by room
        click(calc, R.id.indicator_one);
        ExpandableListView byRoom = calc.getFragment(0).getView().findViewById(R.id.expandable_list_view);
        // The room tab formats the count with two decimals (25.00), while the material tab shows a
        // whole number (25).
        waitUntil("the rooms", () -> byRoom.isShown() && shown(byRoom).contains("主卧\n地砖\n数量：25.00片\n规格：800×800mm"));
    }

    @Test
    public void hydroelectricListCountsTheLaidOutCircuits() throws Exception {
        // The isHydropower right is granted on top of VIP; without it this tile is not expected to
        // reach the layout prompt.
        JiaHomePagesActivity pages = pages("isHydropower");
        click(pages, R.id.view_hydroelectric);
        // Accepting the one-tap layout prompt creates the circuits that the list counts; the next
        // test shows the list's failure when this step is skipped.
        clickVisible(dialogShowing("一键智能水电布置"), R.id.tv_confirm, R.id.tv_confirm2);
        leaveEngine(pages);
        JiaHydroelectricDetailedListActivity list = hydroList(pages);
        waitUntil("the list", () -> texts(list.getWindow().getDecorView()).contains("配电箱"));
        // The cold water total is 8.2 m for the kitchen plus 7.0 m for the bathroom.
        String shown = texts(list.getWindow().getDecorView());
        // kitchen 3.0 + 2.4 + 2.8 m and bathroom 2.4 + 1.8 + 2.8 m of cold water pipe
        assertTrue(shown, shown.contains("PPR水管\n冷水管\nPPR20\n15.2米"));
        // lights, sockets, air conditioners and the kitchen: four circuits, four breakers
        assertTrue(shown, shown.contains("配电箱\n4回路\n1个"));
        assertTrue(shown, shown.contains("电线\n电线\nBV1.5\n"));
    }

    @Test
    public void hydroelectricListWaitsForTheCircuits() throws Exception {
        // The list is opened without accepting the layout prompt, so no circuits exist yet and the
        // screen reports failure.
        hydroList(pages("isHydropower"));
        waitUntil("the message", () -> "读取水电清单失败，还没有水电布置".equals(lastToast()));
    }

    @Test
    public void distributionBoxKeepsTheAddedCircuits() throws Exception {
        JiaHomePagesActivity pages = pages();
        SurveyActivity engine = circuitView(pages);
        JiaDistributionBoxSettingActivity box = boxSettings(pages, engine);
        // The automatic layout leaves four circuits before anything is added.
        assertEquals(4, loops(box).getAdapter().getCount());

        click(box, R.id.layout_add_loop);
        Dialog socket = dialogShowing("");
        // Each pick taps a field, then selects an item index in the picker it opens; the trailing
        // comments give what each index selects in these tests.
        pick(socket, R.id.txt_select_position, 4);   // 卫生间插座
        pick(socket, R.id.txt_select_breaker, 1);    // C20
        pick(socket, R.id.txt_select_spool, 1);      // PVC20
        pick(socket, R.id.txt_select_cable, 1);      // BV2.5
        socket.findViewById(R.id.tv_confirm).performClick();
        click(box, R.id.layout_add_loop);
        Dialog add = dialogShowing("");
        pick(add, R.id.txt_select_position, 5);   // 热水器
        pick(add, R.id.txt_select_breaker, 3);    // C32
        pick(add, R.id.txt_select_spool, 2);      // PVC25
        pick(add, R.id.txt_select_cable, 3);      // BV6
        add.findViewById(R.id.tv_confirm).performClick();
        // The four laid-out circuits plus the two added make 6.
        assertEquals(6, loops(box).getAdapter().getCount());
        click(box, R.id.mjsdk_nav_right_txt);
        waitUntil("the settings to be saved", box::isFinishing);
        // Index 5 is the sixth route, the heater, which is only readable after the save has closed
        // the screen.
        JsonObject heater = house().getAsJsonArray("circuitRoutes").get(5).getAsJsonObject();
        assertEquals("热水器", heater.get("name").getAsString());
        assertEquals("C32", heater.get("voltage_spec").getAsString());
        assertEquals("卫生间", heater.getAsJsonArray("tags").get(0).getAsString());

        // Reopening from the same engine reads the saved routes back; the rows are labelled L plus
        // position + 1, so positions 4 and 5 show L5 and L6.
        JiaDistributionBoxSettingActivity again = boxSettings(pages, engine);
        ListView loops = loops(again);
        assertEquals(6, loops.getAdapter().getCount());
        assertTrue(texts(loops.getAdapter().getView(4, null, loops)).contains("L5\n卫生间插座\nC20\nPVC20\nBV2.5"));
        assertTrue(texts(loops.getAdapter().getView(5, null, loops)).contains("L6\n热水器\nC32\nPVC25\nBV6"));
    }

    @Test
    public void distributionBoxRefusesACircuitWithoutItsPlace() throws Exception {
        JiaHomePagesActivity pages = pages();
        JiaDistributionBoxSettingActivity box = boxSettings(pages, circuitView(pages));
        click(box, R.id.layout_add_loop);
        // Confirming with nothing picked still adds a row, one with no place, which makes 5 rows.
        dialogShowing("").findViewById(R.id.tv_confirm).performClick();
        for (int i = 0; i < 2; i++) {   // after the empty row, a heater is added once, then refused as taken
            click(box, R.id.layout_add_loop);
            Dialog add = dialogShowing("");
            pick(add, R.id.txt_select_position, 5);   // 热水器
            add.findViewById(R.id.tv_confirm).performClick();
        }
        // 4 laid out, plus the empty row, plus the first heater makes 6; the second heater is
        // rejected as a duplicate and adds nothing.
        assertEquals(6, loops(box).getAdapter().getCount());
        waitUntil("the refusal", () -> "已有相同配电线路！".equals(lastToast()));
        click(box, R.id.mjsdk_nav_right_txt);
        // The row without a place blocks the save, so the screen stays open and the store never
        // receives circuitRoutes.
        waitUntil("the message", () -> "保存配置失败，请选择线路位置".equals(lastToast()));
        assertFalse(box.isFinishing());
        assertFalse(house().has("circuitRoutes"));
    }

    @Test
    public void intelligentLayoutOpensTheDesignOfARoom() throws Exception {
        pages();
        MJHouseBean bean = new MJHouseBean();
        // Only the house id is set on the bean; the screen loads the rooms itself.
        bean._id = house().get("_id").getAsString();
        JiaIntelligentLayoutActivity layout = start(JiaIntelligentLayoutActivity.class, new Intent().putExtra("bean_extra", bean));
        ViewGroup rooms = layout.findViewById(R.id.linear_layout);
        waitUntil("the rooms", () -> texts(rooms).contains("主卧\n面积：15.12㎡\n去布局"));
        // There is one row per stored room.
        assertEquals(house().getAsJsonArray("rooms").size(), rooms.getChildCount());

        // Every row whose text starts with that room name is tapped.
        for (int i = 0; i < rooms.getChildCount(); i++) {
            if (texts(rooms.getChildAt(i)).startsWith("主卧")) {
                rooms.getChildAt(i).performClick();
            }
        }
        leaveEngine(layout);
        // The engine intent must ask for the 2D layout view and carry that room's JSON in its
        // option extra.
        assertEquals("layout_2d", lastStarted.getStringExtra("view"));
        assertTrue(lastStarted.getStringExtra("option").contains("\"name\":\"主卧\""));
    }

    // ---- helpers ----

    /** A VIP's pages (with the given rights), for a new user with one house. */
    private JiaHomePagesActivity pages(String... rights) throws Exception {
        JiaHomeActivity home = home();
        newHouse(home, "阳光花园", "3-201");
        // Rights written to the store only reach the app after the restart below, which is why the
        // method waits for the VIP flag before returning.
        JsonObject vip = server.store().user(phone).getAsJsonObject("vip");
        vip.addProperty("isVip", true);
        for (String right : rights) {
            vip.addProperty(right, true);
        }
        JiaHomeActivity again = start(JiaHomeActivity.class, new Intent());
        waitUntil("the house on the card", () -> card(again).contains("阳光花园"));
        waitUntil("the rights", () -> AccountManager.getInstance().getUser().getVip().isVip());
        return pages(again);
    }

    /** Adds a material on the second tab: picks it, then its specification in the engine's calculator, and leaves it. */
    private static void calculate(JiaMaterialCalculateActivity calc, String material, int specification) throws Exception {
        calc.getFragment(1).getView().findViewById(R.id.add_material).performClick();
        // The material dialog is found by its text, and the grid item whose name matches is
        // clicked.
        GridView grid = dialogShowing(material).findViewById(R.id.grid_view);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (material.equals(((JiaMaterialCalculate) grid.getAdapter().getItem(i)).name)) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            }
        }
        assertEquals(SurveyActivity.class.getName(), started(calc));
        // The engine is built from the intent it was launched with, which makes its specification
        // picker show.
        SurveyActivity engine = Robolectric.buildActivity(SurveyActivity.class, lastStarted).setup().get();
        Dialog picker = dialogShowing("请选择主材规格");
        ((DatePickerView) picker.findViewById(R.id.pv_content)).setSelected(specification);
        picker.findViewById(R.id.tv_select).performClick();
        // Finishing the engine returns to the calculator; the settle gives the result time to
        // reach its list.
        engine.finish();
        settle(300);
    }

    /** What the expandable list shows, every group with its rows. */
    private static String shown(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder sb = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Each group row is followed by its children, every view joined by newlines;
            // isLastChild is true only for the final child.
            sb.append(texts(adapter.getGroupView(g, true, null, list))).append('\n');
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                sb.append(texts(adapter.getChildView(g, c, c == adapter.getChildrenCount(g) - 1, null, list))).append('\n');
            }
        }
        return sb.toString();
    }

    /** The list that the hydro tile's menu opens. */
    private static JiaHydroelectricDetailedListActivity hydroList(Activity pages) throws Exception {
        // The tile's more icon opens a popup, and the popup's first item launches the list.
        pages.findViewById(R.id.view_hydroelectric).findViewById(R.id.img_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.txt_item_1).performClick();
        assertEquals(JiaHydroelectricDetailedListActivity.class.getName(), started(pages));
        return start(JiaHydroelectricDetailedListActivity.class, lastStarted);
    }

    /** The hydro tile's circuit view (laid out first), as the engine shows it. */
    private static SurveyActivity circuitView(JiaHomePagesActivity pages) throws Exception {
        click(pages, R.id.view_hydroelectric);
        clickVisible(dialogShowing("一键智能水电布置"), R.id.tv_confirm, R.id.tv_confirm2);
        // Launched screens are popped one at a time until the engine's, skipping any screens
        // started first.
        do {
            started(pages);
        } while (!lastStarted.getComponent().getClassName().equals(SurveyActivity.class.getName()));
        return Robolectric.buildActivity(SurveyActivity.class, lastStarted).setup().get();
    }

    /** The distribution box settings that the circuit view's button opens. */
    private static JiaDistributionBoxSettingActivity boxSettings(Activity pages, SurveyActivity engine) throws Exception {
        button(engine.getWindow().getDecorView(), "配电箱设置").performClick();
        assertEquals(JiaDistributionBoxSettingActivity.class.getName(), started(pages));
        return start(JiaDistributionBoxSettingActivity.class, lastStarted);
    }

    private static Button button(View view, String text) {
        // Depth-first search over the view tree that returns the first Button with exactly that
        // text, or null if none matches.
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ListView loops(Activity box) {
        return (ListView) box.findViewById(R.id.lv_loop);
    }

    /** Taps a field of the dialog and picks the item of the picker it opens. */
    private static void pick(Dialog dialog, int field, int item) {
        dialog.findViewById(field).performClick();
        // The picker the tap opens is taken as the latest dialog shown.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePickerView) picker.findViewById(R.id.pv_content)).setSelected(item);
        picker.findViewById(R.id.tv_select).performClick();
    }

    private JsonObject house() {
        // Returns the first stored house owned by the current user's phone, and fails the test if
        // there is none.
        for (JsonObject house : server.store().list("houses")) {
            if (house.get("owner").getAsString().equals(phone)) {
                return house;
            }
        }
        throw new AssertionError("no house");
    }
}
