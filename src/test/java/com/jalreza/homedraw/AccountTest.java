/*
 * Drives the account screens end to end under Robolectric against the shared server replacement,
 * using the base class's start, type, click and wait helpers. Each test builds the screens it
 * needs directly and passes results between them by hand, because separately built activities are
 * not linked. Each test then checks both what the app shows and what the server's store recorded.
 * A session carries over only through what the app saved, which restart() tests by clearing the
 * in-memory singletons before starting the splash again.
 */
package com.jalreza.homedraw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.valririo.common.manager.AccountManager;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaGetUserInfoRequest;
import cn.valririo.widget.SwitchLayout;

import com.jalreza.homedraw.activity.JiaForgetPasswordActivity;
import com.jalreza.homedraw.activity.JiaHomeActivity;
import com.jalreza.homedraw.activity.JiaJMMAgreementTxtActivity;
import com.jalreza.homedraw.activity.JiaLoginActivity;
import com.jalreza.homedraw.activity.JiaRegisterActivity;
import com.jalreza.homedraw.activity.JiaWxBindActivity;
import com.jalreza.homedraw.activity.SwitchActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts: guide, register, login, session, reset password, WeChat sign-in and binding. */
public class AccountTest extends AppTestBase {

    /**
     * Swipes left past the last guide page and returns the class name of the screen the guide then
     * starts. Which screen that is depends on whether a saved session exists, as the two guide
     * tests show.
     */
    private static String guideEnd() throws Exception {
        SwitchActivity guide = start(SwitchActivity.class, new Intent());
        SwitchLayout pages = findPages(guide.getWindow().getDecorView());
        // on the last of the 4 pages (the scroll animation runs only while drawing)
        pages.snapToScreen(3);
        // The page is placed by hand three widths from the left (3240 px for a 1080 px wide
        // layout), so the swipe starts on page four without waiting for the animation.
        pages.scrollTo(3 * pages.getWidth(), 0);
        int y = pages.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        // Fourteen moves go from x=280 down to x=20 in 20 px steps, timed t+20 up to t+280.
        // Together they make a steady leftward drag, which the up event at t+300 ends.
        for (int x = 280; x >= 20; x -= 20) {
            pages.dispatchTouchEvent(MotionEvent.obtain(t, t + (300 - x), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 20, y, 0));
        return started(guide);
    }

    /**
     * Searches the view tree depth first and returns the first SwitchLayout in child order, or
     * null when the subtree holds none.
     */
    private static SwitchLayout findPages(View view) {
        if (view instanceof SwitchLayout) {
            return (SwitchLayout) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                SwitchLayout found = findPages(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void guideEndsAtLoginWithoutSession() throws Exception {
        assertEquals(JiaLoginActivity.class.getName(), guideEnd());
    }

    @Test
    public void guideEndsAtHomeWithValidSession() throws Exception {
        String phone = newPhone();
        signUp(phone, "pw123456");
        logIn(phone, "pw123456");
        assertEquals(JiaHomeActivity.class.getName(), guideEnd());
    }

    @Test
    public void registerReturnsThePhoneToLogin() throws Exception {
        JiaLoginActivity login = start(JiaLoginActivity.class, null);
        click(login, R.id.txt_register);
        // The register screen is opened for a result, and its intent is kept so that the reply can
        // later be matched to this request.
        Intent toRegister = shadowOf(login).getNextStartedActivityForResult().intent;
        JiaRegisterActivity register = start(JiaRegisterActivity.class, toRegister);
        String phone = newPhone();
        type(register, R.id.et_phone, phone);
        click(register, R.id.btn_get_sms_code);
        waitUntil("the SMS code", () -> "验证码发送成功,请注意查收".equals(lastToast()));
        // Types a code that must differ from the one issued: 111111 when the server sent 000000,
        // otherwise 000000. The first submit is therefore always refused.
        type(register, R.id.et_code, "000000".equals(server.store().lastSmsCode(phone)) ? "111111" : "000000");
        type(register, R.id.et_password, "pw123456");
        click(register, R.id.btn_submit);
        waitUntil("the wrong code to be refused", () -> "验证码错误".equals(lastToast()));
        type(register, R.id.et_code, server.store().lastSmsCode(phone));
        click(register, R.id.btn_submit);
        waitUntil("the registration", register::isFinishing);
        Intent result = shadowOf(register).getResultIntent();
        // Robolectric does not carry a result from one built activity back to another, so the
        // register screen's result intent is handed to the login screen explicitly.
        shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, result);
        assertEquals(phone, ((android.widget.TextView) login.findViewById(R.id.et_phone)).getText().toString());
    }

    @Test
    public void loginSavesTheSessionAndSurvivesARestart() throws Exception {
        String phone = newPhone();
        signUp(phone, "pw123456");
        assertEquals(JiaHomeActivity.class.getName(), logIn(phone, "pw123456"));
        // The device token reaches the server's store after the home is started, so the restart
        // waits for it.
        waitUntil("the device to be saved", () -> server.store().user(phone).has("deviceToken"));
        assertEquals(JiaHomeActivity.class.getName(), restart());
        // After the restart the AccountManager instance is new, so the phone can only come from
        // stored data.
        assertEquals(phone, AccountManager.getInstance().getUser().getPhone());
    }

    /** A restart: the app's objects are new, only what was saved remains. Returns where the splash goes. */
    private String restart() throws Exception {
        // Clearing the private bSdkInited flag makes the application treat its SDK setup as not
        // done, as a fresh process would.
        java.lang.reflect.Field inited = MyApplication.class.getDeclaredField("bSdkInited");
        inited.setAccessible(true);
        inited.set(MyApplication.getInstance(), false);
        // Clears the singletons and grants the permissions again. Shared preferences are not
        // cleared, so the saved session remains.
        resetApp();
        // welcome_version is written before the splash starts, so the splash reads this stored
        // value.
        RuntimeEnvironment.getApplication().getSharedPreferences("welcome_version", 0).edit().putInt("welcome_version", 5).commit();
        return started(start(MainActivity.class, launcher()));
    }

    @Test
    public void loginShowsTheCodesMessages() throws Exception {
        String phone = newPhone();
        signUp(phone, "pw123456");
        JiaLoginActivity login = start(JiaLoginActivity.class, null);
        // Each submit fills one more field, so the three toasts come in order: empty phone, empty
        // password, then the server's refusal.
        click(login, R.id.btn_login);
        waitUntil("the empty phone message", () -> "请输入手机号".equals(lastToast()));
        type(login, R.id.et_phone, phone);
        click(login, R.id.btn_login);
        waitUntil("the empty password message", () -> "请输入密码".equals(lastToast()));
        type(login, R.id.et_password, "wrong-password");
        click(login, R.id.btn_login);
        waitUntil("the refusal", () -> "登录失败，请重试，手机号或密码错误".equals(lastToast()));
        // After a refused login the token is null or empty, and either counts as no session.
        assertTrue(AccountManager.getInstance().getToken() == null || AccountManager.getInstance().getToken().isEmpty());
    }

    @Test
    public void resetPasswordEndsTheOldSessionAndTheNewOneLogsIn() throws Exception {
        String phone = newPhone();
        signUp(phone, "old-password");
        logIn(phone, "old-password");
        JiaForgetPasswordActivity reset = start(JiaForgetPasswordActivity.class, null);
        type(reset, R.id.edt_tel, phone);
        click(reset, R.id.tv_getcode);
        // Unlike registration, this flow waits on the server's store for the code instead of on a
        // toast.
        waitUntil("the SMS code", () -> server.store().lastSmsCode(phone) != null);
        type(reset, R.id.edt_code, server.store().lastSmsCode(phone));
        type(reset, R.id.edt_paddword, "new-password");
        click(reset, R.id.tv_confirm);
        waitUntil("the reset", reset::isFinishing);
        waitUntil("the success message", () -> "密码修改成功".equals(lastToast()));
        // the server dropped the old session: the home that a restart opens sends the user to login
        assertEquals(JiaHomeActivity.class.getName(), restart());
        // Built from the intent that restart() left in lastStarted.
        JiaHomeActivity home = start(JiaHomeActivity.class, lastStarted);
        // The expiry dialog may show either of two confirm buttons, and clickVisible presses
        // whichever one is on screen.
        clickVisible(dialogShowing("登录状态失效，请重新登录"), R.id.tv_confirm, R.id.tv_confirm2);
        assertEquals(JiaLoginActivity.class.getName(), started(home));
        // Here the token must be non-null and empty, which is stricter than the check after a
        // refused login.
        assertTrue(AccountManager.getInstance().getToken().isEmpty());
        assertEquals(JiaHomeActivity.class.getName(), logIn(phone, "new-password"));
    }

    @Test
    public void weChatSignInBindsAPhoneOnceThenGoesHome() throws Exception {
        // the server does not know this device's WeChat yet: the phone is bound first
        JiaLoginActivity login = start(JiaLoginActivity.class, null);
        // With no WeChat binding known for this device, the WeChat button leads to the bind screen
        // rather than the home.
        click(login, R.id.txt_wx_login);
        assertEquals(JiaWxBindActivity.class.getName(), started(login));
        JiaWxBindActivity bind = start(JiaWxBindActivity.class, lastStarted);
        String phone = newPhone();
        type(bind, R.id.edt_tel, phone);
        click(bind, R.id.tv_getcode);
        waitUntil("the SMS code", () -> server.store().lastSmsCode(phone) != null);
        type(bind, R.id.edt_code, server.store().lastSmsCode(phone));
        ((android.widget.CheckBox) bind.findViewById(R.id.rb_account)).setChecked(false);
        type(bind, R.id.edt_paddword, "pw123456");
        click(bind, R.id.tv_confirm);
        // Confirming opens an invite-code dialog, found by its text, and INVITE1 is typed into it
        // before the final confirm.
        Dialog invite = dialogShowing("邀请码");
        ((android.widget.TextView) invite.findViewById(R.id.edt_shareaccount)).setText("INVITE1");
        clickVisible(invite, R.id.tv_confirm);
        assertEquals(JiaHomeActivity.class.getName(), started(bind));
        waitUntil("the device to be saved", () -> server.store().user(phone).has("deviceToken"));
        // The openId that the server assigned when binding must match the one the app's user
        // holds.
        String openId = server.store().user(phone).get("openId").getAsString();
        assertEquals(openId, AccountManager.getInstance().getUser().getOpenId());
        assertEquals(JiaHomeActivity.class.getName(), restart());
        // the bound WeChat signs in and goes home
        JiaLoginActivity again = start(JiaLoginActivity.class, null);
        click(again, R.id.txt_wx_login);
        // Each poll pops one started intent. Intents for other screens are dropped until one
        // targets the home, whereas a plain started() would stop at the first intent.
        waitUntil("the home", () -> (lastStarted = nextStarted(again)) != null
                && JiaHomeActivity.class.getName().equals(lastStarted.getComponent().getClassName()));
        assertEquals(phone, AccountManager.getInstance().getUser().getPhone());
    }

    @Test
    public void agreementOpensFromLogin() throws Exception {
        JiaLoginActivity login = start(JiaLoginActivity.class, null);
        click(login, R.id.mj_agreement);
        assertEquals(JiaJMMAgreementTxtActivity.class.getName(), started(login));
    }


    @Test
    public void userInfoBringsVipRightsAndTheLaunchWindow() throws Exception {
        String phone = newPhone();
        signUp(phone, "pw123456");
        logIn(phone, "pw123456");
        // The VIP flag is set on the server's record directly, so the next user-info reply carries
        // it.
        server.store().user(phone).getAsJsonObject("vip").addProperty("isVip", true);
        JiaRegisterActivity screen = start(JiaRegisterActivity.class, null);
        // A one-element array holds the reply because the anonymous class can only capture
        // effectively final locals.
        final cn.valririo.bean.UserInfoBean[] user = new cn.valririo.bean.UserInfoBean[1];
        // The register screen is only the activity handed to the task. The reply is read in
        // onNormal and cast to the user-info bean.
        new JiaBaseAsyncHttpTask(screen, new JiaGetUserInfoRequest()) {
            @Override
            public void onNormal(cn.valririo.response.JiaBaseResponse response, String msg, String body) {
                user[0] = (cn.valririo.bean.UserInfoBean) response;
            }
        };
        waitUntil("the user info", () -> user[0] != null);
        assertEquals(phone, user[0].getPhone());
        assertTrue(user[0].getVip().isVip());
        assertFalse(user[0].getVip().isMarketingGuest());
        // The launch window's image URL must be present in the same reply.
        assertNotNull(user[0].getLaunchWindow().getimgUrl());
    }
}
