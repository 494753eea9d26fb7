/*
 * Launches the app's screens from one place. Each method builds an explicit Intent for a fixed
 * Activity class, attaches arguments under string keys, and starts it either plainly or for a
 * result with a fixed or caller-supplied request code. Most keys are generic (string_extra,
 * int_extra, bean_extra, boolean_extra and numbered variants), so their meaning depends on the
 * target screen, and the receiver must read each one with the same key and type. Callers reach the
 * methods through the singleton from getInstance. Several launches also register the caller with
 * the application object through SetCurrActivity, which casts the caller to BaseActivity.
 */
package cn.valririo.toolkit;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import cn.valririo.bean.JiaHouseModuleBean;
import cn.valririo.bean.JiaNeedItemBean;
import cn.valririo.bean.JiaPhotoBean;
import cn.valririo.bean.MJHouseBean;
import cn.valririo.bean.ReportNeedModel;
import cn.valririo.bean.SanDuBean;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.response.JiaVersionUpdateResponse;

import com.jalreza.homedraw.MyApplication;
import com.jalreza.homedraw.activity.CustomTextPickerDialogActivity;
import com.jalreza.homedraw.activity.EditNeedActivity;
import com.jalreza.homedraw.activity.EditNeedInfoActivity;
import com.jalreza.homedraw.activity.JMMViewActivity;
import com.jalreza.homedraw.activity.JiaAboutActivity;
import com.jalreza.homedraw.activity.JiaAddBaoJiaTemplateActivity;
import com.jalreza.homedraw.activity.JiaAdvertClickActivity;
import com.jalreza.homedraw.activity.JiaAreaListActivity;
import com.jalreza.homedraw.activity.JiaBaoJiaActivity;
import com.jalreza.homedraw.activity.JiaBaoJiaInfoActivity;
import com.jalreza.homedraw.activity.JiaBenefitPopularizeActivity;
import com.jalreza.homedraw.activity.JiaBuySuperVIPActivity;
import com.jalreza.homedraw.activity.JiaCADTemplateActivity;
import com.jalreza.homedraw.activity.JiaCustomProcedureView;
import com.jalreza.homedraw.activity.JiaDistributionBoxSettingActivity;
import com.jalreza.homedraw.activity.JiaDrawingActivity;
import com.jalreza.homedraw.activity.JiaForgetPasswordActivity;
import com.jalreza.homedraw.activity.JiaHomeActivity;
import com.jalreza.homedraw.activity.JiaHouseBackupListActivity;
import com.jalreza.homedraw.activity.JiaHouseOtherInfoActivity;
import com.jalreza.homedraw.activity.JiaHydroelectricDetailedListActivity;
import com.jalreza.homedraw.activity.JiaIntelligentLayoutActivity;
import com.jalreza.homedraw.activity.JiaJMMAgreementTxtActivity;
import com.jalreza.homedraw.activity.JiaLauWindowActivity;
import com.jalreza.homedraw.activity.JiaLaunchWindowActivity;
import com.jalreza.homedraw.activity.JiaLoginActivity;
import com.jalreza.homedraw.activity.JiaLookatHouseActivity;
import com.jalreza.homedraw.activity.JiaMarketingGuestActivity;
import com.jalreza.homedraw.activity.JiaMaterialCalculateActivity;
import com.jalreza.homedraw.activity.JiaMeasureActivity;
import com.jalreza.homedraw.activity.JiaMemberCenterActivity;
import com.jalreza.homedraw.activity.JiaMineMsgActivity;
import com.jalreza.homedraw.activity.JiaNeedReportByRoomActivity;
import com.jalreza.homedraw.activity.JiaNewFeaturesActivity;
import com.jalreza.homedraw.activity.JiaNormalWebActivity;
import com.jalreza.homedraw.activity.JiaPlayVideoActivity;
import com.jalreza.homedraw.activity.JiaSelectCityActivity;
import com.jalreza.homedraw.activity.JiaSelectEffectCityActivity;
import com.jalreza.homedraw.activity.JiaSelectNeedItemActivity;
import com.jalreza.homedraw.activity.JiaSetBaoJiaTemplateActivity;
import com.jalreza.homedraw.activity.JiaSettingActivity;
import com.jalreza.homedraw.activity.JiaShareActivity;
import com.jalreza.homedraw.activity.JiaSosHelpActivity;
import com.jalreza.homedraw.activity.JiaSugestionActivity;
import com.jalreza.homedraw.activity.JiaUpdateVersionActivity;
import com.jalreza.homedraw.activity.JiaVideoPlayHelpActivity;
import com.jalreza.homedraw.activity.JiaWxBindActivity;
import com.jalreza.homedraw.activity.SanduBindActivity;
import com.jalreza.homedraw.activity.SharedCADToShejijia;
import com.jalreza.homedraw.activity.SwitchActivity;
import com.jalreza.homedraw.activity.bim.MJ6FeeLayoutActivity;
import com.jalreza.homedraw.activity.intelligent_measure.MJ6HouseListActivity;
import com.jalreza.imagenote.JMMImgNoteActivity;

import java.util.ArrayList;

/**
 * 界面跳转管理类
 */
public class IntentUtil {

    /**
     * Created on the first getInstance call; bUpdateNoticed is the only per-object state it
     * carries.
     */
    private static IntentUtil instance = null;

    /**
     * Returns the same object on every call after the first.
     */
    public static IntentUtil getInstance() {
        if (instance == null) {
            instance = new IntentUtil();
        }
        return instance;
    }

    /**
     * The generic helpers put no extras, so the target sees its own default for every key it
     * reads.
     */
    public void startActivity(Activity context, Class<? extends Activity> cls) {
        Intent intent = new Intent(context, cls);
        context.startActivity(intent);
    }

    /**
     * The result comes back to context's onActivityResult with iRequest as the request code.
     */
    public void startActivityForResult(Activity context, Class<? extends Activity> cls, int iRequest) {
        Intent intent = new Intent(context, cls);
        context.startActivityForResult(intent, iRequest);
    }

    /**
     * Starts a Service rather than an Activity, with the same explicit Intent form and no extras.
     */
    public void startService(Activity context, Class<? extends Service> cls) {
        Intent i = new Intent(context, cls);
        context.startService(i);
    }

    // 忘记密码
    public void toJiaForgetPasswordActivity(Activity ctx) {
        startActivity(ctx, JiaForgetPasswordActivity.class);
    }

    // 服务条款
    public void toJiaJMMAgreementTxtActivity(Activity ctx) {
        startActivity(ctx, JiaJMMAgreementTxtActivity.class);
    }

    // 获取CAD模板
    public void toJiaCADTemplateActivity(Activity ctx) {
        startActivity(ctx, JiaCADTemplateActivity.class);
    }

    // 获取CAD模板
    public void toJiaCADTemplateActivity2(Activity ctx, String cad_url) {
        // Same screen as toJiaCADTemplateActivity, but passes a URL under "cad_url"; the plain
        // variant leaves that key absent, so getStringExtra on it returns null there.
        Intent intent = new Intent(ctx, JiaCADTemplateActivity.class);
        intent.putExtra("cad_url", cad_url);
        ctx.startActivity(intent);
    }

    // 选择地区
    public void toJiaAreaListActivity(Activity ctx, String city, int type) {
        Intent intent = new Intent(ctx, JiaAreaListActivity.class);
        // city goes under string_extra and type under int_extra; JiaAreaListActivity must read
        // them with these exact keys and types.
        intent.putExtra("string_extra", city);
        intent.putExtra("int_extra", type);
        ctx.startActivity(intent);
    }

    // 分享
    public void toJiaShareActivity(Activity ctx, MJHouseBean houseBean, JiaHouseModuleBean selectedBean) {
        Intent intent = new Intent(ctx, JiaShareActivity.class);
        intent.putExtra("house", houseBean);
        // houseFile is optional: with a null selectedBean the key is never put, so the receiver's
        // read of it gives null.
        if (selectedBean != null) {
            intent.putExtra("houseFile", selectedBean);
        }
        // Request code 18 is also used by toJiaOtherInfoActivity, so the caller's onActivityResult
        // sees the same code from either screen.
        ctx.startActivityForResult(intent, 18);
    }

    // 更多操作
    public void toJiaOtherInfoActivity(Activity ctx, MJHouseBean houseBean, String isEditRole) {
        Intent intent = new Intent(ctx, JiaHouseOtherInfoActivity.class);
        intent.putExtra("house", houseBean);
        // isEditRole travels as a String under string_extra, not as a boolean.
        intent.putExtra("string_extra", isEditRole);
        ctx.startActivityForResult(intent, 18);
    }

    // 更新版本
    private boolean bUpdateNoticed = false;

    public void toJiaUpdateVersionActivity(Activity ctx, JiaVersionUpdateResponse updateBean, boolean bAutoUpdate) {
        // The flag and the application's SetUpdateing(true) are both set before the screen starts;
        // the result returns with request code 14.
        bUpdateNoticed = true;
        MyApplication.getInstance().SetUpdateing(true);
        Intent intent = new Intent(ctx, JiaUpdateVersionActivity.class);
        intent.putExtra("bean_extra", updateBean);
        ctx.startActivityForResult(intent, 14);
    }

    // 登录注册主界面
    public void toJiaLoginActivity(Activity ctx) {
        startActivity(ctx, JiaLoginActivity.class);
    }

    // 房屋
    public void toJiaHomeActivity(Activity ctx, boolean isLogin, int house_id, String shareUserid,
            String invited_in_id) {
        // Extras match toJiaSwitchActivity key for key: isLogin under boolean_extra, house_id
        // under int_extra2, shareUserid under string_extra and invited_in_id under string_extra2.
        Intent intent = new Intent(ctx, JiaHomeActivity.class);
        intent.putExtra("boolean_extra", isLogin);
        intent.putExtra("int_extra2", house_id);
        intent.putExtra("string_extra", shareUserid);
        intent.putExtra("string_extra2", invited_in_id);
        ctx.startActivity(intent);
    }

    /**
     * The Context overloads accept any Context and pass no extras, so the target reads its own
     * defaults for the keys the longer forms set.
     */
    public void toJiaHomeActivity(Context ctx) {
        Intent intent = new Intent(ctx, JiaHomeActivity.class);
        ctx.startActivity(intent);
    }

    public void toJiaLoginActivity(Context ctx) {
        Intent intent = new Intent(ctx, JiaLoginActivity.class);
        ctx.startActivity(intent);
    }

    // 我的消息
    public void toJiaMyMsgActivity(Activity ctx, boolean isLogin) {
        Intent intent = new Intent(ctx, JiaMineMsgActivity.class);
        intent.putExtra("boolean_extra", isLogin);
        ctx.startActivity(intent);
    }

    // 我的设置
    public void toJiaSettingActivity(Activity ctx) {
        Intent intent = new Intent(ctx, JiaSettingActivity.class);
        ctx.startActivity(intent);
    }

    // 启屏广告
    public void toJiaLaunchWindowActivity(Activity ctx, String lau_url, boolean goHome, int activityType) {
        Intent intent;
        // Targets JiaLauWindowActivity, a different class from toJiaLaunchWindowActivitys, with
        // the URL under string_extra rather than lau_url and activityType as an int under
        // id_extra.
        intent = new Intent(ctx, JiaLauWindowActivity.class);
        intent.putExtra("boolean_extra", goHome);
        intent.putExtra("string_extra", lau_url);
        intent.putExtra("id_extra", activityType);
        ctx.startActivity(intent);
    }

    public void toJiaWxBindActivity(Activity ctx) {
        Intent intent = new Intent(ctx, JiaWxBindActivity.class);
        ctx.startActivity(intent);
    }

    // 三度绑定
    public void toSanduBindActivity(Activity ctx, String tag, String house_id, SanDuBean bind_info) {
        Intent intent = new Intent(ctx, SanduBindActivity.class);

        // house_id is a String here, whereas the home and switch launches pass an int house id
        // under int_extra2.
        intent.putExtra("string_extra", house_id);
        intent.putExtra("bean_extra", bind_info);
        // A null tag leaves string_extra2 out of the Intent entirely, so hasExtra on it is false.
        if (tag != null) {
            intent.putExtra("string_extra2", tag);
        }

        // The result returns with request code 17.
        ctx.startActivityForResult(intent, 17);
    }

    // 房屋
    public void toJiaSwitchActivity(Activity ctx, boolean isLogin, int house_id, String shareUserid,
            String invited_in_id) {
        // Same extras and keys as the five-argument toJiaHomeActivity, sent to SwitchActivity
        // instead.
        Intent intent = new Intent(ctx, SwitchActivity.class);
        intent.putExtra("boolean_extra", isLogin);
        intent.putExtra("int_extra2", house_id);
        intent.putExtra("string_extra", shareUserid);
        intent.putExtra("string_extra2", invited_in_id);
        ctx.startActivity(intent);
    }

    // 诚邀用户
    public void toJiaMaketingGusetActivity(Activity ctx) {
        startActivity(ctx, JiaMarketingGuestActivity.class);
    }

    // 编辑照片备注
    public void toJiaImageNoteActivity(Activity ctx, JiaPhotoBean bean) {
        Intent intent = new Intent(ctx, JMMImgNoteActivity.class);
        intent.putExtra("bean_extra", bean);
        // Request code 13 is shared with the JMMViewActivity launches whose style falls outside
        // their request-15 range.
        ctx.startActivityForResult(intent, 13);
        // The cast runs after the launch, so a caller that is not a BaseActivity gets a
        // ClassCastException after the note screen has already been started.
        MyApplication.getInstance().SetCurrActivity((BaseActivity) ctx);
    }

    // 提交建议
    public void toJiaSugestionActivity(Activity ctx) {
        startActivity(ctx, JiaSugestionActivity.class);
    }

    // 关于我们
    public void toJiaAboutActivitys(Activity ctx) {
        startActivity(ctx, JiaAboutActivity.class);
    }

    // 求助
    public void toJiaSosHelpActivitys(Activity ctx, String sos_url) {
        // The URL is stored in AccountManager before the launch and also sent as the sos_url
        // extra, so it is reachable both from the new screen's Intent and through AccountManager
        // later.
        AccountManager.getInstance().setSosHelpUrl(sos_url);
        Intent intent = new Intent(ctx, JiaSosHelpActivity.class);
        intent.putExtra("sos_url", sos_url);
        ctx.startActivity(intent);
    }

    // 帮助视频
    public void toJiaVideoPlayHelpActivitys(Activity ctx, String video_url) {
        Intent intent = new Intent(ctx, JiaVideoPlayHelpActivity.class);
        intent.putExtra("video_url", video_url);
        ctx.startActivity(intent);
    }

    // 启动广告
    public void toJiaLaunchWindowActivitys(Activity ctx, String launWindow_url) {
        Intent intent = new Intent(ctx, JiaLaunchWindowActivity.class);
        intent.putExtra("lau_url", launWindow_url);
        ctx.startActivity(intent);
    }

    // 福利推广
    public void toJiaBenefitPopularizeActivity(Activity ctx, boolean bIsVip) {
        Intent intent = new Intent(ctx, JiaBenefitPopularizeActivity.class);
        // The same "isvip" key is read by JiaMemberCenterActivity in toJiaMemberCenterActivity.
        intent.putExtra("isvip", bIsVip);
        ctx.startActivity(intent);
    }

    // 进入会员中心
    public void toJiaMemberCenterActivity(Activity ctx, boolean bIsVip) {
        Intent intent = new Intent(ctx, JiaMemberCenterActivity.class);
        intent.putExtra("isvip", bIsVip);
        ctx.startActivity(intent);
    }

    // 进入会员中心 参数2
    public void toJiaMemberCenterActivity2(Activity ctx, String url) {
        // Same target as toJiaMemberCenterActivity but sends only url; here isvip is absent, and
        // the boolean form sends no url.
        Intent intent = new Intent(ctx, JiaMemberCenterActivity.class);
        intent.putExtra("url", url);
        ctx.startActivity(intent);
    }

    // 广告点击
    public void toJiaAdvertHelpActivitys(Activity ctx, String advert) {
        Intent intent = new Intent(ctx, JiaAdvertClickActivity.class);
        intent.putExtra("advert_url", advert);
        ctx.startActivity(intent);
    }

    // 自定义流程
    public void toJiaCustomProcedureActivitys(Activity ctx) {
        startActivity(ctx, JiaCustomProcedureView.class);
    }

    public void toSharedCADToShejijiaActivitys(Activity ctx, String share_img, String share_info) {
        Intent intent = new Intent(ctx, SharedCADToShejijia.class);
        // share_img goes under string_extra and share_info under string_extra2.
        intent.putExtra("string_extra", share_img);
        intent.putExtra("string_extra2", share_info);
        ctx.startActivity(intent);
    }

    public void toJiaMeasureActivity(Activity ctx) {
        startActivity(ctx, JiaMeasureActivity.class);
    }

    public void toJiaBackupListActivity(Activity ctx) {
        startActivity(ctx, JiaHouseBackupListActivity.class);
    }

    // 房屋列表
    public void toJiaMyHouseListActivity(Activity ctx, MJHouseBean houseBean) {
        Intent intent = new Intent(ctx, MJ6HouseListActivity.class);
        intent.putExtra("bean_extra", houseBean);
        // optionType is always SELECTED_TO_ACTIVITY_RESULT here, yet the request code is 15, not
        // the 23 that toMainMyHouseListActivityOfMJ6 uses for that same option, so the caller must
        // check for 15.
        intent.putExtra("optionType", MJ6HouseListActivity.SELECTED_TO_ACTIVITY_RESULT);
        ctx.startActivityForResult(intent, 15);
        // Throws ClassCastException if ctx is not a BaseActivity, after the list screen has
        // already been started.
        MyApplication.getInstance().SetCurrActivity((BaseActivity) ctx);
    }

    // 房屋列表，按操作类型决定是否等待返回结果
    public void toMainMyHouseListActivityOfMJ6(Activity ctx, MJHouseBean houseBean, String titleName, String optionType) {
        Intent intent = new Intent(ctx, MJ6HouseListActivity.class);
        intent.putExtra("bean_extra", houseBean);
        intent.putExtra("titleName", titleName);
        intent.putExtra("optionType", optionType);
        // optionType must not be null, because equals is called on it. "selectedToActivityResult"
        // returns on code 23 and "selectedMoreHouse" on 27. Any other value starts the list
        // without waiting for a result.
        if (optionType.equals(MJ6HouseListActivity.SELECTED_TO_ACTIVITY_RESULT)) {
            ctx.startActivityForResult(intent, 23);
        } else if (optionType.equals(MJ6HouseListActivity.SELECTED_MORE_HOUSE)) {
            ctx.startActivityForResult(intent, 27);
        } else {
            ctx.startActivity(intent);
        }

        // Runs after whichever of the three launches was taken, so the same cast rule applies to
        // every optionType.
        MyApplication.getInstance().SetCurrActivity((BaseActivity) ctx);
    }

    public void toJiaLookMyHouseActivity(Activity ctx, MJHouseBean houseBean, boolean bShared, boolean bLock,
            boolean bBaojiaInfo, SanDuBean info, boolean need_info) {
        Intent intent = new Intent(ctx, JiaLookatHouseActivity.class);
        // Two beans travel here: the house under bean_extra and the SanDuBean under bean_extra2,
        // with four flags under boolean_extra to boolean_extra4.
        intent.putExtra("bean_extra", houseBean);
        intent.putExtra("boolean_extra", bShared);
        intent.putExtra("boolean_extra2", bLock);
        intent.putExtra("boolean_extra3", bBaojiaInfo);
        intent.putExtra("boolean_extra4", need_info);
        intent.putExtra("bean_extra2", info);
        // Request code 15, the same code the house list and the lower JMMView styles return on.
        ctx.startActivityForResult(intent, 15);
        // Here a caller that is not a BaseActivity is tolerated: the cast failure is caught and
        // the registration is simply skipped, unlike the other SetCurrActivity calls.
        try {
            MyApplication.getInstance().SetCurrActivity((BaseActivity) ctx);
        } catch (java.lang.ClassCastException e) {

        }
    }

    public void toJiaMyHouseActivity(Activity ctx, MJHouseBean houseBean, int style, int pos, String htmlUrl,
            boolean bShared, String titleStr) {
        // In this htmlUrl overload bShared goes under boolean_extra3, while the bLock overload
        // puts bShared under boolean_extra4, so JMMViewActivity sees it under a different key
        // depending on the entry path.
        Intent intent = new Intent(ctx, JMMViewActivity.class);
        intent.putExtra("bean_extra", houseBean);
        intent.putExtra("int_extra", style);
        intent.putExtra("id_extra", pos);
        intent.putExtra("string_extra", htmlUrl);
        intent.putExtra("string_extra2", titleStr);
        intent.putExtra("boolean_extra3", bShared);
        // Styles 1 to 4 return on code 15 and any other style on 13; for example style 4 gives 15
        // here but 13 in the other overload, which maps only 1 to 3 to 15.
        if (style == 1 || style == 2 || style == 3 || style == 4) {
            ctx.startActivityForResult(intent, 15);
        } else {
            ctx.startActivityForResult(intent, 13);
        }
        MyApplication.getInstance().SetCurrActivity((BaseActivity) ctx);
    }

    /**
     * 
     * @param ctx
     * @param houseBean
     * @param style 类型
     * @param pos 传递参数
     * @param bShared 是否发送共享
     * @param bLock 判断是否锁定
     */
    public void toJiaMyHouseActivity(Activity ctx, MJHouseBean houseBean, int style, int pos, boolean bShared,
            boolean bLock) {
        // pos goes under id_extra as an int, and bLock under boolean_extra2.
        Intent intent = new Intent(ctx, JMMViewActivity.class);
        intent.putExtra("bean_extra", houseBean);
        intent.putExtra("int_extra", style);
        intent.putExtra("boolean_extra2", bLock);
        intent.putExtra("boolean_extra4", bShared);
        intent.putExtra("id_extra", pos);
        // Styles 1, 2 and 3 return on 15; style 4, 0 or any other value returns on 13.
        if (style == 1 || style == 2 || style == 3) {
            ctx.startActivityForResult(intent, 15);
        } else {
            ctx.startActivityForResult(intent, 13);
        }
        MyApplication.getInstance().SetCurrActivity((BaseActivity) ctx);
    }

    // 播放视频
    public void toJiaPlayVideoActivity(Activity ctx, String homeVideoUrl) {
        Intent intent = new Intent(ctx, JiaPlayVideoActivity.class);
        intent.putExtra("string_extra", homeVideoUrl);
        ctx.startActivity(intent);
        // A plain launch with no result, yet the caller is still registered, with the same cast
        // after the launch.
        MyApplication.getInstance().SetCurrActivity((BaseActivity) ctx);
    }

    public void toJiaNormalWebActivity(Activity ctx, int pos) {
        // This one-argument form leaves string_extra unset, so the web screen's getStringExtra for
        // the URL returns null.
        Intent intent = new Intent(ctx, JiaNormalWebActivity.class);
        intent.putExtra("int_extra", pos);
        ctx.startActivity(intent);
    }

    public void toJiaNormalWebActivity(Activity ctx, int type, String htmlUrl) {
        Intent intent = new Intent(ctx, JiaNormalWebActivity.class);
        // type is an int under int_extra, the same key the one-argument form uses for pos.
        intent.putExtra("int_extra", type);
        intent.putExtra("string_extra", htmlUrl);
        ctx.startActivity(intent);
    }

    public void toJiaMaterialCalculateActivity(Activity ctx, MJHouseBean houseBean) {
        Intent intent = new Intent(ctx, JiaMaterialCalculateActivity.class);
        intent.putExtra("bean_extra", houseBean);
        ctx.startActivity(intent);
    }

    public void toJiaNeedReportByRoomActivity(Activity ctx, MJHouseBean bean) {
        Intent intent = new Intent(ctx, JiaNeedReportByRoomActivity.class);
        intent.putExtra("bean_extra", bean);
        ctx.startActivity(intent);
    }

    public void toJiaBaoJiaActivity(Activity ctx, MJHouseBean bean, boolean isNew) {
        Intent intent = new Intent(ctx, JiaBaoJiaActivity.class);
        intent.putExtra("bean_extra", bean);
        // isNew is carried under boolean_extra next to the house bean.
        intent.putExtra("boolean_extra", isNew);
        ctx.startActivity(intent);
    }

    public void toJiaBaoJiaInfoActivity(Activity ctx, MJHouseBean bean) {
        Intent intent = new Intent(ctx, JiaBaoJiaInfoActivity.class);
        intent.putExtra("bean_extra", bean);
        ctx.startActivity(intent);
    }

    public void toJiaSetBaoJiaTemplateActivity(Activity ctx) {
        Intent intent = new Intent(ctx, JiaSetBaoJiaTemplateActivity.class);
        ctx.startActivity(intent);
    }

    public void toJiaBuyVIPActivity(Activity ctx) {
        // Same target as toJiaBuySuperVIPActivity: this form waits for a result on code 19 and
        // sends no mobile, while the other sends the mobile under string_extra and does not wait.
        Intent intent = new Intent(ctx, JiaBuySuperVIPActivity.class);
        ctx.startActivityForResult(intent, 19);
    }

    public void toJiaBuySuperVIPActivity(Activity ctx, String mobile) {
        Intent intent = new Intent(ctx, JiaBuySuperVIPActivity.class);
        intent.putExtra("string_extra", mobile);
        ctx.startActivity(intent);
    }

    public void toJiaNewFeaturesActivity(Activity ctx, int style) {
        Intent intent = new Intent(ctx, JiaNewFeaturesActivity.class);
        intent.putExtra("int_extra", style);
        // Code 19 is also used by toJiaBuyVIPActivity, so the caller cannot tell the two apart by
        // request code alone.
        ctx.startActivityForResult(intent, 19);
    }

    public void toJiaIntelligentLayoutActivity(Activity ctx, MJHouseBean bean) {
        Intent intent = new Intent(ctx, JiaIntelligentLayoutActivity.class);
        intent.putExtra("bean_extra", bean);
        ctx.startActivity(intent);
    }

    public void toJiaDistributionBoxSettingActivity(Activity ctx, MJHouseBean bean, String type) {
        Intent intent = new Intent(ctx, JiaDistributionBoxSettingActivity.class);
        intent.putExtra("bean_extra", bean);
        // type is a String under string_extra.
        intent.putExtra("string_extra", type);
        ctx.startActivity(intent);
    }

    public void toJiaDrawingActivity(Activity ctx, MJHouseBean bean, String designId, int style) {
        Intent intent = new Intent(ctx, JiaDrawingActivity.class);
        // designId is a String under id_extra, while JMMViewActivity launches put an int pos under
        // that same key.
        intent.putExtra("bean_extra", bean);
        // designId is a String, so the receiver must read "id_extra" with getStringExtra, even
        // though other launches in this class put an int under that key.
        intent.putExtra("id_extra", designId);
        intent.putExtra("int_extra", style);
        ctx.startActivity(intent);
    }

    public void toFeeLayoutActivity(Activity ctx, MJHouseBean houseBean) {
        Intent intent = new Intent(ctx, MJ6FeeLayoutActivity.class);
        intent.putExtra("bean_extra", houseBean);
        ctx.startActivity(intent);
    }

    public void toJiaHydroelectricDetailedListActivity(Activity ctx, MJHouseBean mHouseBean) {
        Intent intent = new Intent(ctx, JiaHydroelectricDetailedListActivity.class);
        intent.putExtra("bean_extra", mHouseBean);
        ctx.startActivity(intent);
    }

    public void toJiaCustomTextPickerDialogActivity(Activity ctx, Fragment fragment, String title, ArrayList<String> data,
            int requestCode) {
        // ctx only builds the Intent; fragment starts it, so the result goes to the fragment's
        // onActivityResult, and fragment must be non-null and attached to an activity or the
        // support library throws.
        Intent intent = new Intent(ctx, CustomTextPickerDialogActivity.class);
        intent.putExtra("string_extra", title);
        // Intent has no ArrayList overload of putExtra, so this resolves to the Serializable one;
        // the receiver reads it with getSerializableExtra and casts back.
        intent.putExtra("bean_extra", data);
        fragment.startActivityForResult(intent, requestCode);
    }

    public void toJiaSelectCityActivity(Activity ctx, boolean includeNearby) {
        Intent intent = new Intent(ctx, JiaSelectCityActivity.class);
        intent.putExtra("boolean_extra", includeNearby);
        // Code 22 is shared with toJiaSelectEffectCityActivity, which sends no includeNearby flag.
        ctx.startActivityForResult(intent, 22);
    }

    public void toJiaSelectEffectCityActivity(Activity ctx) {
        Intent intent = new Intent(ctx, JiaSelectEffectCityActivity.class);
        ctx.startActivityForResult(intent, 22);
    }

    public void toJiaAddBaoJiaTemplateActivity(Activity ctx, int bType, int tempId, String tempName,
            boolean isDefaultChecked, int request) {
        Intent intent = new Intent(ctx, JiaAddBaoJiaTemplateActivity.class);
        intent.putExtra("int_extra", bType);
        // Optional extras are put only when meaningful: tempId must be positive, the flag true and
        // the name non-null and non-empty. For example tempId 0, false and a null name send only
        // int_extra, and the receiver falls back to its defaults for the rest.
        if (tempId > 0) {
            intent.putExtra("int_extra2", tempId);
        }
        if (isDefaultChecked) {
            intent.putExtra("boolean_extra", isDefaultChecked);
        }
        if (!TextUtils.isEmpty(tempName)) {
            intent.putExtra("string_extra", tempName);
        }
        // The request code comes from the caller, so the caller's onActivityResult must match
        // whatever value it passed.
        ctx.startActivityForResult(intent, request);
    }

    public void toJiaSelectNeedItemActivity(Activity ctx, int roomId, boolean isDeleteMode, ArrayList<ReportNeedModel> data,
            int requestCode) {
        Intent intent = new Intent(ctx, JiaSelectNeedItemActivity.class);
        intent.putExtra("int_extra", roomId);
        intent.putExtra("boolean_extra", isDeleteMode);
        // This list also goes through the Serializable overload, so the list and each
        // ReportNeedModel in it must be serializable when the Intent is delivered.
        intent.putExtra("bean_extra", data);
        ctx.startActivityForResult(intent, requestCode);
    }

    public void toEditNeedActivity(Activity ctx, String roomName, String needName, int isUpdate, int updatePos, int requestCode) {
        Intent intent = new Intent(ctx, EditNeedActivity.class);
        intent.putExtra("string_extra", roomName);
        intent.putExtra("string_extra2", needName);
        // isUpdate is an int under int_extra, not a boolean; updatePos goes under int_extra2.
        intent.putExtra("int_extra", isUpdate);
        intent.putExtra("int_extra2", updatePos);
        ctx.startActivityForResult(intent, requestCode);
    }

    public void toEditNeedInfoActivity(Activity ctx, JiaNeedItemBean needItem, int requestCode) {
        Intent intent = new Intent(ctx, EditNeedInfoActivity.class);
        intent.putExtra("bean_extra", needItem);
        // The request code is the caller's, as with the other need-editing launches.
        ctx.startActivityForResult(intent, requestCode);
    }
}
