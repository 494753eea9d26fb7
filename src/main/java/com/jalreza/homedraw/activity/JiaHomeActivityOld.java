/*
 * Hosts the main screen: a title bar and a bottom bar with four tabs. Three of the tabs swap a
 * page view into home_container, and the fourth opens a separate activity. initViewDisplayBody
 * builds the home page eagerly and sends a user-info request that may open a launch window. The
 * measuring and tutorial pages are built on first selection and kept in fields, so switching back
 * to them reuses the same instance. mCurrPage records the shown page and decides where
 * onActivityResult forwards results, while mHolder lets the page views change the title bar.
 */
package com.jalreza.homedraw.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.bean.UserInfoBean;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaGetUserInfoRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseBack2ExitActivity;
import cn.valririo.toolkit.IntentUtil;
import cn.valririo.util.EmptyUtils;

import com.jalreza.bluetooth.ACSUtilityService;
import com.jalreza.homedraw.R;

//美家在线  底层
public class JiaHomeActivityOld extends BaseBack2ExitActivity implements View.OnClickListener {

    /**
     * Page identifiers stored in mCurrPage when a tab's view is shown; onActivityResult compares
     * against them to route results.
     */
    private static final int PAGE_HOME = 0;
    private static final int PAGE_SUISHOULIANG = 1;
    private static final int PAGE_JIAOCHEN = 2;
    private static final int PAGE_TUZHI = 3;   //定制图纸
    private ActivityViewHolder viewHolder = new ActivityViewHolder();
    private JiaHomeView mHomeView;
    private JiaSuiShouLiangView mSuiShouLiangView;
    private JiaCADTemplateView mCADTemplateView;
    private JiaJiaochenView mJiaochenView;
    /**
     * Starts as PAGE_HOME from initViewDisplayHead and changes only when a tab's view is actually
     * placed in the container.
     */
    private int mCurrPage;


    private ACSUtilityService.LogCat mDebugLog = new ACSUtilityService.LogCat();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mDebugLog.e("mjlf5.0", "JiaHomeActivity onCreate...");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        mCurrPage = PAGE_HOME;
        viewHolder.mjsdk_head_title.setText("美家在线");
        viewHolder.mjsdk_nav_left.setImageResource(R.drawable.ic_personal_center);
        viewHolder.mjsdk_nav_right.setImageResource(R.drawable.ic_setting);
        viewHolder.mjsdk_nav_right.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initDataAfterView(Bundle savedInstanceState) {
        super.initDataAfterView(savedInstanceState);
        // Writes 1 under key "count" in the private "count" preferences file on every start;
        // commit writes synchronously before returning.
        SharedPreferences sp = getSharedPreferences("count", Context.MODE_PRIVATE);
        int count = sp.getInt("count", 0);

        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("count", 1);
        editor.commit();
    }

    @Override
    protected void initViewDisplayBody(Bundle savedInstanceState) {
        super.initViewDisplayBody(savedInstanceState);
        // The request is sent before the home view exists; its callback only touches
        // AccountManager and may start the launch window activity.
        getUserInfo();
        // Created here and never replaced, so the lifecycle methods below call it without a null
        // check.
        mHomeView = new JiaHomeView(this, this);
        LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        viewHolder.home_container.addView(mHomeView, mParam);
    }


    @Override
    public void onClick(View v) {
        // Both colors are looked up on every click; each tab case paints its own icon and label
        // active and the other three inactive.
        int activeColor = getResources().getColor(R.color.home_bottom_text_active_color);
        int deactive_color = getResources().getColor(R.color.home_bottom_text_deactive_color);
        LinearLayout.LayoutParams mParam;
        switch (v.getId()) {
            case R.id.mjsdk_nav_left://个人中心
                IntentUtil.getInstance().toJiaMyMsgActivity(this, false);
                break;
            case R.id.mjsdk_nav_right://设置中心
                IntentUtil.getInstance().toJiaSettingActivity(this);
                break;
            case R.id.home_liangfang:
                mCurrPage = PAGE_HOME;
                // Removing first keeps exactly one page in the container; the page objects
                // themselves stay in fields and keep their state.
                viewHolder.home_container.removeAllViews();
                mParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                viewHolder.home_container.addView(mHomeView, mParam);

                viewHolder.mjsdk_head_title.setText("美家在线");

                viewHolder.home_liangfang_img.setImageTintList(ColorStateList.valueOf(activeColor));
                viewHolder.home_suishouliang_img.setImageTintList(ColorStateList.valueOf(deactive_color));
                viewHolder.home_jiaocheng_img.setImageTintList(ColorStateList.valueOf(deactive_color));
                viewHolder.home_dingzhituzhi_img.setImageTintList(ColorStateList.valueOf(deactive_color));

                viewHolder.home_liangfang_txt.setTextColor(activeColor);
                viewHolder.home_suishouliang_txt.setTextColor(deactive_color);
                viewHolder.home_jiaocheng_txt.setTextColor(deactive_color);
                viewHolder.home_dingzhituzhi_txt.setTextColor(deactive_color);

                viewHolder.mjsdk_common_header.setVisibility(View.VISIBLE);
                break;
            case R.id.home_suishouliang:
                mCurrPage = PAGE_SUISHOULIANG;
                if (mSuiShouLiangView == null) {
                    mSuiShouLiangView = new JiaSuiShouLiangView(this, this);
                    // mHolder is a field initializer, so it is already set when any click arrives,
                    // and the page can change the title bar through it.
                    mSuiShouLiangView.setActivityHolder(mHolder);
                    String sceneId = "";
                    // The user id handed to the page is "user_" followed by the logged-in
                    // account's phone number.
                    String userId = "user_" + AccountManager.getInstance().getUser().getPhone();
                    mSuiShouLiangView.initData(sceneId, userId);
                }
                viewHolder.home_container.removeAllViews();
                mParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                viewHolder.home_container.addView(mSuiShouLiangView, mParam);

                viewHolder.mjsdk_head_title.setText("随手量");

                viewHolder.home_liangfang_img.setImageTintList(ColorStateList.valueOf(deactive_color));
                viewHolder.home_suishouliang_img.setImageTintList(ColorStateList.valueOf(activeColor));
                viewHolder.home_jiaocheng_img.setImageTintList(ColorStateList.valueOf(deactive_color));
                viewHolder.home_dingzhituzhi_img.setImageTintList(ColorStateList.valueOf(deactive_color));

                viewHolder.home_liangfang_txt.setTextColor(deactive_color);
                viewHolder.home_suishouliang_txt.setTextColor(activeColor);
                viewHolder.home_jiaocheng_txt.setTextColor(deactive_color);
                viewHolder.home_dingzhituzhi_txt.setTextColor(deactive_color);

                // Only this page hides the shared header; the home and tutorial tabs make it
                // visible again when chosen.
                viewHolder.mjsdk_common_header.setVisibility(View.GONE);
                break;
            case R.id.home_jiaocheng:
                mCurrPage = PAGE_JIAOCHEN;
                if (mJiaochenView == null) {
                    mJiaochenView = new JiaJiaochenView(this, this);
                    mJiaochenView.setActivityHolder(mHolder);
                }
                viewHolder.home_container.removeAllViews();
                mParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                viewHolder.home_container.addView(mJiaochenView, mParam);

                viewHolder.mjsdk_head_title.setText("量房教程");

                viewHolder.home_liangfang_img.setImageTintList(ColorStateList.valueOf(deactive_color));
                viewHolder.home_suishouliang_img.setImageTintList(ColorStateList.valueOf(deactive_color));
                viewHolder.home_jiaocheng_img.setImageTintList(ColorStateList.valueOf(activeColor));
                viewHolder.home_dingzhituzhi_img.setImageTintList(ColorStateList.valueOf(deactive_color));

                viewHolder.home_liangfang_txt.setTextColor(deactive_color);
                viewHolder.home_suishouliang_txt.setTextColor(deactive_color);
                viewHolder.home_jiaocheng_txt.setTextColor(activeColor);
                viewHolder.home_dingzhituzhi_txt.setTextColor(deactive_color);
                viewHolder.mjsdk_common_header.setVisibility(View.VISIBLE);
                break;
            case R.id.home_dingzhituzhi:
                // Opens a separate activity instead of swapping the container, so mCurrPage and
                // the tab colors stay as they were.
                IntentUtil.getInstance().toJiaCADTemplateActivity(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        viewHolder.home_liangfang.setOnClickListener(this);
        viewHolder.home_suishouliang.setOnClickListener(this);
        viewHolder.home_jiaocheng.setOnClickListener(this);
        viewHolder.home_dingzhituzhi.setOnClickListener(this);

        viewHolder.mjsdk_nav_right.setOnClickListener(this);
        viewHolder.mjsdk_nav_left.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A request 17 RESULT_OK result that carries no data is dropped before it reaches any
        // view.
        if(requestCode ==  17 &&
                resultCode == RESULT_OK &&
                data == null){
            return;
        }

        // mSuiShouLiangView is non-null here because mCurrPage becomes PAGE_SUISHOULIANG only
        // after that view is created; while that page is shown, it receives every result whatever
        // the request code.
        if (mCurrPage == PAGE_SUISHOULIANG) {
            mSuiShouLiangView.doActivityResult(requestCode, resultCode, data);
        } else {
            // On any other page only request code 15 has an effect: the home view reloads its
            // data.
            if (requestCode == 15) {
                mHomeView.initData();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mHomeView always exists by now; the measuring page is checked for null because it is
        // built only when its tab is first chosen.
        mHomeView.onDestroy();
        if (mSuiShouLiangView != null) {
            mSuiShouLiangView.doDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHomeView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHomeView.onResume();
    }

    /**
     * 判断个人信息，是否有开机窗口
     */
    private void getUserInfo() {
        JiaGetUserInfoRequest mRequest = new JiaGetUserInfoRequest();
        // The request carries only the stored account token.
        mRequest.body.token = AccountManager.getInstance().getToken();

        new JiaBaseAsyncHttpTask(activity, mRequest) {
            // Start and finish callbacks are overridden with empty bodies, so this request adds
            // nothing of its own at those points.
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onNormal(JiaBaseResponse mResponse, String errorMsg, String body) {
                // The response is cast to UserInfoBean and saved in AccountManager before its
                // launch window is read. A window opens only when it exists and has a non-empty
                // URL, and the call passes the window's closable flag and active time.
                if (mResponse != null) {
                    UserInfoBean infoBean = (UserInfoBean) mResponse;
                    AccountManager.getInstance().save(infoBean);
                    UserInfoBean.LaunchWindow launchWindow = infoBean.getLaunchWindow();
                    if (launchWindow != null && !EmptyUtils.isEmpty(launchWindow.getUrl())) {
                        IntentUtil.getInstance().toJiaLaunchWindowActivity(activity, launchWindow.getUrl(), launchWindow.isCanClose(), launchWindow.getActiveTime());
                    }
                }
            }
        };
    }

    //只有主activity 切换功能页面的控制 show/hide Title
    private ActivityHolder mHolder = new ActivityHolder() {
        @Override
        public void setTitleRight(String title) {
            // Writes the right-hand text view, not the right icon set up in initViewDisplayHead.
            viewHolder.mjsdk_nav_right_txt.setText(title);
        }

        @Override
        public void setTitleLabel(String title) {
            viewHolder.mjsdk_head_title.setText(title);
        }

        @Override
        public void setTitleRightVisiable(boolean isShow) {
            // Uses GONE rather than INVISIBLE, so the right text frees its space when hidden.
            if (isShow)
                viewHolder.mjsdk_nav_right_txt.setVisibility(View.VISIBLE);
            else
                viewHolder.mjsdk_nav_right_txt.setVisibility(View.GONE);
        }
    };

    class ActivityViewHolder extends TitleViewHolder {
        /**
         * Hidden while the measuring page is shown and made visible for the home and tutorial
         * pages.
         */
        RelativeLayout mjsdk_common_header;

        /**
         * Holds the single page view currently shown; the four layouts below are the bottom-bar
         * tabs registered in initListener.
         */
        LinearLayout home_container;
        LinearLayout home_liangfang;
        LinearLayout home_suishouliang;
        LinearLayout home_jiaocheng;
        LinearLayout home_dingzhituzhi;

        ImageView home_liangfang_img;
        ImageView home_suishouliang_img;
        ImageView home_jiaocheng_img;
        ImageView home_dingzhituzhi_img;

        TextView home_liangfang_txt;
        TextView home_suishouliang_txt;
        TextView home_jiaocheng_txt;
        TextView home_dingzhituzhi_txt;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_home_activity_old;
    }

    /**
     * 跟主页交互，更改主页Title
     */
    public interface ActivityHolder {
        /**
         * Implemented by mHolder and handed to the measuring and tutorial pages so they can set
         * the title bar's right text, its title and the right text's visibility.
         */
        void setTitleRight(String title);

        void setTitleLabel(String title);

        void setTitleRightVisiable(boolean isShow);
    }
}
