/*
 * Robolectric tests for a designer's get-customer tools and marketing pages. Each test first calls
 * designer() to sign up and log in a fresh account, which sets the shared phone field. It reaches
 * a tool through tools() and open(), starts the screen from the captured intent, and checks texts,
 * started intents, dialogs, toasts and the fake server's stored records. Visits and appointments
 * are written straight into the server store through record(). Saved pictures are decoded with
 * ZXing in qr(), and page scripts are imitated by calling the WebView's JavaScript interfaces
 * through reflection in bridge() and js().
 */
package com.jalreza.homedraw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.common.GPActionCode;
import cn.valririo.common.Utils;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.toolkit.BaseActivity;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalreza.homedraw.activity.CommunityListActivity;
import com.jalreza.homedraw.activity.JiaBenefitPopularizeActivity;
import com.jalreza.homedraw.activity.JiaHomeActivity;
import com.jalreza.homedraw.activity.JiaHomePagesActivity;
import com.jalreza.homedraw.activity.JiaMarketingGuestActivity;
import com.jalreza.homedraw.activity.JiaPersonalInfoActivity;
import com.jalreza.homedraw.activity.get_net_customer.CommunityBurstActivity;
import com.jalreza.homedraw.activity.get_net_customer.CustomerCourseActivity;
import com.jalreza.homedraw.activity.get_net_customer.EditCompanyInfoActivity;
import com.jalreza.homedraw.activity.get_net_customer.EssayActivity;
import com.jalreza.homedraw.activity.get_net_customer.GetCustomerTemplateActivity;
import com.jalreza.homedraw.activity.get_net_customer.MakeAppointmentActivity;
import com.jalreza.homedraw.activity.get_net_customer.ManualGeneralizeActivity;
import com.jalreza.homedraw.activity.get_net_customer.MinOfficialWebsiteActivity;
import com.jalreza.homedraw.activity.get_net_customer.MyBusinessCardActivity;
import com.jalreza.homedraw.activity.get_net_customer.MySelfManualGeneralizeActivity;
import com.jalreza.homedraw.activity.get_net_customer.MySelfQuoteGeneralizeActivity;
import com.jalreza.homedraw.activity.get_net_customer.MySelfVideoGeneralizeActivity;
import com.jalreza.homedraw.activity.get_net_customer.PosterGetCustomerActivity;
import com.jalreza.homedraw.activity.get_net_customer.PosterGetCustomerInfoActivity;
import com.jalreza.homedraw.activity.get_net_customer.QuoteGeneralizeActivity;
import com.jalreza.homedraw.activity.get_net_customer.SchemeListActivity;
import com.jalreza.homedraw.activity.get_net_customer.StatisticsActivity;
import com.jalreza.homedraw.activity.get_net_customer.VillageQRCodeActivity;
import com.jalreza.homedraw.activity.get_net_customer.VillageQRCodeListActivity;
import com.jalreza.homedraw.activity.get_net_customer.VisitorsListActivity;
import com.jalreza.homedraw.activity.wechat.WChatActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The get-customer tools of the tools tab, and the home's marketing pages. The tests that save
 * pictures draw them for real (native graphics), so that the codes on them can be read.
 */
public class MarketingTest extends AppTestBase {

    @Test
    public void statisticsCountTheRecordedVisitsAndAppointments() throws Exception {
        JiaHomeActivity home = designer(false);
        long now = System.currentTimeMillis();
        visit("wx_li", "李先生", "微官网", now);
        // The same openId visits again a day earlier, so two visits count in all (one today, one
        // yesterday). txt_total is expected to show 1 for this single visitor.
        visit("wx_li", "李先生", "海报", now - 24 * 3600 * 1000L);
        appointment("张女士", "碧海花园", now);
        StatisticsActivity stats = start(StatisticsActivity.class, open(tools(home), "统计"));
        // The figures arrive after a server round trip, so the test waits on the total; the other
        // figures are read right after and must be shown by then.
        waitUntil("the figures", () -> "2".equals(text(stats, R.id.txt_number_total)));
        assertEquals("1", text(stats, R.id.txt_total));
        assertEquals("1", text(stats, R.id.txt_number_today));
        assertEquals("1", text(stats, R.id.txt_number_yesterday));
        assertEquals("1", text(stats, R.id.txt_subscribe_total));
        assertEquals("1", text(stats, R.id.txt_subscribe_today));
        // The row for the page that was visited is expected to show the page name followed by its
        // two counts, each 1, one per line.
        assertTrue(texts(stats.findViewById(R.id.layout_page_statistics)).contains("微官网\n1\n1"));
        // the designer is the only one serving in the city
        click(stats, R.id.layout_local);
        // Only this designer's own records can count here: two visits, one appointment and the one
        // user.
        assertEquals("2", text(stats, R.id.txt_platform_visitor_num));
        assertEquals("1", text(stats, R.id.txt_platform_subscribe_num));
        assertEquals("1", text(stats, R.id.txt_platform_user_num));
        click(stats, R.id.layout_nationwide);
        // The nationwide user count is derived from the store's size, not a constant, because
        // other tests keep adding users to the same server.
        assertEquals("" + server.store().list("users").size(), text(stats, R.id.txt_platform_user_num));
    }

    @Test
    public void visitorsAreListedAndContactedInTheChat() throws Exception {
        JiaHomeActivity home = designer(false);
        visit("wx_li", "李先生", "微官网", System.currentTimeMillis());
        VisitorsListActivity visitors = start(VisitorsListActivity.class, open(tools(home), "访客明细"));
        RecyclerView list = visitors.findViewById(R.id.recycler_view);
        // row() keeps laying the list out until a child shows the name, since the data comes back
        // asynchronously.
        View row = row(list, "李先生");
        assertTrue(texts(row).contains("微官网"));
        // The contact button opens the chat, passing the visitor's openId as string_extra and the
        // visitor's name as string_extra2.
        row.findViewById(R.id.txt_contact).performClick();
        assertEquals(WChatActivity.class.getName(), started(visitors));
        assertEquals("wx_li", lastStarted.getStringExtra("string_extra"));
        assertEquals("李先生", lastStarted.getStringExtra("string_extra2"));
    }

    @Test
    public void moreVisitorsLoadTheNextPage() throws Exception {
        JiaHomeActivity home = designer(false);
        long now = System.currentTimeMillis();
        // Visit i is i minutes old, so 访客1 is the newest and 访客25 the oldest.
        for (int i = 1; i <= 25; i++) {
            visit("wx_" + i, "访客" + i, "微官网", now - i * 60000L);
        }
        VisitorsListActivity visitors = start(VisitorsListActivity.class, open(tools(home), "访客明细"));
        RecyclerView list = visitors.findViewById(R.id.recycler_view);
        // rows() leaves out header and footer; 20 rows means a page size of 20, with the last 5
        // visits still unloaded.
        waitUntil("the first page", () -> rows(list) == 20);
        // Scrolling past the 20th row makes the list ask for the next page, which brings the total
        // to 25.
        list.smoothScrollToPosition(21);
        waitUntil("the second page", () -> rows(list) == 25);
        // Position 26 lies past the header and the 25 rows, so the oldest visit (i = 25) is bound
        // and row() can find it.
        list.scrollToPosition(26);
        row(list, "访客25");
    }

    @Test
    public void appointmentsAreCalledOrChattedWith() throws Exception {
        JiaHomeActivity home = designer(false);
        appointment("张女士", "碧海花园", System.currentTimeMillis());
        MakeAppointmentActivity appointments = start(MakeAppointmentActivity.class, open(tools(home), "客户预约明细"));
        View row = row(appointments.findViewById(R.id.recycler_view), "张女士");
        // The row shows the village and the door model from appointment(), separated by four
        // spaces.
        assertTrue(texts(row).contains("碧海花园    3室2厅1卫"));
        row.findViewById(R.id.txt_contact).performClick();
        // The contact button opens a dialog; its call choice is expected to start a dial intent
        // with the appointment's phone.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_call_phone).performClick();
        Intent dial = nextStarted(appointments);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800138000", dial.getDataString());
        // The dialog is opened a second time to check its other choice, the chat.
        row.findViewById(R.id.txt_contact).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_wechat).performClick();
        assertEquals(WChatActivity.class.getName(), started(appointments));
        // The chat gets the appointment's openId, which appointment() builds as "wx_" plus the
        // name.
        assertEquals("wx_张女士", lastStarted.getStringExtra("string_extra"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void posterIsComposedSavedAndShared() throws Exception {
        JiaHomeActivity home = designer(true);
        PosterGetCustomerActivity posters = start(PosterGetCustomerActivity.class, open(tools(home), "海报获客"));
        waitUntil("the poster", () -> ((ImageView) posters.findViewById(R.id.img_pv_poster)).getDrawable() != null);
        // Two labels are expected for the VIP designer's posters.
        assertEquals(2, ((RecyclerView) posters.findViewById(R.id.recycler_view_label)).getAdapter().getItemCount());
        click(posters, R.id.btn_submit);
        assertEquals(PosterGetCustomerInfoActivity.class.getName(), started(posters));
        PosterGetCustomerInfoActivity poster = start(PosterGetCustomerInfoActivity.class, lastStarted);
        waitUntil("the composed poster", () -> ((ImageView) poster.findViewById(R.id.img_poster)).getDrawable() != null);
        click(poster, R.id.btn_save);
        // The poster lands under Pictures/jmm, and its file name is expected to carry the poster's
        // name.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "jmm/my_poster_poster_spring.jpg");
        dialogShowing("下载成功，路径：" + saved.getAbsolutePath());
        // The code on the saved poster must lead to this designer's page.
        assertEquals(designerLink(), qr(saved));
        click(poster, R.id.btn_share);
        Dialog share = dialogShowing("朋友圈");
        share.findViewById(R.id.txt_wechat).performClick();
        // Choosing WeChat in the share dialog is expected to close it.
        assertFalse(share.isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void villageCodeOfAnotherCommunityIsSavedAndListed() throws Exception {
        JiaHomeActivity home = designer(true);
        VillageQRCodeActivity village = start(VillageQRCodeActivity.class, open(tools(home), "小区二维码获客"));
        // The screen loads its first data before the other-community button is used.
        settle(300);
        click(village, R.id.btn_set_other_village_qrcode);
        Intent pick = shadowOf(village).getNextStartedActivityForResult().intent;
        // The community list is expected to be started for a result with int_extra 2.
        assertEquals(2, pick.getIntExtra("int_extra", 0));
        CommunityListActivity communities = start(CommunityListActivity.class, pick);
        row(communities.findViewById(R.id.recycler_view), "碧海花园").findViewById(R.id.layout_item).performClick();
        // Robolectric does not carry results between activities, so the list's result is handed
        // back to the village screen by hand.
        shadowOf(village).receiveResult(pick, shadowOf(communities).getResultCode(), shadowOf(communities).getResultIntent());
        waitUntil("the code", () -> ((ImageView) village.findViewById(R.id.img_qrcode)).getDrawable() != null);
        assertEquals("碧海花园", text(village, R.id.txt_name));
        assertTrue(village.findViewById(R.id.txt_name).isShown());
        click(village, R.id.btn_download);
        File card = new File(Utils.getMySystemPath() + "village_qrcode_碧海花园.jpg");
        dialogShowing("下载成功，路径为：" + card.getAbsolutePath());
        // The code on the card is designerLink() plus a village parameter, URL-encoded as UTF-8.
        assertEquals(designerLink() + "&village=" + URLEncoder.encode("碧海花园", "UTF-8"), qr(card));
        // the code was made for the community's province and city (the account's, as nothing else was picked)
        JsonObject code = server.store().list("vCodes").stream()
                .filter(c -> c.get("designerId").getAsString().equals(server.store().user(phone).get("id").getAsString())).findFirst().get();
        // Both values match server_province and server_city set by designer().
        assertEquals("440000", code.get("province").getAsString());
        assertEquals("440300", code.get("city").getAsString());

        // the server keeps the code: the list of codes offers it
        click(village, R.id.txt_village_qrcode_list);
        Intent toList = shadowOf(village).getNextStartedActivityForResult().intent;
        VillageQRCodeListActivity codes = start(VillageQRCodeListActivity.class, toList);
        // Picking the stored code in the list returns it to the village screen, which shows the
        // community's name again.
        row(codes.findViewById(R.id.recycler_view), "碧海花园").findViewById(R.id.layout_item).performClick();
        shadowOf(village).receiveResult(toList, shadowOf(codes).getResultCode(), shadowOf(codes).getResultIntent());
        assertEquals("碧海花园", text(village, R.id.txt_name));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void businessCardIsSavedAndShared() throws Exception {
        JiaHomeActivity home = designer(true);
        MyBusinessCardActivity card = start(MyBusinessCardActivity.class, open(tools(home), "个人名片二维码获客"));
        // Name and company come from the fields designer() wrote to the server user.
        assertEquals("王工", text(card, R.id.txt_name));
        assertEquals("匠心装饰", text(card, R.id.txt_company));
        waitUntil("the code", () -> ((ImageView) card.findViewById(R.id.img_qrcode)).getDrawable() != null);
        click(card, R.id.btn_download);
        // The saved file is expected to be named after the account's phone.
        File saved = new File(Utils.getMySystemPath() + "my_qrcode_" + phone + ".jpg");
        dialogShowing("下载成功，路径为：" + saved.getAbsolutePath());
        assertEquals(designerLink(), qr(saved));
        click(card, R.id.btn_share);
        dialogShowing("朋友圈");
    }

    @Test
    public void companyEditedOnTheMiniSiteIsSaved() throws Exception {
        JiaHomeActivity home = designer(true);
        MinOfficialWebsiteActivity site = start(MinOfficialWebsiteActivity.class, open(tools(home), "微官网"));
        // The mini site's script asks to edit the company; the screen is expected to start
        // EditCompanyInfoActivity for a result.
        bridge(site, R.id.web_view, "{\"type\":\"editCompany\"}");
        settle(100);
        Intent edit = shadowOf(site).getNextStartedActivityForResult().intent;
        assertEquals(EditCompanyInfoActivity.class.getName(), edit.getComponent().getClassName());
        EditCompanyInfoActivity company = start(EditCompanyInfoActivity.class, edit);
        assertEquals("匠心装饰", text(company, R.id.txt_name));
        // A logo is picked first, so each submit below has a file to upload.
        pickLogo(company);
        type(company, R.id.txt_name, "匠心装饰工程");
        // a lapsed session, then no server: each failed upload frees the screen for another try
        String token = AccountManager.getInstance().getToken();
        // With a token the server does not know, the upload is refused with the session message.
        AccountManager.getInstance().setToken("lapsed");
        click(company, R.id.btn_submit);
        waitUntil("the refusal", () -> "logo上传失败，登录状态失效，请重新登录".equals(lastToast()));
        // The real token is put back so that the next failure comes only from the missing server.
        AccountManager.getInstance().setToken(token);
        String address = GPActionCode.IP;
        // Binding port 0 gets a free port; closing the socket at the end of the try leaves it
        // unbound, so connecting to it fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            GPActionCode.IP = "http://127.0.0.1:" + closed.getLocalPort();
        }
        try {
            click(company, R.id.btn_submit);
            // The failure toast must not mention logging in, which tells it apart from the refused
            // session above.
            waitUntil("the failure", () -> lastToast().startsWith("logo上传失败，") && !lastToast().contains("登录"));
        } finally {
            // The address is restored in finally, so later steps and tests reach the server even
            // if the wait fails.
            GPActionCode.IP = address;
        }
        settle(100);
        // After the failed uploads the progress dialog must be gone, otherwise the user could not
        // submit again.
        assertFalse(progressShowing(company));
        click(company, R.id.btn_submit);
        // The third submit, with a valid token and the server back, saves and finishes the screen.
        waitUntil("the save", company::isFinishing);
        // back on the site, the page is loaded again with the saved company
        shadowOf(site).receiveResult(edit, shadowOf(company).getResultCode(), shadowOf(company).getResultIntent());
        // Handing the result back is expected to reload the site's WebView exactly once.
        assertEquals(1, shadowOf((WebView) ((ViewGroup) site.findViewById(R.id.web_view)).getChildAt(0)).getReloadInvocations());
        JsonObject user = server.store().user(phone);
        assertEquals("匠心装饰工程", user.get("corporation").getAsString());
        assertEquals("匠心装饰工程", AccountManager.getInstance().getUser().corporation);
        // The logo URL stored on the user is fetched; the PNG written in pickLogo() is expected to
        // be served as image/png.
        HttpURLConnection logo = (HttpURLConnection) new URL(user.get("corporationLogo").getAsString()).openConnection();
        assertEquals("image/png", logo.getContentType());

        // The editDesigner message leads to the personal info screen instead.
        bridge(site, R.id.web_view, "{\"type\":\"editDesigner\"}");
        settle(100);
        assertEquals(JiaPersonalInfoActivity.class.getName(), shadowOf(site).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void sharePagesOpenFromTheToolsAndTheirBridgesLeadOn() throws Exception {
        JiaHomePagesActivity pages = tools(designer(true));
        // A share message as a page script would send it, with picture, title, link, article id,
        // video id and the sp_fx command.
        String article = "{\"img\":\"" + server.url() + "/files/img/article.png\",\"title\":\"装修避坑\",\"url\":\"" + server.url()
                + "/files/h5/article.html\",\"articleid\":\"a1\",\"cmd\":\"sp_fx\",\"videoId\":\"v1\"}";
        // Each row holds the tool's name, the screen it opens and that screen's expected title.
        Object[][] shares = {
                {"文章获客", EssayActivity.class, "文章获客"},
                {"整装方案获客", SchemeListActivity.class, "整装方案获客"},
                {"视频推广", MySelfVideoGeneralizeActivity.class, "视频推广"}};
        for (Object[] share : shares) {
            Activity page = start((Class<Activity>) share[1], open(pages, (String) share[0]));
            assertEquals(share[2], text(page, R.id.mjsdk_head_title));
            // The share message is expected to open the share dialog with the 朋友圈 choice.
            bridge(page, R.id.web_view, article);
            settle(100);
            dialogShowing("朋友圈").findViewById(R.id.txt_wechat).performClick();
            // the page's picture is fetched for the share while the progress shows
            waitUntil("the picture for the share", () -> ShadowDialog.getShownDialogs().stream()
                    .noneMatch(d -> d.isShowing() && d.getOwnerActivity() == page));
            // A failed picture load would show this toast, so its absence means the picture was
            // fetched.
            assertFalse("分享图片加载失败".equals(lastToast()));
        }
        // a video picture that does not load: the share goes with the default picture
        Activity video = start(MySelfVideoGeneralizeActivity.class, open(pages, "视频推广"));
        // The picture path is swapped for one that does not load, so the share falls back as the
        // comment above says.
        bridge(video, R.id.web_view, article.replace("/files/img/article.png", "/img/none.png"));
        settle(100);
        dialogShowing("朋友圈").findViewById(R.id.txt_wechat).performClick();
        settle(1000);
        // Even after the failed load the progress must not stay on screen.
        assertFalse(progressShowing(video));
        // Each row holds the tool's name, its screen and the screen its shared message is expected
        // to start.
        Object[][] promotions = {
                {"我的装修报价器", MySelfQuoteGeneralizeActivity.class, QuoteGeneralizeActivity.class},
                {"我的家装指导手册", MySelfManualGeneralizeActivity.class, ManualGeneralizeActivity.class}};
        for (Object[] promotion : promotions) {
            Activity page = start((Class<Activity>) promotion[1], open(pages, (String) promotion[0]));
            bridge(page, R.id.web_view, "{\"type\":\"shared\"}");
            assertEquals(((Class<?>) promotion[2]).getName(), started(page));
            Activity shared = start((Class<Activity>) promotion[2], lastStarted);
            // The started screen is expected to offer 分享 in the right of its navigation bar.
            assertEquals("分享", text(shared, R.id.mjsdk_nav_right_txt));
        }
        // Each row holds the tool's name, its screen and its expected title; only titles are
        // checked here.
        Object[][] others = {
                {"小区爆破介绍", CommunityBurstActivity.class, "小区爆破营销"},
                {"获客教程", CustomerCourseActivity.class, "获客教程"},
                {"设置获客模板", GetCustomerTemplateActivity.class, "设置获客模板"}};
        for (Object[] other : others) {
            Activity page = start((Class<Activity>) other[1], open(pages, (String) other[0]));
            assertEquals(other[2], text(page, R.id.mjsdk_head_title));
        }
    }

    @Test
    public void marketingToolsSendUsersWithoutVipToTheBenefitPage() throws Exception {
        JiaHomePagesActivity pages = tools(designer(false));
        ListView list = pages.findViewById(R.id.list_get_customer_tools);
        // Without VIP the first tool row is expected to show its VIP tag.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.txt_tool_vip).getVisibility());
        // A VIP tool opens the benefit page instead of the tool.
        Intent benefit = open(pages, "海报获客");
        assertEquals(JiaBenefitPopularizeActivity.class.getName(), benefit.getComponent().getClassName());
        // The default here is true, so this passes only if the intent carries isvip explicitly set
        // to false.
        assertFalse(benefit.getBooleanExtra("isvip", true));
        // Statistics are still reached without VIP.
        assertEquals(StatisticsActivity.class.getName(), open(pages, "统计").getComponent().getClassName());
    }

    @Test
    public void marketingPageSharesAndItsPaymentStaysUnpaid() throws Exception {
        JiaHomeActivity home = designer(true);
        click(home, R.id.view_marketing);
        assertEquals(JiaMarketingGuestActivity.class.getName(), started(home));
        JiaMarketingGuestActivity page = start(JiaMarketingGuestActivity.class, lastStarted);
        // js() returns the bridge's answer synchronously; req_token is expected to return JSON
        // holding the logged-in token.
        JSONObject token = new JSONObject(js(page, "{\"cmd\":\"req_token\"}"));
        assertEquals(AccountManager.getInstance().getToken(), token.getString("token"));

        // An article share with an empty picture is expected to put 分享 in the navigation bar.
        js(page, "{\"cmd\":\"shareArticle\",\"url\":\"" + server.url() + "/files/h5/article.html\",\"title\":\"装修避坑\",\"desc\":\"说明\",\"img\":\"\"}");
        assertEquals("分享", text(page, R.id.mjsdk_nav_right_txt));
        click(page, R.id.mjsdk_nav_right_txt);
        // Tapping 分享 is expected to answer with a toast that contains 分享失败.
        waitUntil("the share's answer", () -> lastToast() != null && lastToast().contains("分享失败"));

        js(page, "{\"cmd\":\"vip_pay\",\"options\":{\"goodId\":\"super_vip_year\"}}");
        waitUntil("the payment", () -> "正在调起微信支付...".equals(lastToast()));
        // The success broadcast alone does not count as payment: the test expects the failure
        // toast after it.
        LocalBroadcastManager.getInstance(page).sendBroadcast(new Intent("action_wx_pay_succeed"));
        waitUntil("the answer", () -> "支付失败。".equals(lastToast()));
        // The order the server stored for this phone, among those with an orderId, must still be
        // NOTPAY.
        JsonObject order = server.store().list("orders").stream()
                .filter(o -> o.has("orderId") && o.get("phone").getAsString().equals(phone)).findFirst().get();
        assertEquals("NOTPAY", order.get("payState").getAsString());
    }

    // ---- helpers ----

    /**
     * A designer in a city of their own (王工 of 匠心装饰, 深圳), with VIP rights or none; signed up and
     * logged in, on the home with a house.
     */
    private JiaHomeActivity designer(boolean vip) throws Exception {
        // Each call makes a new phone, which record(), designerLink() and the tests read
        // afterwards.
        phone = newPhone();
        signUp(phone, "pw123456");
        JsonObject user = server.store().user(phone);
        user.addProperty("name", "王工");
        user.addProperty("corporation", "匠心装饰");
        user.addProperty("server_province", "440000");
        user.addProperty("server_city", "440300");
        user.addProperty("server_provinceName", "广东省");
        // The city name is built from the phone, so each account gets a city name of its own.
        user.addProperty("server_cityName", "城" + phone);
        if (vip) {
            // Both flags on the user's vip object are set, as the VIP tools expect.
            user.getAsJsonObject("vip").addProperty("isVip", true);
            user.getAsJsonObject("vip").addProperty("isMarketingGuest", true);
        }
        // logIn() is expected to land on the home.
        assertEquals(JiaHomeActivity.class.getName(), logIn(phone, "pw123456"));
        JiaHomeActivity home = start(JiaHomeActivity.class, new Intent());
        settle(300);
        // the home's title and tiles answer once there is a house
        newHouse(home, "阳光花园", "3-201");
        waitUntil("the house on the card", () -> card(home).contains("阳光花园"));
        return home;
    }

    /** The tools tab of the pages that the home's title opens. */
    private static JiaHomePagesActivity tools(JiaHomeActivity home) throws Exception {
        // Tapping the home's title is expected to open JiaHomePagesActivity, which is then started
        // from the captured intent.
        click(home, R.id.txt_title);
        assertEquals(JiaHomePagesActivity.class.getName(), started(home));
        JiaHomePagesActivity pages = start(JiaHomePagesActivity.class, lastStarted);
        click(pages, R.id.tab_bim_tool);
        // The tools list is filled asynchronously, so the test waits until its adapter has at
        // least one row.
        waitUntil("the tools", () -> {
            ListView list = pages.findViewById(R.id.list_get_customer_tools);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        return pages;
    }

    /** Taps the tool's row; the intent of the screen it opens. */
    private static Intent open(JiaHomePagesActivity pages, String tool) throws Exception {
        // A fresh row is built for each position only to read the tool's name; the click uses
        // position i and id i.
        ListView list = pages.findViewById(R.id.list_get_customer_tools);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (tool.equals(text(row, R.id.txt_tool_name))) {
                list.performItemClick(row, i, i);
                // The intent of the screen started by the click is kept in lastStarted and
                // returned; for a user without VIP this is the benefit page.
                started(pages);
                return lastStarted;
            }
        }
        // If no row has the name, the test fails here.
        throw new AssertionError("no tool " + tool);
    }

    /** A customer visited one of the designer's pages (the server's record of it). */
    private void visit(String openId, String name, String page, long time) {
        // The record is stored as a visit to the given page, shared among WeChat friends, by the
        // given openId and name.
        JsonObject visit = record("visits", time);
        visit.addProperty("openId", openId);
        visit.addProperty("ownerName", name);
        visit.addProperty("statSourceDesc", "微信好友分享");
        visit.addProperty("statItemDesc", page);
    }

    /** A customer booked a measuring (the server's record of it). */
    private void appointment(String name, String village, long time) {
        // Each appointment uses the same phone, and its openId is "wx_" plus the name.
        JsonObject appointment = record("appointments", time);
        appointment.addProperty("name", name);
        appointment.addProperty("phone", "13800138000");
        appointment.addProperty("openId", "wx_" + name);
        appointment.addProperty("bookingTime", "2027-01-08 10:00");
        appointment.addProperty("village", village);
        appointment.addProperty("doorModel", "3室2厅1卫");
    }

    /**
     * Writes a record tied to the current designer into the given server table. designer() must
     * run first so that phone is set.
     */
    private JsonObject record(String table, long time) {
        JsonObject record = new JsonObject();
        // Adding System.nanoTime() keeps ids apart when several records are written in a row.
        record.addProperty("id", table + System.nanoTime());
        record.addProperty("designerId", server.store().user(phone).get("id").getAsString());
        record.addProperty("time", time);
        // The record is stored keyed by its id and returned still live, so the caller's added
        // fields are kept too.
        server.store().table(table).put(record.get("id").getAsString(), record);
        return record;
    }

    /** The page the designer's codes lead a customer to. */
    private String designerLink() {
        // The link carries the designer's server id as the designerId parameter.
        return server.url() + "/files/h5/designer.html?designerId=" + server.store().user(phone).get("id").getAsString();
    }

    /** The text of the QR code on a saved picture. ZXing misreads a few codes upright, so a quarter turn is read too. */
    private static String qr(File picture) throws Exception {
        BufferedImage image = ImageIO.read(picture);
        // getRGB returns one packed ARGB int per pixel, row by row, which RGBLuminanceSource takes
        // directly.
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        LuminanceSource source = new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels);
        try {
            // If the upright read fails, one quarter turn counter-clockwise is tried; a second
            // failure propagates to the test.
            return qr(source);
        } catch (ReaderException upright) {
            return qr(source.rotateCounterClockwise());
        }
    }

    /**
     * Binarizes the source and decodes one QR code with TRY_HARDER; any ZXing read failure is
     * thrown as a ReaderException.
     */
    private static String qr(LuminanceSource source) throws ReaderException {
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                Collections.singletonMap(DecodeHintType.TRY_HARDER, true)).getText();
    }

    /**
     * Reads a TextView of an activity; a view of another kind would fail the cast.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Same as the activity version, but searches inside the given view, such as a list row.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The rows of an XRecyclerView (without its header and footer). */
    private static int rows(RecyclerView list) {
        // An XRecyclerView adapter counts its header and footer, so 20 visitors give 22 items and
        // 20 rows; with no adapter yet the result is 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount() - 2;
    }

    /** The row of the list that shows the text, laid out on a tall screen. */
    private static View row(RecyclerView list, String text) throws Exception {
        // A one-element array lets the lambda hand back the row it found.
        final View[] found = new View[1];
        waitUntil("a row showing " + text, () -> {
            // The list is measured and laid out on a 1080 by 4000 screen on each poll, so rows
            // that arrived since the last poll get bound as children.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            // Every child is checked; if several show the text, the last one is kept.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** What a page's script calls: jsObj.jsInteractionApp(msg), on the WebView's own thread. */
    static void bridge(Activity activity, int webId, String msg) throws Exception {
        // The id names a container whose first child is the WebView.
        WebView web = (WebView) ((ViewGroup) activity.findViewById(webId)).getChildAt(0);
        // Looks up the object registered as jsObj and calls its jsInteractionApp method, which
        // setAccessible allows even when that class is not public.
        Object bridge = shadowOf(web).getJavascriptInterface("jsObj");
        Method call = bridge.getClass().getMethod("jsInteractionApp", String.class);
        call.setAccessible(true);
        Throwable[] failed = new Throwable[1];
        // The call runs on a thread of its own and the test waits for it, as a page script does
        // not call from the main thread.
        Thread thread = new Thread(() -> {
            try {
                call.invoke(bridge, msg);
            } catch (Throwable e) {
                failed[0] = e;
            }
        });
        thread.start();
        thread.join();
        // Any failure inside the call, such as an InvocationTargetException, is rethrown on the
        // test thread so the test fails.
        if (failed[0] != null) {
            throw new AssertionError(failed[0]);
        }
    }

    /** Whether the screen's own progress dialog shows. */
    private static boolean progressShowing(Activity screen) throws Exception {
        // progressDialog is a private field of BaseActivity, read by reflection; null means the
        // screen never made one.
        Field field = BaseActivity.class.getDeclaredField("progressDialog");
        field.setAccessible(true);
        Dialog progress = (Dialog) field.get(screen);
        return progress != null && progress.isShowing();
    }

    /** What a marketing page's script calls: mjwebViewObj.JsCallback_onJSMsg(msg). */
    private static String js(Activity activity, String msg) throws Exception {
        // Unlike bridge(), the call runs on the test thread and its string answer is returned.
        WebView web = (WebView) ((ViewGroup) activity.findViewById(R.id.jia_web)).getChildAt(0);
        Object bridge = shadowOf(web).getJavascriptInterface("mjwebViewObj");
        Method call = bridge.getClass().getMethod("JsCallback_onJSMsg", String.class);
        call.setAccessible(true);
        return (String) call.invoke(bridge, msg);
    }

    /** Picks a logo from the album and crops it, as the photo dialog leads the user. */
    private static void pickLogo(Activity screen) throws Exception {
        // Opens the photo dialog and chooses the album; the album request is answered with a
        // content URI.
        click(screen, R.id.layout_logo);
        settle(200);
        ShadowDialog.getLatestDialog().findViewById(R.id.mjsdk_select_new_photo_from_album).performClick();
        Intent album = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/9")));
        // The crop request that follows names its output file in EXTRA_OUTPUT.
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 300 by 300 PNG is written where the crop should put its picture, so the screen finds a
        // file when the crop result comes back.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The crop result is sent last, after the file exists.
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }
}
