/*
 * Settings screen that shows the app version and invite code, keeps one measurement switch in
 * SharedPreferences, and sends row clicks to other screens or actions. initListener registers this
 * activity as the click listener on each row, and onClick picks the action by view id. The user is
 * read from AccountManager when the activity object is created and supplies the invite code.
 * Binding an invite code, sharing to WeChat and logging out each start from onClick and finish in
 * their own callbacks.
 */
package com.jalreza.homedraw.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalreza.lib.MJSdk;
import cn.valririo.bean.MJHouseBean;
import cn.valririo.bean.MJSdkReqBean;
import cn.valririo.bean.UserInfoBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.Utils;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.dialog.JiaBaseDialog;
import cn.valririo.dialog.JiaBdcodeFileDialog;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaEditInvicodeRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.IntentUtil;
import cn.valririo.util.GPValues;
import cn.valririo.util.UmengAppUtil;
import cn.valririo.widget.SwitchView;

import com.jalreza.homedraw.MyApplication;
import com.jalreza.homedraw.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class JiaSettingActivity extends BaseTitleActivity implements View.OnClickListener
{
    private ActivityViewHolder viewHolder = new ActivityViewHolder();

    class ActivityViewHolder extends TitleViewHolder
    {
        TextView        tv_name;
        TextView        iv_invicode;
        TextView        tv_version;
        SwitchView      measure_just_int;
        LinearLayout    ly_mine, ly_setting_measure, ly_sugestion, ly_about, ly_edtipassword, ly_edtiinvicode, ly_version, ly_surveyguider, setting_shareto, ly_logout;
    }

    /**
     * Read once, when the activity instance is constructed, so an invite code bound later on this
     * screen is shown only through the label update in toBingInvicode.
     */
    private UserInfoBean user = AccountManager.getInstance().getUser();

    @Override
    protected TitleViewHolder initViewHolder()
    {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState)
    {
        viewHolder.mjsdk_nav_left.setVisibility(View.VISIBLE);
        viewHolder.mjsdk_head_title.setText("设置");
        viewHolder.mjsdk_nav_right_txt.setVisibility(View.INVISIBLE);
    }

    private SharedPreferences preferences;

    @Override
    protected void initViewDisplayBody(Bundle savedInstanceState)
    {
        super.initViewDisplayBody(savedInstanceState);
        viewHolder.tv_version.setText(Utils.getVersionName());
        // Both the preferences file name and the key are GPValues.MEASURE_SETTING; when nothing is
        // stored yet, the switch defaults to on.
        preferences = getSharedPreferences(GPValues.MEASURE_SETTING, Context.MODE_PRIVATE);
        boolean measureJustInt = preferences.getBoolean(GPValues.MEASURE_SETTING, true);

        // One editor is created here and shared by both switch callbacks, and each toggle commits
        // synchronously so the value is written before the callback returns.
        final SharedPreferences.Editor editor = preferences.edit();

        viewHolder.iv_invicode.setText(user.getInviteCode());
        viewHolder.measure_just_int.setState(measureJustInt);
        viewHolder.measure_just_int.setOnStateChangedListener(new SwitchView.OnStateChangedListener()
        {
            @Override
            public void toggleToOn()
            {
                // The callback sets the switch's visual state itself, then stores the same
                // boolean, so the switch and the stored value stay in step.
                viewHolder.measure_just_int.toggleSwitch(true);
                editor.putBoolean(GPValues.MEASURE_SETTING, true);
                editor.commit();
            }

            @Override
            public void toggleToOff()
            {
                viewHolder.measure_just_int.toggleSwitch(false);
                editor.putBoolean(GPValues.MEASURE_SETTING, false);
                editor.commit();
            }
        });
    }

    @Override
    protected void initListener(Bundle savedInstanceState)
    {
        super.initListener(savedInstanceState);
        viewHolder.ly_mine.setOnClickListener(this);
        viewHolder.ly_logout.setOnClickListener(this);
        viewHolder.ly_setting_measure.setOnClickListener(this);
        viewHolder.ly_sugestion.setOnClickListener(this);
        viewHolder.ly_about.setOnClickListener(this);
        viewHolder.ly_edtipassword.setOnClickListener(this);
        viewHolder.ly_edtipassword.setOnClickListener(this);
        viewHolder.ly_version.setOnClickListener(this);
        viewHolder.ly_edtiinvicode.setOnClickListener(this);
        viewHolder.ly_surveyguider.setOnClickListener(this);
        viewHolder.setting_shareto.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ly_edtipassword:
            {
                IntentUtil.getInstance().toJiaForgetPasswordActivity(activity);
            }
            break;
            case R.id.ly_edtiinvicode:
            {
                // The code entered in the dialog is passed to toBingInvicode, which sends it to
                // the server.
                JiaBdcodeFileDialog fileDialog = new JiaBdcodeFileDialog(new CallBack<String>()
                {
                    @Override
                    public void execute(String o)
                    {
                        super.execute(o);
                        toBingInvicode(o);
                    }
                });
                fileDialog.createAndShowDialog(activity);
            }
            break;
            case R.id.ly_about:
            {
                IntentUtil.getInstance().toJiaAboutActivitys(activity);
            }
            break;
            case R.id.ly_sugestion:
            {
                IntentUtil.getInstance().toJiaSugestionActivity(activity);
            }
            break;
            case R.id.ly_mine:
            {
                UmengAppUtil.measure(activity);
                IntentUtil.getInstance().toJiaMeasureActivity(activity);
            }
            break;
            case R.id.setting_shareto:
            {
                toShare();
            }
            break;
            case R.id.ly_version:
            {
                // Clears the application's update-confirm flag before starting a version check
                // with true.
                MyApplication.getInstance().setUpdateConfirm(false);
                MyApplication.getInstance().checkVersion(true);
            }
            break;
            case R.id.ly_surveyguider:
            {
                // A house bean with only its village set to the guide label opens the house
                // screen; the remaining arguments are fixed values.
                MJHouseBean bean = new MJHouseBean();
                bean.setVillage("新手引导");
                IntentUtil.getInstance().toJiaMyHouseActivity(activity, bean, 1, 0, true, false);
            }
            break;
            case R.id.ly_logout:
            {
                // After confirmation, logout runs in order: analytics sign-off, then the SDK
                // logout request serialized by getString and passed to MJSdk.Execute, then local
                // account logout, then the login screen.
                JiaBaseDialog dialog = new JiaBaseDialog(new CallBack()
                {
                    @Override
                    public void execute()
                    {
                        //统计退出登录啦
                        MobclickAgent.onProfileSignOff();
                        MobclickAgent.onKillProcess(JiaSettingActivity.this);
                        MJSdkReqBean.SdkLogoutReq req = new MJSdkReqBean.SdkLogoutReq();
                        MJSdk.getInstance().Execute(req.getString());
                        AccountManager.getInstance().logout(activity);
                        IntentUtil.getInstance().toJiaLoginActivity(activity);
                    }
                }, "确定退出登录 ?", true);
                dialog.createAndShowDialog(activity);
            }
            break;
        }
    }


    private void toShare()
    {
        // The share text comes from a string resource and is sent through Umeng ShareAction to
        // WeChat; each callback shows a toast that includes the platform name.
        String shareText = getResources().getString(R.string.setting_share_weixin);
        UmengAppUtil.wx(activity);
        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(new UMShareListener()
        {
            @Override
            public void onStart(SHARE_MEDIA platform)
            {
            }

            @Override
            public void onResult(SHARE_MEDIA platform)
            {
                Toast.makeText(activity, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t)
            {
                Toast.makeText(activity, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform)
            {
                Toast.makeText(activity, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
            }
        }).withText(shareText).share();
    }

    private void toBingInvicode(final String inviteCode)
    {
        // The handler does not call super; it only writes the code that was sent into the label,
        // not a value read from the response body.
        JiaEditInvicodeRequest editInvicodeModel = new JiaEditInvicodeRequest();
        editInvicodeModel.setInviteCode(inviteCode);
        new JiaBaseAsyncHttpTask<JiaEditInvicodeRequest>(activity, editInvicodeModel)
        {
            public void onNormal(JiaBaseResponse baseObjectModel, String errorMsg, String body)
            {
                viewHolder.iv_invicode.setText(inviteCode);
            }
        };
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.jia_setting_activity;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request code 15 with a non-null Intent does anything: it reads the MJHouseBean
        // stored under "bean_extra" and opens the look-at-house screen. Code 13 and any other code
        // are ignored.
        switch (requestCode)
        {
            case 13:
                break;
            case 15:
            {
                if (data != null)
                {
                    MJHouseBean bean = (MJHouseBean) data.getSerializableExtra("bean_extra");
                    IntentUtil.getInstance().toJiaLookMyHouseActivity(activity, bean, false, false, false, null, false);
                }
            }
            break;
        }
    }
}
