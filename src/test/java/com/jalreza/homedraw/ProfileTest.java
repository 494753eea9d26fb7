/*
 * Robolectric tests that drive the app's profile-side screens: the Bluetooth distance meter,
 * settings, feedback, personal info, the city pickers, version update and VIP purchase. Each test
 * starts an activity through the shared base class, works its views, then waits for a toast or a
 * view text and checks the test server's store or AccountManager. The private helpers build the
 * shared setup: pairMeter fakes one bonded meter on the shadow Bluetooth adapter, openMeter
 * reaches the meter through the settings, and bridge calls a page's JavaScript interface by
 * reflection. The version test changes the server's seeded object in place and restores it in a
 * finally block.
 */
package com.jalreza.homedraw;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.common.SPUtil;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaVersionUpdateRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.response.JiaVersionUpdateResponse;
import cn.valririo.toolkit.IntentUtil;

import com.google.gson.JsonObject;
import com.jalreza.bluetooth.MeasUtility;
import com.jalreza.homedraw.activity.JiaBenefitPopularizeActivity;
import com.jalreza.homedraw.activity.JiaBuySuperVIPActivity;
import com.jalreza.homedraw.activity.JiaHomeActivity;
import com.jalreza.homedraw.activity.JiaLoginActivity;
import com.jalreza.homedraw.activity.JiaMeasureActivity;
import com.jalreza.homedraw.activity.JiaPersonalInfoActivity;
import com.jalreza.homedraw.activity.JiaSelectCityActivity;
import com.jalreza.homedraw.activity.JiaSelectEffectCityActivity;
import com.jalreza.homedraw.activity.JiaSettingActivity;
import com.jalreza.homedraw.activity.JiaSugestionActivity;
import com.jalreza.homedraw.activity.JiaUpdateVersionActivity;
import com.jalreza.homedraw.activity.ManualCommunityListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Distance meter, settings, feedback, personal info, cities, version update and VIP purchase. */
public class ProfileTest extends AppTestBase {

    @Test
    public void meterReadingsAreSavedAndListedAfterARestart() throws Exception {
        // The name decides the meter kind; JMM3, EG1000, LDM STUDIO and BLE-BOLUTEK names are all
        // expected to connect in these tests.
        pairMeter("JMM3-0715");
        JiaMeasureActivity meter = openMeter();
        // The reading is in metres; the screen shows millimetres rounded to tens by default, so
        // 3.456 m is 3456 mm, shown as 3460.
        MeasUtility.setReading(3.456);
        click(meter, R.id.iv_animation);
        waitUntil("the connection", () -> "测距仪连接成功".equals(lastToast()));
        // Connection alone is not enough; the test waits until the set reading actually reaches
        // tv_number.
        waitUntil("the first reading", () -> "3460".equals(text(meter, R.id.tv_number)));
        type(meter, R.id.tv_name, "客厅长");
        click(meter, R.id.tv_record);
        MeasUtility.setReading(2.503);
        // Simulates the meter's own button, so the second reading comes over the link already
        // open, without another tap on the screen.
        MeasUtility.press();
        // 2.503 m is 2503 mm, which rounds to 2500.
        waitUntil("the second reading", () -> "2500".equals(text(meter, R.id.tv_number)));
        type(meter, R.id.tv_name, "客厅宽");
        click(meter, R.id.tv_record);
        // Finishing and then starting a new instance shows that the records outlive the screen,
        // not just its adapter.
        meter.finish();

        JiaMeasureActivity again = start(JiaMeasureActivity.class, null);
        ListView list = (ListView) again.findViewById(R.id.listview);
        // startsWith only fixes the order of the two new records, newest first, and ignores any
        // rows after them.
        waitUntil("both records, newest first", () -> rows(list).startsWith("客厅宽\n2500\n客厅长\n3460"));
    }

    @Test
    public void eg1000AndLdmStudioMetersReadTheDistance() throws Exception {
        // This test starts with an EG1000 as the bonded device.
        pairMeter("EG1000-01");
        JiaMeasureActivity meter = openMeter();
        MeasUtility.setReading(3.456);
        click(meter, R.id.iv_animation);
        waitUntil("the EG1000's reading", () -> "3460".equals(text(meter, R.id.tv_number)));
        // pairMeter replaces the bonded set with a single device, so the LDM STUDIO now takes the
        // place of the EG1000 at the same address.
        pairMeter("LDM STUDIO");
        MeasUtility.setReading(2.503);
        // Dropping the link makes the app connect again, and this time it can find only the newly
        // bonded LDM STUDIO.
        MeasUtility.dropLink();
        waitUntil("the LDM STUDIO's reading", () -> "2500".equals(text(meter, R.id.tv_number)));
    }

    @Test
    public void droppedLinkIsConnectedAgain() throws Exception {
        // The reading is set only after the link is up, so the value shown later must come over
        // the reconnected link.
        pairMeter("JMM3-0716");
        JiaMeasureActivity meter = openMeter();
        click(meter, R.id.iv_animation);
        waitUntil("the connection", () -> "测距仪连接成功".equals(lastToast()));
        MeasUtility.setReading(1.502);
        MeasUtility.dropLink();
        waitUntil("the drop", () -> ShadowToast.showedToast("连接已断开"));
        // 1.502 m is 1502 mm, which shows as 1500; the drop toast is expected before this reading
        // appears.
        waitUntil("a reading over the new link", () -> "1500".equals(text(meter, R.id.tv_number)));
    }

    @Test
    public void withoutAMeterNothingIsFoundOrRecorded() throws Exception {
        // No pairMeter call comes before this, so the search is expected to end with the not-found
        // toast.
        JiaMeasureActivity meter = openMeter();
        click(meter, R.id.iv_animation);
        waitUntil("the search to end", () -> "未找到测距仪".equals(lastToast()));
        // Recording with no connection gives a prompt to connect instead of saving anything.
        click(meter, R.id.tv_record);
        waitUntil("the message", () -> "请连接设备测量距离".equals(lastToast()));

        pairMeter("EG1000-01");   // switched on now: a tap searches again
        MeasUtility.setReading(1.502);
        click(meter, R.id.iv_animation);
        waitUntil("the reading", () -> "1500".equals(text(meter, R.id.tv_number)));
    }

    @Test
    public void roundingSwitchedOffShowsTheExactReading() throws Exception {
        // BLE-BOLUTEK is a further supported name; here it only supplies a reading for the
        // rounding check.
        pairMeter("BLE-BOLUTEK");
        JiaSettingActivity settings = start(JiaSettingActivity.class, null);
        // Toggles the round-to-whole setting off before the meter screen is opened, so the new
        // screen reads the changed setting.
        click(settings, R.id.measure_just_int);
        click(settings, R.id.ly_mine);
        // The meter is started with the intent the settings screen launched, not through
        // openMeter, so the same settings instance is kept.
        JiaMeasureActivity meter = start(JiaMeasureActivity.class, nextStarted(settings));
        MeasUtility.setReading(3.456);
        click(meter, R.id.iv_animation);
        // With rounding off, 3.456 m shows as 3456 mm instead of 3460.
        waitUntil("the exact reading", () -> "3456".equals(text(meter, R.id.tv_number)));
    }

    @Test
    public void inviteCodeIsChangedInTheSettings() throws Exception {
        home();
        JiaSettingActivity settings = start(JiaSettingActivity.class, null);
        // The shown invite code must equal the one stored for this phone on the server before it
        // is edited.
        assertEquals(server.store().user(phone).get("inviteCode").getAsString(), text(settings, R.id.iv_invicode));
        click(settings, R.id.ly_edtiinvicode);
        Dialog dialog = dialogShowing("[请填写邀请码]");
        ((TextView) dialog.findViewById(R.id.edt_shareaccount)).setText("JZ2024");
        // The dialog's confirm sends the new code; the test then waits because the reply comes
        // back asynchronously.
        dialog.findViewById(R.id.tv_confirm).performClick();
        waitUntil("the new code", () -> "JZ2024".equals(text(settings, R.id.iv_invicode)));
        // Checks that the server store was updated, not just the label.
        assertEquals("JZ2024", server.store().user(phone).get("inviteCode").getAsString());
    }

    @Test
    public void logoutFromTheSettingsLeadsToLogin() throws Exception {
        home();
        JiaSettingActivity settings = start(JiaSettingActivity.class, null);
        click(settings, R.id.ly_logout);
        // The logout dialog may show either confirm button; clickVisible presses whichever of the
        // two is visible.
        clickVisible(dialogShowing("确定退出登录"), R.id.tv_confirm, R.id.tv_confirm2);
        assertEquals(JiaLoginActivity.class.getName(), started(settings));
        // An empty token after logout shows the session was cleared locally as well as the screen
        // changed.
        assertTrue(AccountManager.getInstance().getToken().isEmpty());
    }

    @Test
    public void feedbackIsSent() throws Exception {
        home();
        JiaSettingActivity settings = start(JiaSettingActivity.class, null);
        click(settings, R.id.ly_sugestion);
        assertEquals(JiaSugestionActivity.class.getName(), started(settings));
        JiaSugestionActivity feedback = start(JiaSugestionActivity.class, lastStarted);
        // Submitting with empty content must give the fill-in prompt.
        click(feedback, R.id.tv_confirm);
        waitUntil("the message", () -> "请填写反馈内容".equals(lastToast()));
        type(feedback, R.id.edt_content, "测距记录希望能导出");
        click(feedback, R.id.tv_confirm);
        // Success both closes the feedback screen and shows the success toast; the wait needs
        // both.
        waitUntil("the reply", () -> feedback.isFinishing() && "意见反馈成功".equals(lastToast()));
        // The store must hold a suggestion that matches both this phone and the exact text typed.
        assertTrue(server.store().list("suggestions").stream().anyMatch(
                x -> x.get("phone").getAsString().equals(phone) && x.get("content").getAsString().equals("测距记录希望能导出")));
    }

    @Test
    public void nameAndCityChangedInPersonalInfo() throws Exception {
        start(MainActivity.class, launcher());
        // The city picker depends on the city list that MainActivity caches, so the test waits for
        // a known entry before opening personal info.
        waitUntil("the city list", () -> SPUtil.getInstance(RuntimeEnvironment.getApplication()).getSP("CityList").contains("440000-440300"));
        JiaHomeActivity home = home();
        JiaPersonalInfoActivity info = personalInfo(home);
        type(info, R.id.edit_name, "王工");
        click(info, R.id.txt_city);
        // The city row starts the picker for a result; its intent is kept so the result can be
        // handed back below.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        JiaSelectCityActivity cities = start(JiaSelectCityActivity.class, pick);
        choose(cities, "广东省");
        choose(cities, "深圳市");
        choose(cities, "南山区");
        // Robolectric does not route results between activities, so the picker's result code and
        // intent are passed back to personal info by hand.
        shadowOf(info).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        // The three chosen levels are joined with single spaces.
        assertEquals("广东省 深圳市 南山区", text(info, R.id.txt_city));
        click(info, R.id.btn_submit);
        waitUntil("the save", info::isFinishing);
        // The drawer on the home screen shows the new name, so the save also updates the user the
        // home screen reads.
        waitUntil("the name in the drawer", () -> texts(home.findViewById(R.id.view_drawer)).contains("王工"));
        // A fresh personal info screen is opened, and its form is filled from the server's copy,
        // which proves the city was saved.
        JiaPersonalInfoActivity again = personalInfo(home);
        waitUntil("the city", () -> "广东省 深圳市 南山区".equals(text(again, R.id.txt_city)));
    }

    @Test
    public void pickedSexAndBirthdayAreSaved() throws Exception {
        JiaHomeActivity home = home();
        JiaPersonalInfoActivity info = personalInfo(home);
        click(info, R.id.txt_sex);
        // The option under tv_select, shown as 女, is stored as sex 2 in the check below.
        dialogShowing("请选择性别").findViewById(R.id.tv_select).performClick();
        assertEquals("女", text(info, R.id.txt_sex));
        click(info, R.id.txt_birthday);
        // The date dialog is confirmed without changing anything, so the picked birthday is the
        // default, today.
        tap(dialogShowing("选择时间").getWindow().getDecorView(), "确定");
        // Formatted the same way the screen shows it, as in 2024-05-09.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        assertEquals(today, text(info, R.id.txt_birthday));
        click(info, R.id.btn_submit);
        waitUntil("the save", info::isFinishing);
        assertEquals(2, server.store().user(phone).get("sex").getAsInt());
        // The server keeps the birthday under the key birdhday.
        assertEquals(today, server.store().user(phone).get("birdhday").getAsString());
    }

    @Test
    public void avatarIsUploaded() throws Exception {
        JiaHomeActivity home = home();
        JiaPersonalInfoActivity info = personalInfo(home);
        pickAvatar(info);
        waitUntil("the upload", () -> "头像上传成功".equals(lastToast()));
        // The uploaded avatar's URL on the server must match the one in the locally cached user.
        String url = server.store().user(phone).get("avatarUrl").getAsString();
        assertEquals(url, AccountManager.getInstance().getUser().getAvatarUrl());
        HttpURLConnection avatar = (HttpURLConnection) new URL(url).openConnection();
        // The server serves the upload back with the PNG type that pickAvatar wrote.
        assertEquals("image/png", avatar.getContentType());

        // with a lapsed session the server refuses the next one, and the avatar stays
        AccountManager.getInstance().setToken("lapsed");
        // Same steps as before, but with the token replaced, so the server refuses this upload.
        pickAvatar(info);
        waitUntil("the refusal", () -> "头像上传失败，登录状态失效，请重新登录".equals(lastToast()));
        // A refused upload leaves the cached avatar URL as it was.
        assertEquals(url, AccountManager.getInstance().getUser().getAvatarUrl());
    }

    /** Picks a picture from the album and crops it, as the photo dialog leads the user. */
    private static void pickAvatar(JiaPersonalInfoActivity info) throws Exception {
        // Opens the photo source dialog; settle gives it time to appear before the latest dialog
        // is read.
        click(info, R.id.layout_avatar);
        settle(200);
        ShadowDialog.getLatestDialog().findViewById(R.id.mjsdk_select_new_photo_from_album).performClick();
        // Choosing the album starts an ACTION_PICK activity for a result; the assert checks that
        // it is the album and not the camera.
        Intent album = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // Returns a made-up media URI as the picked image, which leads the screen on to start the
        // crop step.
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        // the crop screen writes the square picture to the place the app asked for
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop activity never runs in the test, so the picture it would write is created at
        // the path from EXTRA_OUTPUT.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            // A 500 by 500 blank ARGB bitmap saved as PNG is enough for the upload to go through.
            Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The crop result carries no data; the screen is expected to read the picture from the
        // output path it chose.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void effectCityPickedForTheCommunityList() throws Exception {
        // Launching MainActivity triggers the fetch of the open city list, which the wait checks
        // for.
        start(MainActivity.class, launcher());
        // the server's list of open cities replaces the bundled one
        waitUntil("the open cities", () -> new JSONObject(SPUtil.getInstance(RuntimeEnvironment.getApplication())
                .getSP("EffectCityList")).getJSONObject("province").length() == 2);
        home();
        // The community list is started with an empty intent, with no preset city.
        ManualCommunityListActivity list = start(ManualCommunityListActivity.class, new Intent());
        click(list, R.id.txt_city);
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        JiaSelectEffectCityActivity cities = start(JiaSelectEffectCityActivity.class, pick);
        // Only the two open cities from the server are listed, in the server's order.
        assertEquals("北京市\n深圳市", rows(cities.findViewById(R.id.list_view)));
        choose(cities, "深圳市");
        // The picker's result is handed back by hand, the same way as in the personal info test.
        shadowOf(list).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("深圳市", text(list, R.id.txt_city));
    }

    @Test
    public void cityPickerStepsBackALevelBeforeClosing() throws Exception {
        start(MainActivity.class, launcher());
        waitUntil("the city list", () -> SPUtil.getInstance(RuntimeEnvironment.getApplication()).getSP("CityList").contains("440000-440300"));
        JiaSelectCityActivity cities = start(JiaSelectCityActivity.class, new Intent());
        choose(cities, "广东省");
        choose(cities, "广州市");
        ListView list = (ListView) cities.findViewById(R.id.list_view);
        // After choosing a province and then a city, the list shows that city's districts.
        assertEquals("荔湾区\n天河区", rows(list));
        // finish on the picker first steps back one level and refills the same list instead of
        // closing.
        cities.finish();
        assertEquals("广州市\n深圳市", rows(list));
        cities.finish();
        // A second step back reaches the top province list.
        assertEquals("北京市\n上海市\n广东省", rows(list));
        // Two calls to finish have only stepped back, so the activity is not finishing yet.
        assertFalse(cities.isFinishing());
        cities.finish();
        // A call to finish at the top level really closes the picker.
        assertTrue(cities.isFinishing());
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        JiaHomeActivity home = home();
        // The seeded version object is live server state, so changing it changes the next version
        // reply.
        JsonObject version = server.store().seedObject("version");
        // A deep copy of the seed keeps its original values for the restore in finally.
        JsonObject saved = version.deepCopy();
        click(home, R.id.img_drawer);
        settle(300);
        click(home, R.id.layout_version);
        // With the seed unchanged, the version check reports that there is no newer version.
        waitUntil("no newer version", () -> "当前已是最新版本".equals(lastToast()));
        try {
            version.addProperty("versionNo", "9.9.9");
            version.addProperty("versionNote", "测距记录可导出");
            version.addProperty("forceUpdate", true);
            // The download URL points at the test server, so the package can be fetched in the
            // test.
            version.addProperty("downLoadUrl", server.url() + "/files/HomeDraw-9.9.9.apk");
            click(home, R.id.img_drawer);
            settle(300);
            click(home, R.id.layout_version);
            Dialog dialog = dialogShowing("有新版本了(V9.9.9)");
            assertTrue(texts(dialog.getWindow().getDecorView()).contains("测距记录可导出"));
            // forceUpdate true disables the cancel button, so the update cannot be skipped.
            assertFalse(dialog.findViewById(R.id.update_cancel).isEnabled());
            dialog.findViewById(R.id.update_start).performClick();
            // Success means an installer intent with the APK MIME type was started; each poll
            // takes the next started activity from the queue.
            waitUntil("the installer", () -> {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next != null && "application/vnd.android.package-archive".equals(next.getType());
            });

            // the update screen downloads the package that the version reply names
            JiaVersionUpdateResponse[] reply = new JiaVersionUpdateResponse[1];
            // The anonymous task fetches the version reply directly; the single-slot array lets
            // the callback store the reply in a local it can change.
            new JiaBaseAsyncHttpTask(home, new JiaVersionUpdateRequest()) {
                @Override
                public void onNormal(JiaBaseResponse head, String code, String body) {
                    reply[0] = (JiaVersionUpdateResponse) head;
                }
            };
            waitUntil("the version reply", () -> reply[0] != null);
            // Opens the standalone update screen with the fetched reply, to check that this route
            // downloads too.
            IntentUtil.getInstance().toJiaUpdateVersionActivity(home, reply[0], false);
            assertEquals(JiaUpdateVersionActivity.class.getName(), started(home));
            JiaUpdateVersionActivity update = start(JiaUpdateVersionActivity.class, lastStarted);
            click(update, R.id.tv_updateversion);
            waitUntil("the installer from the update screen", () -> {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next != null && "application/vnd.android.package-archive".equals(next.getType());
            });
        } finally {
            // Puts back each key from the copy, so the tests that follow see the seeded version.
            for (String key : saved.keySet()) {
                version.add(key, saved.get(key));
            }
        }
    }

    @Test
    public void vipPurchaseCreatesAnUnpaidOrder() throws Exception {
        JiaHomeActivity home = home();
        click(home, R.id.img_drawer);
        settle(300);
        click(home, R.id.btn_open_super_vip);
        assertEquals(JiaBuySuperVIPActivity.class.getName(), started(home));
        JiaBuySuperVIPActivity vip = start(JiaBuySuperVIPActivity.class, lastStarted);
        // The purchase page posts a JSON message with the good's id, as its web code would.
        page(vip, "{\"goodId\":\"super_vip_year\"}");
        waitUntil("the payment", () -> "正在调起微信支付...".equals(lastToast()));
        // Only this phone's orders are counted, so orders from other users in the store do not
        // matter.
        List<JsonObject> orders = server.store().list("orders").stream()
                .filter(o -> o.get("phone").getAsString().equals(phone)).collect(Collectors.toList());
        assertEquals(1, orders.size());
        // An order is created in the unpaid state; no payment is ever completed here.
        assertEquals("NOTPAY", orders.get(0).get("payState").getAsString());
        // The server user's vip object gains no isVip field from an unpaid order.
        assertFalse(server.store().user(phone).getAsJsonObject("vip").has("isVip"));
        // The cached user must not be marked as VIP: either it has no vip object or isVip is
        // false.
        assertTrue(AccountManager.getInstance().getUser().getVip() == null || !AccountManager.getInstance().getUser().getVip().isVip());
    }

    @Test
    public void unknownGoodIsNotOrdered() throws Exception {
        home();
        JiaBuySuperVIPActivity vip = start(JiaBuySuperVIPActivity.class, new Intent());
        // gold_card is a good the server does not have, so it refuses with a not-found message.
        page(vip, "{\"goodId\":\"gold_card\"}");
        waitUntil("the message", () -> "商品不存在".equals(lastToast()));
        // No order for this phone may be created for an unknown good.
        assertFalse(server.store().list("orders").stream().anyMatch(o -> o.get("phone").getAsString().equals(phone)));
    }

    @Test
    public void reportedPaymentIsCheckedWithTheServer() throws Exception {
        JiaHomeActivity home = home();
        // A house card is needed before the budget view is shown on the home screen.
        newHouse(home, "阳光花园", "3-201");
        waitUntil("the card", () -> card(home).contains("阳光花园"));
        click(home, R.id.view_budget);
        assertEquals(JiaBenefitPopularizeActivity.class.getName(), started(home));
        JiaBenefitPopularizeActivity page = start(JiaBenefitPopularizeActivity.class, lastStarted);
        // This page exposes its bridge under a different name and method from the purchase page,
        // and wraps the good in a vip_pay command with options.
        bridge(page, R.id.jia_web, "mjwebViewObj", "JsCallback_onJSMsg", "{\"cmd\":\"vip_pay\",\"options\":{\"goodId\":\"super_vip_month\"}}");
        waitUntil("the payment", () -> "正在调起微信支付...".equals(lastToast()));
        // what WXPayEntryActivity sends when WeChat reports success: the app asks the server, which has no payment
        LocalBroadcastManager.getInstance(page).sendBroadcast(new Intent("action_wx_pay_succeed"));
        // The server finds no payment for the order, so the app reports that the payment failed.
        waitUntil("the answer", () -> "支付失败。".equals(lastToast()));
        // A failed check leaves the page open.
        assertFalse(page.isFinishing());
    }

    /** What the purchase page calls through its JS bridge. */
    private static void page(JiaBuySuperVIPActivity vip, String data) throws Exception {
        // The purchase page's bridge object is jsObj and its entry method is jsInteractionApp.
        bridge(vip, R.id.web_view, "jsObj", "jsInteractionApp", data);
    }

    private static void bridge(Activity activity, int webId, String name, String method, String data) throws Exception {
        // The id names a container whose first child is the WebView, which is built at runtime.
        WebView web = (WebView) ((ViewGroup) activity.findViewById(webId)).getChildAt(0);
        // The shadow WebView keeps each object the activity added with addJavascriptInterface,
        // under its name.
        Object bridge = shadowOf(web).getJavascriptInterface(name);
        Method call = bridge.getClass().getMethod(method, String.class);
        // getMethod finds only public methods, but the object's class itself may not be public, so
        // access is forced before invoke.
        call.setAccessible(true);
        call.invoke(bridge, data);
    }

    /** Personal info, opened from the drawer. */
    private JiaPersonalInfoActivity personalInfo(JiaHomeActivity home) throws Exception {
        click(home, R.id.img_drawer);
        settle(300);
        click(home, R.id.layout_user);
        String next;
        // Calls started repeatedly until the personal info screen appears; the start call after
        // the loop is given lastStarted, the intent matched here.
        do {
            next = started(home); // a splash started before may still open its next screen
        } while (!JiaPersonalInfoActivity.class.getName().equals(next));
        JiaPersonalInfoActivity info = start(JiaPersonalInfoActivity.class, lastStarted);
        // The phone field is filled first from the local user, so it shows when the form is ready.
        waitUntil("the form", () -> phone.equals(text(info, R.id.txt_phone)));
        // the screen refills the form when the server's user arrives (its progress dialog closes)
        waitForReplies();
        return info;
    }

    /** The texts of all rows of a list. */
    private static String rows(View list) {
        // The caller passes a view that must be a ListView; any other type throws
        // ClassCastException.
        ListView rows = (ListView) list;
        StringBuilder sb = new StringBuilder();
        // Each row is built fresh from the adapter, so rows that are off screen are read too; an
        // empty adapter gives an empty string.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            sb.append(texts(rows.getAdapter().getView(i, null, rows))).append('\n');
        }
        // Rows end with a newline each; trim drops the last one, so two rows come out as 北京市\n深圳市.
        return sb.toString().trim();
    }

    /** Taps the view under root that shows the text. */
    private static boolean tap(View root, String text) {
        // A match is clicked and performClick's result returned, so a matching view with no click
        // listener returns false and the search goes on.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        // The tree is searched depth first, and the first match that takes the click stops the
        // search.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (tap(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        // False when no view under root both shows the text and handles the click.
        return false;
    }

    /** A paired meter of a supported kind, with Bluetooth on. */
    private static void pairMeter(String name) {
        // The permission is granted so the app can read bonded devices on platform levels that
        // require BLUETOOTH_CONNECT.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Every call uses the same address; only the name differs between meters.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        // The bonded set is replaced, not added to, so at most one meter is paired at a time.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
    }

    /** The meter screen, opened from the settings. */
    private static JiaMeasureActivity openMeter() throws Exception {
        // The meter is reached through the settings row, the way a user would reach it.
        JiaSettingActivity settings = start(JiaSettingActivity.class, null);
        click(settings, R.id.ly_mine);
        // Asserts the row really starts the meter screen before it is created from that intent.
        assertEquals(JiaMeasureActivity.class.getName(), started(settings));
        return start(JiaMeasureActivity.class, lastStarted);
    }

    /**
     * Reads a TextView's current text; an id whose view is not a TextView throws
     * ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
