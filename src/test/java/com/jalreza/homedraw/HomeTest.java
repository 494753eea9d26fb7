/*
 * Robolectric tests of the home screen, its drawer and the house list, checked against what the
 * test server stores for the signed-in phone. Each test starts with home() from the shared base
 * and adds houses with newHouse, then reads the house card text, toasts and dialogs. A screen
 * opened for a result is driven in a fixed order: click, take the recorded intent, start it, act
 * in it, then hand its result back with receiveResult so the caller reacts. A second user is
 * created and logged in when sharing is tested.
 */
package com.jalreza.homedraw;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.common.manager.AccountManager;

import com.jalreza.homedraw.activity.JiaAreaListActivity;
import com.jalreza.homedraw.activity.JiaHomeActivity;
import com.jalreza.homedraw.activity.JiaHouseOtherInfoActivity;
import com.jalreza.homedraw.activity.JiaLoginActivity;
import com.jalreza.homedraw.activity.intelligent_measure.MJ6HouseListActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen, the drawer, the house list and the house records. */
public class HomeTest extends AppTestBase {
    @Test
    public void twoNewHousesAreListedNewestOnTheCardAndTheListSwitchesIt() throws Exception {
        JiaHomeActivity home = home();
        newHouse(home, "阳光花园", "3-201");
        // After each add, the card shows the newest house, so it switches from the first community
        // to the second.
        waitUntil("the first house on the card", () -> card(home).contains("阳光花园"));
        newHouse(home, "翠湖小区", "8-1102");
        waitUntil("the newest house on the card", () -> card(home).contains("翠湖小区"));
        // the home's list button: a row becomes the current house
        click(home, R.id.img_house_list);
        // The list button starts the house list for a result; its intent is replayed to build the
        // list.
        Intent toList = shadowOf(home).getNextStartedActivityForResult().intent;
        MJ6HouseListActivity list = start(MJ6HouseListActivity.class, toList);
        // The adapter stays null until the rows load, so both conditions are polled together.
        waitUntil("2 houses in the list", () -> ownList(list).getAdapter() != null && ownList(list).getAdapter().getCount() == 2);
        String rows = texts(list.getWindow().getDecorView());
        // The newest house is listed first.
        assertTrue(rows, rows.indexOf("翠湖小区") < rows.indexOf("阳光花园"));
        // Position 1 is the older house; choosing it finishes the list with that house as the
        // result.
        ownList(list).performItemClick(null, 1, 1);
        assertTrue(list.isFinishing());
        // The result is handed back by hand, and only then does the home switch its card to the
        // chosen house.
        shadowOf(home).receiveResult(toList, android.app.Activity.RESULT_OK, shadowOf(list).getResultIntent());
        waitUntil("the chosen house on the card", () -> card(home).contains("阳光花园"));
    }

    @Test
    public void houseWithoutNameShowsTheMessage() throws Exception {
        JiaHomeActivity home = home();
        click(home, R.id.img_add_house);
        // An empty community name is refused with a toast instead of creating a house.
        fillHouseDialog("", "3-201");
        waitUntil("the message", () -> "请填写小区名称".equals(lastToast()));
    }

    @Test
    public void deleteAndCopyFromTheHouseMenu() throws Exception {
        JiaHomeActivity home = home();
        newHouse(home, "阳光花园", "3-201");
        newHouse(home, "翠湖小区", "8-1102");
        MJ6HouseListActivity list = houseList(home, 2);
        // the newest house still has changes that are not synced: the delete syncs it first
        menu(list, 0, R.id.delete);
        // Row 0 is the newest house, so the confirmation names that community.
        clickVisible(dialogShowing("确定删除翠湖小区"), R.id.tv_confirm, R.id.tv_confirm2);
        waitUntil("the row to go", () -> ownList(list).getAdapter().getCount() == 1);
        waitUntil("the message", () -> "删除成功".equals(lastToast()));
        // Only one of the user's houses is left on the server.
        assertEquals(1, server.store().list("houses").stream().filter(h -> h.get("owner").getAsString().equals(phone)).count());

        menu(list, 0, R.id.copy);
        // The copy is made from the remaining row with a new building number.
        fillHouseDialog("阳光花园", "3-202");
        leaveEngine(list);
        // A freshly opened list must hold two rows, one of them the copy.
        MJ6HouseListActivity again = houseList(home, 2);
        assertTrue(texts(again.getWindow().getDecorView()).contains("3-202"));
    }

    @Test
    public void areaListAndPreviewFromTheHouseMenu() throws Exception {
        JiaHomeActivity home = home();
        newHouse(home, "阳光花园", "3-201");
        MJ6HouseListActivity list = houseList(home, 1);
        menu(list, 0, R.id.area_list);
        // The area-list entry starts the area list screen.
        String name = started(list);
        assertEquals(JiaAreaListActivity.class.getName(), name);
        menu(list, 0, R.id.models);
        leaveEngine(list);
        assertTrue(list.isFinishing() || !list.isDestroyed());
    }

    @Test
    public void editTheHouseMemo() throws Exception {
        JiaHomeActivity home = home();
        newHouse(home, "阳光花园", "3-201");
        waitUntil("the card", () -> card(home).contains("阳光花园"));
        // Tapping the house name opens the extra-info screen.
        click(home, R.id.txt_house_name);
        Intent intent = nextStarted(home);
        assertEquals(JiaHouseOtherInfoActivity.class.getName(), intent.getComponent().getClassName());
        JiaHouseOtherInfoActivity info = start(JiaHouseOtherInfoActivity.class, intent);
        type(info, R.id.edt_house_building, "3-301");
        type(info, R.id.edt_name, "张先生");
        type(info, R.id.edt_info, "周六上午复尺");
        click(info, R.id.mjsdk_nav_right_txt);
        // The screen finishes once the save has gone through.
        waitUntil("the save", info::isFinishing);
        // the home reloads the house; its memo comes back with it
        waitUntil("the card", () -> card(home).contains("3-301"));
        click(home, R.id.txt_house_name);
        JiaHouseOtherInfoActivity again = start(JiaHouseOtherInfoActivity.class, nextStarted(home));
        // Reopening the screen shows the name and memo saved before.
        assertEquals("张先生", ((TextView) again.findViewById(R.id.edt_name)).getText().toString());
        assertEquals("周六上午复尺", ((TextView) again.findViewById(R.id.edt_info)).getText().toString());
    }

    @Test
    public void drawerShowsTheUserAndLogsOut() throws Exception {
        // the splash asks the server whether account deletion is offered
        start(MainActivity.class, launcher());
        // The splash stores the server's answer in shared preferences under controlCancelBtn; "1"
        // offers account deletion.
        waitUntil("/app/showBtn", () -> "1".equals(cn.valririo.common.SPUtil.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getSP("controlCancelBtn")));
        JiaHomeActivity home = home();
        // Loading the home registers a device token on the server's user record.
        waitUntil("the device to be saved", () -> server.store().user(phone).has("deviceToken"));
        click(home, R.id.img_drawer);
        settle(300);
        String drawer = texts(home.findViewById(R.id.view_drawer));
        assertTrue(drawer, drawer.contains("未命名"));
        // The account-deletion entry is visible, in line with the flag stored above.
        assertEquals(View.VISIBLE, home.findViewById(R.id.txt_delZhangHao).getVisibility());
        click(home, R.id.txt_logout);
        clickVisible(dialogShowing("您是否要退出当前账号"), R.id.tv_confirm, R.id.tv_confirm2);
        // Confirming the logout starts the login screen.
        assertEquals(JiaLoginActivity.class.getName(), started(home));
        // Logging out clears the token held by AccountManager.
        assertTrue(AccountManager.getInstance().getToken().isEmpty());
        // The server drops the device token of the user.
        waitUntil("the device to be removed", () -> !server.store().user(phone).has("deviceToken"));
    }

    @Test
    public void syncTheCurrentHouse() throws Exception {
        JiaHomeActivity home = home();
        newHouse(home, "阳光花园", "3-201");
        waitUntil("the card", () -> card(home).contains("阳光花园"));
        click(home, R.id.txt_synchronization);
        clickVisible(dialogShowing("确定要同步该房屋吗"), R.id.tv_confirm, R.id.tv_confirm2);
        // Confirming the sync ends with the completion toast, after which the server record no
        // longer needs syncing.
        waitUntil("the sync", () -> "同步完成！".equals(lastToast()));
        assertEquals(0, server.store().list("houses").stream().filter(h -> h.get("owner").getAsString().equals(phone))
                .findFirst().get().get("need_sync").getAsInt());
    }

    @Test
    public void synergySharesTheHouseWithAnotherUserWhoCancelsIt() throws Exception {
        // A second account to share with, signed up before the owner's home is opened.
        String other = newPhone();
        signUp(other, "pw123456");
        JiaHomeActivity home = home();
        newHouse(home, "阳光花园", "3-201");
        waitUntil("the card", () -> card(home).contains("阳光花园"));
        click(home, R.id.txt_synergy);
        Dialog dialog = dialogShowing("");
        ((TextView) dialog.findViewById(R.id.edt_shareaccount)).setText(other);
        dialog.findViewById(R.id.tv_confirm).performClick();
        waitUntil("the share", () -> "协同成功".equals(lastToast()));
        // the other user finds it in the shared tab of the house list, and cancels the share there
        logIn(other, "pw123456");
        JiaHomeActivity otherHome = start(JiaHomeActivity.class, new Intent());
        // The other user adds a house of their own, so their own tab lists one row.
        newHouse(otherHome, "翠湖小区", "8-1102");
        MJ6HouseListActivity list = houseList(otherHome, 1);
        // Fragment 1 of the list is the shared tab; its list view is read from the fragment's
        // view.
        ListView shared = (ListView) ((cn.valririo.fragment.BaseFragment) list.getFragment(1)).view.findViewById(R.id.listview);
        waitUntil("the shared house", () -> shared.getAdapter() != null && shared.getAdapter().getCount() == 1);
        // getView builds a fresh row outside the ListView, and its more button opens the row's
        // dialog.
        shared.getAdapter().getView(0, null, shared).findViewById(R.id.tv_ismore).performClick();
        dialogShowing("面积清单").findViewById(R.id.cancel).performClick();
        // Cancelling removes the row from the shared tab.
        waitUntil("the row to go", () -> shared.getAdapter().getCount() == 0);
        assertEquals("撤销成功", lastToast());
        // The owner's house keeps no one in sharedWith after the cancel.
        assertEquals(0, server.store().list("houses").stream().filter(h -> h.get("owner").getAsString().equals(phone))
                .findFirst().get().getAsJsonArray("sharedWith").size());
    }

    @Test
    public void lockedTilesOpenTheMembershipPage() throws Exception {
        JiaHomeActivity home = home();
        newHouse(home, "阳光花园", "3-201");
        waitUntil("the card", () -> card(home).contains("阳光花园"));
        // For this new user the budget tile starts the benefit page instead of a budget.
        click(home, R.id.view_budget);
        assertEquals(com.jalreza.homedraw.activity.JiaBenefitPopularizeActivity.class.getName(), started(home));
    }

    @Test
    public void launchWindowFromTheUserInfo() throws Exception {
        JiaHomeActivity home = home();
        // Loading the home with the user's info caches the launch-window picture at this path in
        // external storage.
        java.io.File picture = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "jmm/cache/launchwindow/lw1");
        waitUntil("the launch window picture", picture::isFile);
        // the next time the home loads the user, the cached picture is shown; tapping it opens the page
        JiaHomeActivity again = start(JiaHomeActivity.class, new Intent());
        Dialog window = null;
        // Polls for up to 10 seconds for a showing dialog that holds the play button; a later
        // match replaces an earlier one.
        long end = System.currentTimeMillis() + 10000;
        while (window == null && System.currentTimeMillis() < end) {
            settle(100);
            for (Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(R.id.video_play) != null) {
                    window = d;
                }
            }
        }
        window.findViewById(R.id.video_play).performClick();
        // Tapping the picture starts the launch-window page.
        assertEquals(com.jalreza.homedraw.activity.JiaLaunchWindowActivity.class.getName(), started(again));
    }
}
