/*
 * Exercises the house-type library and the community marketing screens against the test server. It
 * covers picking library house types into new houses, adding communities and their house types,
 * switching and downloading a community's QR code, and restoring the tabs after a rotation.
 * Activities are started one at a time from the intents their parents asked for. returnResult
 * passes each child's result back once it finishes, innermost child first. Some setup sends MJSdk
 * requests directly, built as the app's screens build them, and server state is read from the
 * store filtered by the user's phone.
 */
package com.jalreza.homedraw;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalreza.homedraw.activity.BurstMarkingHouseListActivity;
import com.jalreza.homedraw.activity.CommunityListActivity;
import com.jalreza.homedraw.activity.HouseTypeListActivity;
import com.jalreza.homedraw.activity.JiaAddHouseActivity;
import com.jalreza.homedraw.activity.JiaHomeActivity;
import com.jalreza.homedraw.activity.JiaSelectCityActivity;
import com.jalreza.homedraw.activity.JiaSelectEffectCityActivity;
import com.jalreza.homedraw.activity.ManualCommunityListActivity;
import com.jalreza.homedraw.activity.MarkingTwoCodeListActivity;
import com.jalreza.homedraw.activity.get_net_customer.CommunityBurstAddHouseActivity;
import com.jalreza.homedraw.activity.get_net_customer.CommunityExplodeMarketingActivity;
import com.jalreza.homedraw.activity.intelligent_measure.MJ6HouseListActivity;

import cn.jalreza.lib.MJSdk;
import cn.valririo.common.SPUtil;
import cn.valririo.common.Utils;
import cn.valririo.fragment.BaseFragment;
import cn.valririo.request.JiaAddMarkHouseTypeRequest;
import cn.valririo.request.JiaAddMyCommunityRequest;
import cn.valririo.toolkit.IntentUtil;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The house-type library and community marketing. */
public class CommunityTest extends AppTestBase {

    /**
     * A house type picked from a library community, reached through the house list's library
     * button, is saved as a new house of the user's and listed afterwards.
     */
    @Test
    public void aHouseTypeOfTheLibraryBecomesANewHouse() throws Exception {
        JiaHomeActivity home = marketer();
        // the house list as the design page's "切换户型" opens it, with the library button
        IntentUtil.getInstance().toMainMyHouseListActivityOfMJ6(home, null, "切换户型", MJ6HouseListActivity.SELECTED_TO_EVENT_RESULT);
        MJ6HouseListActivity list = start(MJ6HouseListActivity.class, nextStarted(home));
        ((BaseFragment) list.getFragment(0)).view.findViewById(R.id.creat_from_huxingku).performClick();
        // The library button sits in the view of the house list's first fragment.
        assertEquals(CommunityListActivity.class.getName(), started(list));
        Intent toCommunities = lastStarted;
        CommunityListActivity communities = start(CommunityListActivity.class, toCommunities);
        RecyclerView rows = (RecyclerView) communities.findViewById(R.id.recycler_view);
        // Before filtering, 碧桂园 is listed with 户 in its row; typing 碧海 then drops it from the
        // rows.
        rowShowing(rows, "碧桂园", "户");
        type(communities, R.id.edit_content, "碧海");
        assertTrue(!shown(rows).contains("碧桂园"));
        clickRow(rows, "碧海花园", 0);
        assertEquals(HouseTypeListActivity.class.getName(), started(communities));
        Intent toTypes = lastStarted;
        HouseTypeListActivity types = start(HouseTypeListActivity.class, toTypes);
        clickRow((RecyclerView) types.findViewById(R.id.recycler_view), "4室2厅", R.id.btn_selected_house_type);
        // Results go back innermost first: the type list to the communities, then the communities
        // to the house list, which finishes once the house is made.
        returnResult(communities, types, toTypes);
        returnResult(list, communities, toCommunities);
        waitUntil("the new house", list::isFinishing);
        JsonObject house = server.store().list("houses").stream().filter(h -> h.get("owner").getAsString().equals(phone)).findFirst().get();
        assertEquals("碧海花园", house.get("village").getAsString());
        // The picked 4室2厅 type gives the stored house 4 bedrooms.
        assertEquals(4, house.get("beddingRooms").getAsInt());
        click(home, R.id.img_house_list);
        // The home opens its house list for a result, so the intent comes from the next
        // started-for-result record.
        MJ6HouseListActivity houses = start(MJ6HouseListActivity.class, shadowOf(home).getNextStartedActivityForResult().intent);
        waitUntil("the new house in the list", () -> texts(houses.getWindow().getDecorView()).contains("碧海花园"));
    }

    /**
     * From the library opened by the measuring page, a community of another city is searched, and
     * one of its house types is copied into a new house with its own building number.
     */
    @Test
    public void copyAHouseFromTheLibraryOfACity() throws Exception {
        launch();
        JiaHomeActivity home = home();
        // the measuring page's "户型库"
        Intent intent = new Intent(home, ManualCommunityListActivity.class);
        intent.putExtra("int_extra", 3);
        intent.putExtra("string_extra", "户型库");
        ManualCommunityListActivity communities = start(ManualCommunityListActivity.class, intent);
        RecyclerView rows = (RecyclerView) communities.findViewById(R.id.recycler_view);
        // the first page (the account's city) comes before the city is changed
        waitForReplies();
        click(communities, R.id.txt_city);
        assertEquals(JiaSelectEffectCityActivity.class.getName(), started(communities));
        Intent toCities = lastStarted;
        JiaSelectEffectCityActivity cities = start(JiaSelectEffectCityActivity.class, toCities);
        choose(cities, "深圳市");
        // The chosen city goes back to the list, which then reloads the communities of 深圳市.
        returnResult(communities, cities, toCities);
        waitUntil("the communities of 深圳市", () -> shown(rows).contains("翠竹苑") && !shown(rows).contains("碧桂园"));
        // the server searches the name within the city: 碧桂园 is in 广州
        type(communities, R.id.edit_content, "碧");
        waitUntil("the search", () -> !shown(rows).contains("翠竹苑"));
        // After the search settles, 碧桂园 is still absent, because it lies outside the chosen city.
        assertTrue(!shown(rows).contains("碧桂园"));
        clickRow(rows, "碧海花园", 0);
        assertEquals(HouseTypeListActivity.class.getName(), started(communities));
        HouseTypeListActivity types = start(HouseTypeListActivity.class, lastStarted);
        // the measuring page hears the pick and opens the new-house screen with it
        final Intent[] picked = new Intent[1];
        // The receiver is registered before the type is picked, because a local broadcast only
        // reaches receivers registered when it is sent.
        LocalBroadcastManager.getInstance(home).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                picked[0] = i;
            }
        }, new IntentFilter("action_get_house_type"));
        clickRow((RecyclerView) types.findViewById(R.id.recycler_view), "4室2厅", R.id.btn_selected_house_type);
        waitUntil("the picked house type", () -> picked[0] != null);
        // The picked house type moves from the broadcast's bean_extra to the new-house screen's
        // bean_extra2. That screen then opens as a copy, with the community filled in.
        JiaAddHouseActivity add = start(JiaAddHouseActivity.class,
                new Intent(home, JiaAddHouseActivity.class).putExtra("bean_extra2", picked[0].getSerializableExtra("bean_extra")));
        assertEquals("复制量房", ((TextView) add.findViewById(R.id.mjsdk_head_title)).getText().toString());
        assertEquals("碧海花园", ((TextView) add.findViewById(R.id.edit_village)).getText().toString());
        type(add, R.id.edit_building_no, "5栋-801");
        click(add, R.id.txt_room_size);
        // The room-size dialog is confirmed unchanged, which sets 2室1厅1卫.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the rooms", () -> "2室1厅1卫".equals(((TextView) add.findViewById(R.id.txt_room_size)).getText().toString()));
        click(add, R.id.btn_submit);
        leaveEngine(add);
        // The stored house has the copied community and the typed building number.
        JsonObject house = server.store().list("houses").stream().filter(h -> h.get("owner").getAsString().equals(phone)).findFirst().get();
        assertEquals("碧海花园", house.get("village").getAsString());
        assertEquals("5栋-801", house.get("buildingNo").getAsString());
    }

    /**
     * Adds a community by its typed name once a province and city are chosen. Checks the one-time
     * guide and the place stored on the server.
     */
    @Test
    public void addACommunityByItsNameAndCity() throws Exception {
        launch();
        marketer();
        CommunityExplodeMarketingActivity marketing = marketing();
        // the guide shows until it is tapped, and not again
        assertEquals(View.VISIBLE, marketing.findViewById(R.id.guid_layer).getVisibility());
        click(marketing, R.id.guid_button);
        assertEquals(View.GONE, marketing.findViewById(R.id.guid_layer).getVisibility());
        click(marketing, R.id.mjsdk_nav_right4);
        // no nearby places here: the name is typed
        Dialog dialog = dialogShowing("选择省市");
        ((TextView) dialog.findViewById(R.id.edt_community)).setText("海岸城");
        // Confirming before a province and city are picked is refused with a message.
        dialog.findViewById(R.id.tv_confirm).performClick();
        waitUntil("the message", () -> "还没选择省市".equals(lastToast()));
        dialog.findViewById(R.id.txt_select_provincecity).performClick();
        assertEquals(JiaSelectCityActivity.class.getName(), started(marketing));
        Intent toCities = lastStarted;
        JiaSelectCityActivity cities = start(JiaSelectCityActivity.class, toCities);
        // The province and the city are chosen in two steps on the same screen.
        choose(cities, "广东省");
        choose(cities, "深圳市");
        returnResult(marketing, cities, toCities);
        // The dialog now shows the chosen city.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("深圳市"));
        dialog.findViewById(R.id.tv_confirm).performClick();
        // indicator_two switches to the tab listing the user's communities.
        click(marketing, R.id.indicator_two);
        // A community with no house types shows 尚未添加户型.
        rowShowing(myCommunities(marketing), "海岸城", "尚未添加户型");
        JsonObject added = villages().get(0);
        assertEquals("广东省", added.get("provinceName").getAsString());
        assertEquals("深圳市", added.get("cityName").getAsString());
        // A new marketing screen opens without the guide, so the earlier tap was kept.
        assertEquals(View.GONE, marketing().findViewById(R.id.guid_layer).getVisibility());
    }

    /**
     * Two library types are put into one community in a single pick and listed as 2套户型, without
     * repeating the other community's row. One of them is then removed through batch management.
     */
    @Test
    public void addTwoHouseTypesOfTheLibraryAndDeleteOne() throws Exception {
        marketer();
        community("海岸城");
        community("万象天地");
        CommunityExplodeMarketingActivity marketing = marketing();
        click(marketing, R.id.indicator_two);
        clickRow(myCommunities(marketing), "海岸城", 0);
        assertEquals(CommunityBurstAddHouseActivity.class.getName(), started(marketing));
        Intent toAdd = lastStarted;
        CommunityBurstAddHouseActivity add = start(CommunityBurstAddHouseActivity.class, toAdd);
        click(add, R.id.add_house_search);
        assertEquals(ManualCommunityListActivity.class.getName(), started(add));
        Intent toSearch = lastStarted;
        ManualCommunityListActivity search = start(ManualCommunityListActivity.class, toSearch);
        type(search, R.id.edit_content, "碧海");
        clickRow((RecyclerView) search.findViewById(R.id.recycler_view), "碧海花园", 0);
        assertEquals(HouseTypeListActivity.class.getName(), started(search));
        Intent toTypes = lastStarted;
        HouseTypeListActivity types = start(HouseTypeListActivity.class, toTypes);
        RecyclerView typeRows = (RecyclerView) types.findViewById(R.id.recycler_view);
        // Both types are selected before nav_right_txt confirms them together.
        clickRow(typeRows, "3室2厅", R.id.btn_selected_house_type);
        clickRow(typeRows, "2室2厅", R.id.btn_selected_house_type);
        click(types, R.id.mjsdk_nav_right_txt);
        returnResult(search, types, toTypes);
        returnResult(add, search, toSearch);
        // Results go back in four steps, the deepest screen first.
        returnResult(marketing, add, toAdd);
        rowShowing(myCommunities(marketing), "海岸城", "2套户型");
        String shown = shown(myCommunities(marketing));
        // indexOf equal to lastIndexOf means 万象天地 appears exactly once after the refresh.
        assertEquals(shown, shown.indexOf("万象天地"), shown.lastIndexOf("万象天地"));

        // the community's house types by door model; one is deleted in batch
        clickRow(myCommunities(marketing), "海岸城", 0);
        assertEquals(BurstMarkingHouseListActivity.class.getName(), started(marketing));
        BurstMarkingHouseListActivity houses = start(BurstMarkingHouseListActivity.class, lastStarted);
        ViewGroup groups = (ViewGroup) houses.findViewById(R.id.house_container);
        // The houses are grouped by door model, shown one per line, the three-bedroom group first.
        waitUntil("two door models", () -> texts(groups).equals("3室2厅2卫\n2室2厅1卫"));
        click(houses, R.id.batch_manager);
        // In batch mode, img_qrcode_0_selected selects the first group.
        groups.findViewById(R.id.img_qrcode_0_selected).performClick();
        click(houses, R.id.del_house);
        clickVisible(dialogShowing("确认删除1个户型"), R.id.tv_confirm, R.id.tv_confirm2);
        waitUntil("one door model", () -> texts(groups).equals("2室2厅1卫"));
        assertEquals(1, villages().get(0).getAsJsonArray("houses").size());
    }

    /**
     * A house measured from a community's add screen joins the two library types already there,
     * making three.
     */
    @Test
    public void aHouseMeasuredForACommunityIsAddedToIt() throws Exception {
        marketer();
        houseTypes(community("海岸城"), "ht_bhhy_a", "ht_bhhy_b");
        CommunityExplodeMarketingActivity marketing = marketing();
        click(marketing, R.id.indicator_two);
        clickRow(myCommunities(marketing), "海岸城", 0);
        assertEquals(BurstMarkingHouseListActivity.class.getName(), started(marketing));
        BurstMarkingHouseListActivity houses = start(BurstMarkingHouseListActivity.class, lastStarted);
        click(houses, R.id.add_house);
        assertEquals(CommunityBurstAddHouseActivity.class.getName(), started(houses));
        Intent toAdd = lastStarted;
        CommunityBurstAddHouseActivity add = start(CommunityBurstAddHouseActivity.class, toAdd);
        click(add, R.id.to_measure_house);
        // The house dialog is filled with the community and a building number before the measuring
        // engine is left.
        fillHouseDialog("海岸城", "9栋-101");
        leaveEngine(add);
        returnResult(houses, add, toAdd);
        rowShowing(myCommunities(marketing), "海岸城", "3套户型");
        assertEquals(3, villages().get(0).getAsJsonArray("houses").size());
    }

    /**
     * The user's own house, selected in the house list, is added to a community and stored with
     * its village and door model.
     */
    @Test
    public void addOwnHousesToACommunity() throws Exception {
        JiaHomeActivity home = marketer();
        newHouse(home, "阳光花园", "3-201");
        community("海岸城");
        CommunityExplodeMarketingActivity marketing = marketing();
        click(marketing, R.id.indicator_two);
        clickRow(myCommunities(marketing), "海岸城", 0);
        // Only the started intent is needed here, not a check of the screen's name.
        started(marketing);
        Intent toAdd = lastStarted;
        CommunityBurstAddHouseActivity add = start(CommunityBurstAddHouseActivity.class, toAdd);
        click(add, R.id.add_house_locale);
        assertEquals(MJ6HouseListActivity.class.getName(), started(add));
        Intent toHouses = lastStarted;
        MJ6HouseListActivity houses = start(MJ6HouseListActivity.class, toHouses);
        ListView own = ownList(houses);
        // The list holds exactly one row, the house made above, once its adapter is set.
        waitUntil("my house", () -> own.getAdapter() != null && own.getAdapter().getCount() == 1);
        // The row's tv_ismore selects it, and more_selected_btn confirms the selection.
        own.getAdapter().getView(0, null, own).findViewById(R.id.tv_ismore).performClick();
        click(houses, R.id.more_selected_btn);
        returnResult(add, houses, toHouses);
        returnResult(marketing, add, toAdd);
        rowShowing(myCommunities(marketing), "海岸城", "1套户型");
        JsonObject entry = villages().get(0).getAsJsonArray("houses").get(0).getAsJsonObject();
        assertEquals("阳光花园", entry.get("village").getAsString());
        assertEquals("2室2厅1卫", entry.get("doorModel").getAsString());
    }

    /**
     * The code tab shows the newest community. Another community's code is chosen and downloaded
     * to a file named by the phone. Deleting that community makes the tab fall back to the one
     * that remains.
     */
    @Test
    public void theCommunityQrCodeIsChangedSavedAndGoesWithTheCommunity() throws Exception {
        marketer();
        houseTypes(community("海岸城"), "ht_bhhy_a");
        community("万象天地");
        CommunityExplodeMarketingActivity marketing = marketing();
        TextView name = (TextView) ((BaseFragment) marketing.getFragment(0)).view.findViewById(R.id.txt_name);
        // the newest community first
        waitUntil("the code of 万象天地", () -> "万象天地".equals(name.getText().toString()));
        ((BaseFragment) marketing.getFragment(0)).view.findViewById(R.id.changeCode).performClick();
        // changeCode in the code tab opens the list of communities' codes.
        assertEquals(MarkingTwoCodeListActivity.class.getName(), started(marketing));
        Intent toCodes = lastStarted;
        MarkingTwoCodeListActivity codes = start(MarkingTwoCodeListActivity.class, toCodes);
        // img_qrcode_1 in the 海岸城 row picks that community's code.
        clickRow((RecyclerView) codes.findViewById(R.id.recycler_view), "海岸城", R.id.img_qrcode_1);
        returnResult(marketing, codes, toCodes);
        assertEquals("海岸城", name.getText().toString());

        ((BaseFragment) marketing.getFragment(0)).view.findViewById(R.id.btn_download).performClick();
        dialogShowing("下载成功");
        // The download is a file under Utils.getMySystemPath() named with the user's phone.
        assertTrue(new File(Utils.getMySystemPath(), "my_two_code_" + phone + ".jpg").isFile());

        // deleting the community on show falls back to the other one
        click(marketing, R.id.indicator_two);
        RecyclerView mine = myCommunities(marketing);
        // A long click on the row asks whether to delete the community.
        rowShowing(mine, "海岸城", "1套户型").performLongClick();
        clickVisible(dialogShowing("确定删除< 海岸城 >这个小区"), R.id.tv_confirm, R.id.tv_confirm2);
        waitUntil("the code of 万象天地", () -> "万象天地".equals(name.getText().toString()));
        waitUntil("the row to go", () -> !shown(mine).contains("海岸城"));
        // Only one of the user's communities is left on the server.
        assertEquals(1, villages().size());
    }

    /**
     * After the activity is recreated, the fragments that the system restored must still list the
     * community and open the code list.
     */
    @Test
    public void theCodeTabComesBackAfterARotation() throws Exception {
        marketer();
        community("海岸城");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityExplodeMarketingActivity.class);
        intent.putExtra("titleName", "小区爆破营销");
        ActivityController<CommunityExplodeMarketingActivity> controller = Robolectric.buildActivity(CommunityExplodeMarketingActivity.class, intent).setup();
        // A non-null communityList marks the tabs as built.
        waitUntil("the tabs", () -> controller.get().communityList != null);
        // recreate tears the activity down and builds a new one, as a rotation does;
        // controller.get() then returns the new instance.
        controller.recreate();
        CommunityExplodeMarketingActivity turned = controller.get();
        waitUntil("the tabs", () -> turned.communityList != null);
        settle(300);
        // the tabs that the system restored still show the community and open the code list
        List<Fragment> tabs = turned.getSupportFragmentManager().getFragments();
        // The tabs come from the support fragment manager, so the restored instances are the ones
        // checked: index 1 is the community list and index 0 the code tab.
        click(turned, R.id.indicator_two);
        rowShowing((RecyclerView) tabs.get(1).getView().findViewById(R.id.recycler_view), "海岸城", "尚未添加户型");
        tabs.get(0).getView().findViewById(R.id.changeCode).performClick();
        assertEquals(MarkingTwoCodeListActivity.class.getName(), started(turned));
    }

    // ---- helpers ----

    /** Starts the app from the launcher and waits for the city lists that its start stores. */
    private static void launch() throws Exception {
        // The start is done once the stored EffectCityList holds exactly two provinces.
        MainActivity splash = start(MainActivity.class, launcher());
        waitUntil("the opened cities", () -> new JSONObject(SPUtil.getInstance(RuntimeEnvironment.getApplication())
                .getSP("EffectCityList")).getJSONObject("province").length() == 2);
        // the screen the splash went on to is not used
        started(splash);
    }

    /** Signs up an account that the server has made a marketing member, logs in and opens the home. */
    private JiaHomeActivity marketer() throws Exception {
        // A fresh phone number keeps the user's server records apart. The VIP and marketing flags
        // go on the server record between sign-up and log-in. The home is opened with an empty
        // intent and given time to settle.
        phone = newPhone();
        signUp(phone, "pw123456");
        JsonObject vip = server.store().user(phone).getAsJsonObject("vip");
        vip.addProperty("isVip", true);
        vip.addProperty("isMarketingGuest", true);
        logIn(phone, "pw123456");
        JiaHomeActivity home = start(JiaHomeActivity.class, new Intent());
        settle(300);
        return home;
    }

    /**
     * Opened with the title extra; returned once communityList is set, which marks the tabs as
     * built.
     */
    private static CommunityExplodeMarketingActivity marketing() throws Exception {
        // as the get-customer page opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityExplodeMarketingActivity.class);
        intent.putExtra("titleName", "小区爆破营销");
        CommunityExplodeMarketingActivity marketing = start(CommunityExplodeMarketingActivity.class, intent);
        waitUntil("the tabs", () -> marketing.communityList != null);
        settle(300);
        return marketing;
    }

    /**
     * Fragment 1 holds the user's communities.
     */
    private static RecyclerView myCommunities(CommunityExplodeMarketingActivity marketing) {
        return (RecyclerView) ((BaseFragment) marketing.getFragment(1)).view.findViewById(R.id.recycler_view);
    }

    /** A community of the user's, added as the add dialog does; its id. */
    private static String community(String name) throws Exception {
        // Sends the add request through MJSdk with a fixed province and city, and reads the new id
        // from result.id of the reply.
        JiaAddMyCommunityRequest request = new JiaAddMyCommunityRequest();
        request.setProvince("广东省");
        request.setCity("深圳市");
        request.setCommunity(name);
        return new JSONObject(MJSdk.getInstance().Execute(new Gson().toJson(request))).getJSONObject("result").getString("id");
    }

    /** Library house types put into the community, as its add screen does. */
    private static void houseTypes(String villageId, String... ids) {
        // The ids go as a JSON array string and are marked as library rather than local houses;
        // the reply is not read.
        JiaAddMarkHouseTypeRequest request = new JiaAddMarkHouseTypeRequest();
        request.setVillageId(villageId);
        request.setHouseIds(new Gson().toJson(ids));
        request.setIsLocalHouse(false);
        MJSdk.getInstance().Execute(new Gson().toJson(request));
    }

    /** The communities that the server keeps for this test's user. */
    private List<JsonObject> villages() {
        // Only the communities owned by the user's phone are kept, in the store's order.
        return server.store().list("villages").stream().filter(v -> v.get("owner").getAsString().equals(phone))
                .collect(Collectors.toList());
    }

    /** The row of the list that shows both texts. */
    private static View rowShowing(RecyclerView list, String text, String other) throws Exception {
        // Each poll lays the list out, clears the previous match and keeps the last row that
        // contains both texts, so a row that has gone is not returned.
        final View[] found = new View[1];
        waitUntil("a row showing " + text + " " + other, () -> {
            found[0] = null;
            layOut(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                String row = texts(list.getChildAt(i));
                if (row.contains(text) && row.contains(other)) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The texts of the list's rows as it lays them out now. */
    private static String shown(RecyclerView list) {
        // The list is laid out first, so the texts are those of the rows it binds now.
        layOut(list);
        return texts(list);
    }

    /**
     * A RecyclerView only attaches rows when it is laid out. Measuring exactly 1080 by 4000 and
     * laying out at that size makes it bind rows that can then be searched.
     */
    private static void layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /** Taps the row of the list that shows the text, or the view of that row with the given id. */
    private static void clickRow(RecyclerView list, String text, int id) throws Exception {
        // The last row containing the text wins, and unlike rowShowing the match is not cleared
        // between polls.
        final View[] found = new View[1];
        waitUntil("a row showing " + text, () -> {
            layOut(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        View target = id == 0 ? found[0] : found[0].findViewById(id);
        // With id 0 the row itself is tapped, or its first child when the row has no click
        // listener and is a ViewGroup.
        if (id == 0 && !target.hasOnClickListeners() && target instanceof ViewGroup) {
            target = ((ViewGroup) target).getChildAt(0);
        }
        target.performClick();
    }

    /** Hands the result that the child screen finished with back to the screen that started it. */
    private static void returnResult(Activity parent, Activity child, Intent request) throws Exception {
        // Waits for the child to finish, then delivers its result code and intent to the parent as
        // the answer to the request intent that the parent sent.
        waitUntil(child.getClass().getSimpleName() + " to finish", child::isFinishing);
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }
}
