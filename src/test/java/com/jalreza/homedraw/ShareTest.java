/*
 * Robolectric tests that drive sharing from the home screen's house card through to what the test
 * server stores, and the app's exchanges with the WeChat SDK. The tests rely on state from
 * AppTestBase: server, phone, lastStarted and the waitUntil polling. In each sharing test,
 * shareScreen must run first, because it fills house and houseId, which later assertions filter
 * on. The WeChat tests register a fake installed WeChat package, so the SDK hands its requests
 * over as started activities whose extras are then read back. Pay answers go through the SDK's own
 * sender, so the pay screen gets them as a real incoming intent.
 */
package com.jalreza.homedraw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valririo.common.GPActionCode;
import cn.valririo.toolkit.IntentUtil;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalreza.homedraw.activity.JiaHomeActivity;
import com.jalreza.homedraw.activity.JiaShareActivity;
import com.jalreza.homedraw.activity.JiaSwjAuthActivity;
import com.jalreza.homedraw.activity.SanduBindActivity;
import com.jalreza.homedraw.activity.get_net_customer.SchemeListActivity;
import com.jalreza.homedraw.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing a house (its QR link, WeChat and SMS, the vendor strip), binding a vendor's account, and
 * the share sheet's requests to WeChat and WeChat's pay answers.
 */
public class ShareTest extends AppTestBase {

    /**
     * The server's stored record of the house that shareScreen created, matched by owner phone. It
     * stays null until shareScreen runs.
     */
    private JsonObject house;
    /**
     * The record's _id. The QR link, the SMS body and the vendor share record are all checked
     * against it.
     */
    private String houseId;

    /** Signs up, makes a house and opens its share screen from the home's card. */
    private JiaShareActivity shareScreen() throws Exception {
        JiaHomeActivity home = home();
        newHouse(home, "阳光花园", "3-201");
        // Takes the first stored house owned by the signed-up phone. get() throws when there is
        // none, which fails the test.
        house = server.store().list("houses").stream().filter(h -> phone.equals(h.get("owner").getAsString())).findFirst().get();
        houseId = house.get("_id").getAsString();
        // The share button on the card must start JiaShareActivity. started also leaves that
        // intent in lastStarted, and the next line builds the screen from it.
        click(home, R.id.txt_share);
        assertEquals(JiaShareActivity.class.getName(), started(home));
        return start(JiaShareActivity.class, lastStarted);
    }

    /**
     * The strip fills after the screen opens, so this polls until its adapter holds exactly two
     * vendors. Any other count keeps it waiting.
     */
    private static AdapterView<?> vendors(Activity share) throws Exception {
        AdapterView<?> strip = (AdapterView<?>) share.findViewById(R.id.horizon_listview);
        waitUntil("the vendors", () -> strip.getAdapter().getCount() == 2);
        return strip;
    }

    /**
     * Copies the bitmap's ARGB pixels row by row (stride equals width) into a ZXing luminance
     * source, binarizes them with HybridBinarizer and reads one QR code. ZXing throws when it
     * finds no code, which fails the test.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void sharedHouseShowsItsNameAndAQrOfItsLink() throws Exception {
        JiaShareActivity share = shareScreen();
        assertEquals("阳光花园 3-201", ((TextView) share.findViewById(R.id.tv_name)).getText().toString());
        // The date line is the prefix 日期： followed by the server's createdAt string, unchanged.
        assertEquals("日期：" + house.get("createdAt").getAsString(), ((TextView) share.findViewById(R.id.tv_date)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.iv_jia_qr)).getDrawable()).getBitmap();
        // The QR holds the share page URL with the stored house id as the houseId query.
        assertEquals("https://share.host.example/files/app6/guidanceManual/appShare/index.html?houseId=" + houseId, decode(qr));
    }

    @Test
    public void weChatAndSmsShares() throws Exception {
        JiaShareActivity share = shareScreen();
        click(share, R.id.iv_weixin);
        // weChatInstalled is not called in this test, so the WeChat share ends with the failure
        // toast.
        waitUntil("WeChat's answer", () -> "WEIXIN 分享失败啦".equals(lastToast()));
        click(share, R.id.iv_message);
        // The SMS share starts ACTION_SENDTO with an empty smsto: recipient. The body begins with
        // the house name, a label line, and then the share link.
        Intent sms = nextStarted(share);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("阳光花园 3-201\n【量房档案】\nhttps://share.host.example/"));
    }

    @Test
    public void vendorShareIsKeptByTheServer() throws Exception {
        JiaShareActivity share = shareScreen();
        AdapterView<?> strip = vendors(share);
        // The two row texts, joined, give the vendor names in order: row 0 is 三维家 and row 1 is
        // 设计家.
        assertEquals("三维家设计家", texts(strip.getAdapter().getView(0, null, strip)) + texts(strip.getAdapter().getView(1, null, strip)));
        strip.performItemClick(null, 1, 1);
        waitUntil("the share", () -> "分享成功".equals(lastToast()));
        // After the success toast, the server must hold a vendorShares record for this house,
        // carrying vendorId "sjj" and the sharing phone.
        JsonObject kept = server.store().list("vendorShares").stream()
                .filter(s -> houseId.equals(s.get("houseId").getAsString())).findFirst().get();
        assertEquals("sjj", kept.get("vendorId").getAsString());
        assertEquals(phone, kept.get("phone").getAsString());
    }

    @Test
    public void swjAuthorisesOnceThenShowsBound() throws Exception {
        JiaShareActivity share = shareScreen();
        AdapterView<?> strip = vendors(share);
        // Tapping vendor 0 while no account is bound opens the authorisation page rather than
        // sharing.
        strip.performItemClick(null, 0, 0);
        // The assignment inside the condition keeps polling until a start is recorded, and it
        // leaves that intent in lastStarted.
        waitUntil("the authorisation page", () -> (lastStarted = nextStarted(share)) != null);
        assertEquals(JiaSwjAuthActivity.class.getName(), lastStarted.getComponent().getClassName());
        JiaSwjAuthActivity auth = start(JiaSwjAuthActivity.class, lastStarted);
        // The URL passed in the string_extra extra must be exactly the one the web view loaded.
        String url = lastStarted.getStringExtra("string_extra");
        assertEquals(url, shadowOf(WebTest.web(auth, R.id.jia_shopping_web)).getLastLoadedUrl());

        // the page loads (a WebView here fetches nothing, so the test does) and tells the app through its bridge
        try (InputStream page = new URL(url).openStream()) {
            // The body is drained so that the request to the test server completes.
            while (page.read() != -1) {
                // read to the end
            }
        }
        // The bridge is registered under the name swj_js. Its no-argument method of the same name
        // is called by reflection, as the page's script would call it. setAccessible allows the
        // call even when the bridge class is not public.
        Object bridge = shadowOf(WebTest.web(auth, R.id.jia_shopping_web)).getJavascriptInterface("swj_js");
        Method method = bridge.getClass().getMethod("swj_js");
        method.setAccessible(true);
        method.invoke(bridge);
        // The bridge call closes the authorisation screen.
        assertTrue(auth.isFinishing());

        // The same tap again now gives the already-bound toast instead of opening the page a
        // second time.
        strip.performItemClick(null, 0, 0);
        waitUntil("the bound answer", () -> "已经绑定成功".equals(lastToast()));
    }

    @Test
    public void vendorAccountBindsToANewPhone() throws Exception {
        // A bare activity stands in as the caller, because toSanduBindActivity starts the bind
        // screen for a result.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtil.getInstance().toSanduBindActivity(from, null, "sd-8801", null);
        SanduBindActivity bind = start(SanduBindActivity.class, shadowOf(from).getNextStartedActivityForResult().intent);
        // This local phone hides the shared field, so the binding uses a number the server has not
        // seen yet.
        String phone = newPhone();
        type(bind, R.id.edt_tel, phone);
        click(bind, R.id.tv_getcode);
        // Polls until the server has issued a code for this phone, then types that code back in.
        waitUntil("the SMS code", () -> server.store().lastSmsCode(phone) != null);
        type(bind, R.id.edt_code, server.store().lastSmsCode(phone));
        type(bind, R.id.edt_paddword, "pw123456");
        click(bind, R.id.tv_confirm);
        waitUntil("the binding", bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // Confirming creates the user and stores the vendor account id sd-8801 under vendors.SD.
        assertEquals("sd-8801", server.store().user(phone).getAsJsonObject("vendors").get("SD").getAsString());
    }

    @Test
    public void bindingWithAWrongCodeStays() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtil.getInstance().toSanduBindActivity(from, null, "sd-8802", null);
        SanduBindActivity bind = start(SanduBindActivity.class, shadowOf(from).getNextStartedActivityForResult().intent);
        String phone = newPhone();
        type(bind, R.id.edt_tel, phone);
        click(bind, R.id.tv_getcode);
        waitUntil("the SMS code", () -> "验证码发送成功,请注意查收".equals(lastToast()));
        // Picks a code that surely differs from the one issued: if the server sent 000000 the test
        // types 111111, otherwise it types 000000.
        type(bind, R.id.edt_code, "000000".equals(server.store().lastSmsCode(phone)) ? "111111" : "000000");
        type(bind, R.id.edt_paddword, "pw123456");
        click(bind, R.id.tv_confirm);
        waitUntil("the refusal", () -> "验证码错误".equals(lastToast()));
        assertFalse(bind.isFinishing());
        // When the code is refused, the screen stays open and no user is created for the phone.
        assertEquals(null, server.store().user(phone));
    }

    // ---- WeChat: the share sheet and what WeChat answers ----

    /** WeChat's signing certificate, as the WeChat SDK checks it before it hands a request over. */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /** A phone with WeChat on it: the SDK hands requests to its package. */
    private static void weChatInstalled() {
        // Registers a package named com.tencent.mm, signed with WECHAT_CERT, in the shadow package
        // manager. The SDK's installed-and-signed check then passes.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** The next request the app handed to WeChat. */
    private static Bundle toWeChat() throws Exception {
        // A one-slot array lets the polling lambda hand the matching intent out.
        Intent[] found = new Intent[1];
        waitUntil("a request to WeChat", () -> {
            // Each poll takes the next started activity. Starts aimed at other packages are
            // skipped and dropped.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && "com.tencent.mm".equals(next.getComponent().getPackageName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        // The SDK writes the request into these extras, so the tests read its scene, title and URL
        // from them.
        return found[0].getExtras();
    }

    @Test
    public void shareSheetSendsWeChatAMiniProgramCardOrAPage() throws Exception {
        weChatInstalled();
        SchemeListActivity schemes = start(SchemeListActivity.class, new Intent());
        // The JSON the scheme page passes to the app: plan id, image, title and page URL, all on
        // the test server.
        String msg = "{\"id\":\"s1\",\"img\":\"" + server.url() + "/files/img/s1.png\",\"title\":\"方案\",\"url\":\"" + server.url() + "/files/h5/s1.html\"}";
        // The page's bridge is jsObj, and the share is triggered through jsInteractionApp(String)
        // by reflection.
        Object page = shadowOf(WebTest.web(schemes, R.id.web_view)).getJavascriptInterface("jsObj");
        Method share = page.getClass().getMethod("jsInteractionApp", String.class);
        share.setAccessible(true);

        share.invoke(page, msg);
        // Each bridge call opens the share dialog, found by its 朋友圈 text. txt_wechat sends the
        // share to a chat.
        dialogShowing("朋友圈").findViewById(R.id.txt_wechat).performClick();
        Bundle card = toWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneSession, card.getInt("_wxapi_sendmessagetowx_req_scene"));
        // A chat gets a mini program card. Its path carries planid=s1, and its title is fixed
        // rather than the plan's own title 方案.
        assertTrue(card.getString("_wxminiprogram_path").startsWith("pages/index/index?planid=s1&"));
        assertEquals("整装方案展示", card.getString("_wxobject_title"));

        // The dialog closes after each choice, so the share is triggered again before picking
        // moments.
        share.invoke(page, msg);
        dialogShowing("朋友圈").findViewById(R.id.txt_wxcircle).performClick();
        Bundle web = toWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, web.getInt("_wxapi_sendmessagetowx_req_scene"));
        // Moments gets a plain web page object holding the plan's URL.
        assertEquals(server.url() + "/files/h5/s1.html", web.getString("_wxwebpageobject_webpageUrl"));
    }

    /** WeChat answering a payment into the app's pay screen. */
    private static WXPayEntryActivity payAnswer(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        // The content carries the app's WeChat app id, so the SDK addresses the reply to this app.
        args.content = "weixin://sendresp?appid=" + GPActionCode.WeiXin_AppId;
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // Sending starts the pay screen's activity; the shadow application records that start,
        // which is read back on the next line.
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The reply intent gets the token extra that a WeChat reply carries, before the pay screen
        // is built from it.
        answer.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
    }

    @Test
    public void weChatPayAnswersAreShownAndClose() throws Exception {
        // A cancelled payment shows 交易关闭了。 and a general error (code -1) shows the failure with
        // its code. Either answer closes the screen.
        assertTrue(payAnswer(BaseResp.ErrCode.ERR_USER_CANCEL).isFinishing());
        assertEquals("交易关闭了。", lastToast());
        assertTrue(payAnswer(BaseResp.ErrCode.ERR_COMM).isFinishing());
        assertEquals("支付失败，code = -1", lastToast());
    }
}

