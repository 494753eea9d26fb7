/*
 * Builds a slide-in side drawer inside a LinearLayout. It inflates view_drawer, binds its child
 * views, and fills them from the current AccountManager user and a stored measurement flag. Clicks
 * on the menu rows, the VIP buttons and the backdrop all go through one onClick switch. animOpen
 * and animClose slide the panel in and out from the left and fade a backdrop, sharing isAnimation
 * so backdrop taps are ignored while a fade runs. After a confirmation dialog, the logout and
 * account-deletion actions sign the user out of push, messaging, analytics and SDK services, then
 * leave the hosting screen, which must be a BaseActivity because the context is cast to it.
 */
package cn.valririo.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalreza.lib.MJSdk;
import cn.valririo.bean.MJSdkReqBean;
import cn.valririo.bean.UserInfoBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.SPUtil;
import cn.valririo.common.Utils;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.dialog.JiaBaseDialog;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaDeviceDeleteRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseActivity;
import cn.valririo.toolkit.IntentUtil;
import cn.valririo.util.UmengAppUtil;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalreza.homedraw.MyApplication;
import com.jalreza.homedraw.R;
import com.jalreza.homedraw.activity.JiaPersonalInfoActivity;
import com.jalreza.homedraw.activity.JiaRegisterActivity;
import com.jalreza.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class DrawerView extends LinearLayout implements View.OnClickListener {

    /**
     * Used both as the SharedPreferences file name and as the boolean key inside it, so the
     * measurement switch state lives in its own private file.
     */
    private static final String MEASURE_SETTING = "MEASURE_SETTING";
    /**
     * View references bound once in initView from the inflated layout; they are package-private
     * and reused by setUserInfo, the animations and onClick.
     */
    MyCircleImageView imgHead;
    ImageView imgVipFlag;
    private SharedPreferences preferences;
    private Context context;
    /**
     * True only between the start and end callbacks of the backdrop fade in animOpen or animClose;
     * read only by the backdrop click case in onClick.
     */
    private boolean isAnimation;
    View viewTransparent;
    RelativeLayout layoutAvatar;
    TextView txtName;
    RelativeLayout layoutUser;
    TextView txtBuyDiastimeter;
    SwitchView switchSetMeasureNumber;
    TextView txtSetTuzhiTemplate;
    TextView txtChangePassword;
    TextView txtAbout;
    TextView txtRecommendedApp;
    TextView txtVersion;
    RelativeLayout layoutVersion;
    TextView txtLogout;
    TextView txt_delZhangHao;
    View txt_delZhangHao_line;
    LinearLayout layoutDrawer;
    Button btnOpenSuperVip;//开通超级vip
    TextView txtVipTime;
    TextView txtRenewalSuperVip;


    public DrawerView(Context context) {
        super(context);
        initView(context);
    }

    public DrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DrawerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * All three constructors end here, so every instance gets the same inflated child tree. The
     * inflated root is added to this layout with addView before setUserInfo runs, because
     * setUserInfo writes into the bound views.
     */
    public void initView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_drawer, null);
        viewTransparent = view.findViewById(R.id.view_transparent);
        imgVipFlag = view.findViewById(R.id.img_vip_flag);
        imgHead = (MyCircleImageView) view.findViewById(R.id.img_head);
        layoutAvatar = (RelativeLayout) view.findViewById(R.id.layout_avatar);
        txtName = (TextView) view.findViewById(R.id.txt_name);
        layoutUser = (RelativeLayout) view.findViewById(R.id.layout_user);
        txtBuyDiastimeter = (TextView) view.findViewById(R.id.txt_buy_diastimeter);
        switchSetMeasureNumber= (SwitchView) view.findViewById(R.id.measure_just_int);
        txtSetTuzhiTemplate = (TextView) view.findViewById(R.id.txt_set_tuzhi_template);
        txtChangePassword = (TextView) view.findViewById(R.id.txt_change_password);
        txtAbout = (TextView) view.findViewById(R.id.txt_about);
        txtRecommendedApp = (TextView) view.findViewById(R.id.txt_recommended_app);
        txtVersion = (TextView) view.findViewById(R.id.txt_version);
        layoutVersion = (RelativeLayout) view.findViewById(R.id.layout_version);
        txtLogout = (TextView) view.findViewById(R.id.txt_logout);
        txt_delZhangHao = view.findViewById(R.id.txt_delZhangHao);
        txt_delZhangHao_line = view.findViewById(R.id.txt_delZhangHao_line);
        layoutDrawer = (LinearLayout) view.findViewById(R.id.layout_drawer);
        btnOpenSuperVip = view.findViewById(R.id.btn_open_super_vip);
        txtVipTime = view.findViewById(R.id.txt_vip_time);
        txtRenewalSuperVip = view.findViewById(R.id.txt_renewal_super_vip);
        addView(view);
        setUserInfo();
        txtVersion.setText(Utils.getVersionName());
        // Mode 0 is Context.MODE_PRIVATE; a missing key reads as true, so a fresh install starts
        // with the switch on.
        preferences=context.getSharedPreferences(MEASURE_SETTING, 0);
        boolean measureJustInt= preferences.getBoolean(MEASURE_SETTING, true);
        // The switch is set from storage before initListener attaches its state listener.
        switchSetMeasureNumber.toggleSwitch(measureJustInt);
        initListener();
        // The delete-account row and its divider show only when the stored value is exactly "1"; a
        // null or empty value takes this branch, so equals is never called on null, and any other
        // value such as "0" falls to the final else and hides them.
        if (TextUtils.isEmpty(SPUtil.getInstance(context).getSP(SPUtil.CONTROL_CANCEL_BTN))){
                txt_delZhangHao.setVisibility(GONE);
                txt_delZhangHao_line.setVisibility(GONE);
        }else if (SPUtil.getInstance(context).getSP(SPUtil.CONTROL_CANCEL_BTN).equals("1")){
                txt_delZhangHao.setVisibility(VISIBLE);
                txt_delZhangHao_line.setVisibility(VISIBLE);

        }else {
                txt_delZhangHao.setVisibility(GONE);
                txt_delZhangHao_line.setVisibility(GONE);
        }
    }

    /**
     * Public so callers can refresh the header after the account changes. The name falls back to a
     * grey placeholder when empty. The VIP area has three states chosen by the chained conditions
     * below.
     */
    public void setUserInfo() {
        UserInfoBean currentUser = AccountManager.getInstance().getUser();
        if (!TextUtils.isEmpty( currentUser.getName())) {
            txtName.setText(currentUser.getName());
            txtName.setTextColor(getResources().getColor(R.color.common_font_normal));
        } else {
            txtName.setText("未命名");
            txtName.setTextColor(getResources().getColor(R.color.jia_grey_0));
        }

        // Both VIP branches require isVip, so the marketing-guest test must come first; otherwise
        // every VIP would get the plain flag. A null getVip is treated as non-VIP.
        if (currentUser.getVip() != null &&  currentUser.getVip().isVip() && currentUser.getVip().isMarketingGuest() ) {
            btnOpenSuperVip.setVisibility(GONE);
            txtVipTime.setVisibility(VISIBLE);
            txtRenewalSuperVip.setVisibility(VISIBLE);
            txtRenewalSuperVip.setText("续费会员");
            imgVipFlag.setVisibility(VISIBLE);
            imgVipFlag.setImageResource(R.drawable.ic_super_vip_flag);
            txtVipTime.setText("会员有效期至：" + currentUser.getVip().getEndDate());
        }else   if (currentUser.getVip() != null &&  currentUser.getVip().isVip() ) {
            btnOpenSuperVip.setVisibility(GONE);
            txtVipTime.setVisibility(VISIBLE);
            txtRenewalSuperVip.setVisibility(VISIBLE);
            txtRenewalSuperVip.setText("续费会员");
            imgVipFlag.setVisibility(VISIBLE);
            imgVipFlag.setImageResource(R.drawable.ic_vip_flag);
            txtVipTime.setText("会员有效期至：" + currentUser.getVip().getEndDate());
        } else {
            btnOpenSuperVip.setVisibility(VISIBLE);
            txtVipTime.setVisibility(GONE);
            txtRenewalSuperVip.setVisibility(GONE);
            // INVISIBLE rather than GONE keeps the flag's space in the layout, so the header does
            // not shift when VIP status changes.
            imgVipFlag.setVisibility(INVISIBLE);
        }
    }

    /**
     * Reads the avatar URL fresh from AccountManager on each call and loads it into imgHead
     * through Glide, showing jia_add_img until the image arrives.
     */
    public void updateAvatar() {
        UserInfoBean currentUser = AccountManager.getInstance().getUser();
        Glide.with(context).load(currentUser.getAvatarUrl())
                .apply(new RequestOptions().placeholder(R.drawable.jia_add_img))
                .into(imgHead);
    }

    /**
     * Cancels any running animation on both views first, then starts a 300 ms backdrop fade-in and
     * a 300 ms slide-in together. The backdrop becomes tappable only while the drawer is open.
     */
    public void animOpen() {
        viewTransparent.clearAnimation();
        layoutDrawer.clearAnimation();

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(300);
        viewTransparent.setAnimation(alphaAnimation);
        viewTransparent.setVisibility(View.VISIBLE);
        viewTransparent.setOnClickListener(this);

        // Offsets are fractions of the parent width: with a 1080 px parent the panel moves from x
        // = -1080 to 0, so it starts fully past the left edge.
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, -1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_PARENT, 0);
        translateAnimation.setDuration(300);
        layoutDrawer.setAnimation(translateAnimation);
        layoutDrawer.setVisibility(View.VISIBLE);
        // Only the fade carries a listener; the slide has the same duration, so isAnimation covers
        // both. The avatar is reloaded at each open, so it reflects the latest user.
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimation = true;
                updateAvatar();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimation = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Mirror of animOpen. The backdrop click listener is removed at once so further taps cannot
     * start a second close, but both views stay VISIBLE until the fade ends so the slide-out can
     * be seen.
     */
    public void animClose() {
        viewTransparent.clearAnimation();
        layoutDrawer.clearAnimation();

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(300);
        viewTransparent.setAnimation(alphaAnimation);
        viewTransparent.setOnClickListener(null);

        // Moves the panel from its laid-out position to one parent width left, for example from 0
        // to -1080 px with a 1080 px parent.
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, -1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_PARENT, 0);
        translateAnimation.setDuration(300);
        layoutDrawer.setAnimation(translateAnimation);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding here, not at the start, is what lets getLayoutDrawerVis report VISIBLE
                // for the whole close animation.
                viewTransparent.setVisibility(View.GONE);
                layoutDrawer.setVisibility(View.GONE);
                isAnimation = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * All listed views share this class's onClick. The measurement switch instead persists its own
     * state: each direction writes the flag with commit, a synchronous write, then moves the
     * switch to match.
     */
    private void initListener() {
        layoutUser.setOnClickListener(this);//我的信息
        txtBuyDiastimeter.setOnClickListener(this);//购买测距仪
        txtSetTuzhiTemplate.setOnClickListener(this);//设置图纸模板
        txtChangePassword.setOnClickListener(this);//修改密码
        txtAbout.setOnClickListener(this);//关于
        txtRecommendedApp.setOnClickListener(this);//推荐app
        layoutVersion.setOnClickListener(this);//版本
        txtLogout.setOnClickListener(this);//安全退出
        txt_delZhangHao.setOnClickListener(this);//注销清除账号
        btnOpenSuperVip.setOnClickListener(this);//开通超级vip
        txtRenewalSuperVip.setOnClickListener(this);//续费超级vip
        switchSetMeasureNumber.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(MEASURE_SETTING, true);
                editor.commit();
                // The switch is set explicitly after saving, so the shown state matches the stored
                // value.
                switchSetMeasureNumber.toggleSwitch(true);
            }
            @Override
            public void toggleToOff() {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(MEASURE_SETTING, false);
                editor.commit();
                switchSetMeasureNumber.toggleSwitch(false);
            }
        });
    }

    /**
     * Dispatches by view id. Most cases cast context to Activity, so this view must live in an
     * Activity. The backdrop case closes the drawer only when no fade is running; a tap during the
     * open fade is dropped.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {//开通超级vip
            case R.id.btn_open_super_vip:
            // Both the open and the renew buttons lead to the same purchase screen with the same
            // "mj_wd" argument.
            case R.id.txt_renewal_super_vip:
                IntentUtil.getInstance().toJiaBuySuperVIPActivity((Activity) context, "mj_wd");
                break;
            case R.id.layout_user://我的信息
                IntentUtil.getInstance().startActivity((Activity) context, JiaPersonalInfoActivity.class);
                break;
            case R.id.txt_buy_diastimeter://购买测距仪
                // An analytics event is recorded before the external page is opened with
                // ACTION_VIEW; startActivity throws ActivityNotFoundException if no installed app
                // can handle the URL.
                UmengAppUtil.buyBluetooth(context);
                Intent intent = new Intent();
                intent.setData(Uri.parse("https://item.m.jd.com/product/30120096783.html"));
                intent.setAction(Intent.ACTION_VIEW);
                context.startActivity(intent);
                break;
            case R.id.txt_set_tuzhi_template://设置图纸模板
                UmengAppUtil.setDrawingTemplate(context);
                IntentUtil.getInstance().toJiaCADTemplateActivity((Activity) context);
                break;
            case R.id.txt_change_password://修改密码
                IntentUtil.getInstance().toJiaForgetPasswordActivity((Activity) context);
                break;
            case R.id.txt_about://关于
                IntentUtil.getInstance().toJiaAboutActivitys((Activity) context);
                break;
            case R.id.txt_recommended_app://推荐应用
                UmengAppUtil.recommendToAll(context);
                recommendedApp();
                break;
            case R.id.layout_version://版本
                // The update-confirm flag is cleared on the application object before checkVersion
                // is asked to run.
                MyApplication.getInstance().setUpdateConfirm(false);
                MyApplication.getInstance().checkVersion(true);
                break;
            case R.id.txt_logout://安全退出
                showLogoutDialog();
                break;
            case R.id.txt_delZhangHao://注销清除账号
                showDeleteAccountDialog();
                break;
            case R.id.view_transparent://透明背景
                if (!isAnimation) {
                    animClose();
                }
                break;
        }
    }

    /**
     * Reads the share text from resources, records a WeChat event through UmengAppUtil, then
     * shares plain text to the WEIXIN platform. Each outcome is reported in a short toast prefixed
     * with the platform name; the start callback does nothing.
     */
    private void recommendedApp(){
        String text = getResources().getString(R.string.setting_share_weixin);
        //文本分享到微信
        UmengAppUtil.wx((BaseActivity) context);
        new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(new UMShareListener() {
                    /**
                     * @descrption 分享开始的回调
                     * @param platform 平台类型
                     */
                    @Override
                    public void onStart(SHARE_MEDIA platform) { }
                    /**
                     * @descrption 分享成功的回调
                     * @param platform 平台类型
                     */
                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        Toast.makeText(context, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
                    }
                    /**
                     * @descrption 分享失败的回调
                     * @param platform 平台类型
                     * @param t 错误原因
                     */
                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        Toast.makeText(context, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
                    }
                    /**
                     * @descrption 分享取消的回调
                     * @param platform 平台类型
                     */
                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        Toast.makeText(context, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
                    }
                })
                .withText(text).share();
    }


    /**
     * 退出登录
     */
    private void showLogoutDialog() {
        // The confirmation dialog holds the sign-out steps in its CallBack. delDeviceId runs
        // first, while AccountManager still holds the session. Then come the IM logout, analytics
        // sign-off and flush, SDK logout and local account logout, before moving to the next
        // screen. finish() runs after the next screen is started, so Back does not return to a
        // signed-out screen.
        new JiaBaseDialog( new CallBack() {
            @Override
            public void execute() {
                delDeviceId();
                JMessageClient.logout();//清除登录消息
                MobclickAgent.onProfileSignOff();//清除登录统计
                MobclickAgent.onKillProcess(context); // 进程结束前保存统计数据
                //功能服务sdk 退出登录
                MJSdkReqBean.SdkLogoutReq reqSdk = new MJSdkReqBean.SdkLogoutReq();
                MJSdk.getInstance().Execute(reqSdk.getString());
                AccountManager.getInstance().logout((BaseActivity) context);
                // Lands on the login screen; showDeleteAccountDialog runs the same steps but goes
                // to the register screen.
                IntentUtil.getInstance().toJiaLoginActivity(context);
                ((BaseActivity) context).finish();
            }
        }, "您是否要退出当前账号 ?", true).createAndShowDialog((BaseActivity) context);
    }

    //注销清除账号
    private void showDeleteAccountDialog() {
        // Performs the same sign-out sequence as showLogoutDialog behind its own confirmation
        // text, then opens the register screen with an explicit Intent and finishes the current
        // screen.
        new JiaBaseDialog( new CallBack() {
            @Override
            public void execute() {
                delDeviceId();
                JMessageClient.logout();//清除登录消息
                MobclickAgent.onProfileSignOff();//清除登录统计
                MobclickAgent.onKillProcess(context); // 进程结束前保存统计数据
                //功能服务sdk 退出登录
                MJSdkReqBean.SdkLogoutReq reqSdk = new MJSdkReqBean.SdkLogoutReq();
                MJSdk.getInstance().Execute(reqSdk.getString());
                AccountManager.getInstance().logout((BaseActivity) context);
                Intent intent = new Intent(context, JiaRegisterActivity.class);
                context.startActivity(intent);
                ((BaseActivity) context).finish();
            }
        }, "您是确定注销当前账号 ?", true).createAndShowDialog((BaseActivity) context);
    }

    /**
     * Returns VISIBLE from the moment animOpen runs until animClose's fade ends, and GONE after
     * that, so callers can tell whether the drawer is showing or mid-close.
     */
    public int getLayoutDrawerVis() {
        return layoutDrawer.getVisibility();
    }

    /**
     * 删除设备id
     */
    private void delDeviceId() {
        // When AccountManager has no stored registration ID, it is fetched from JPush and saved,
        // but only if JPush returns a non-empty one; an empty result leaves the stored value
        // empty. The delete request is then built either way.
        if (AccountManager.getInstance().getRegistrationID().isEmpty()) {
            String registrationID = JPushInterface.getRegistrationID(context.getApplicationContext());
            if (!registrationID.isEmpty()) {
                AccountManager.getInstance().setRegistrationID(registrationID);
            }
        }
        JiaDeviceDeleteRequest request = new JiaDeviceDeleteRequest();
        // The success callback ignores the response; only failures are surfaced.
        new JiaBaseAsyncHttpTask((BaseActivity) context, request) {
            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg, String body) {
            }

            @Override
            public void onError(String statusCode, String message) {
                ToastUtil.showMessage("删除设备ID失败");
                // The toast is shown first, and then the base class's own error handling still
                // runs through the super call.
                super.onError(statusCode, message);
            }
        };
    }
}
