/*
 * Shows a sample manual card on the home screen and lets the user search for a house type or add a
 * manual, with every action gated on the account's VIP status. On activity creation the fragment
 * registers a local broadcast receiver, injects the views into ActivityViewHolder, wires the
 * listeners and requests the sample case. The response stores sampleBook and calls intExempleBook,
 * which picks one of two card layouts and scales it to the free screen area. All three click
 * handlers apply the same check: only a VIP account flagged as a marketing guest goes on, other
 * VIPs get the purchase dialog with hint 0 and non-VIPs get it with hint 1. Results from the
 * picker and the add-manual screen come back through onActivityResult and are told apart by the
 * two request codes.
 */
package cn.valririo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.bean.JiaHouseTypeBean;
import cn.valririo.bean.MJ6SampleBookBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.LogUtil;
import cn.valririo.common.UnMixable;
import cn.valririo.common.Utils;
import cn.valririo.common.ViewUtils;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.dialog.JiaBuySuperVIPDialog;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaGetSampleCasesRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.IntentUtil;

import com.alibaba.fastjson.JSONObject;
import com.jalreza.homedraw.R;
import com.jalreza.homedraw.activity.ManualCommunityListActivity;
import com.jalreza.homedraw.activity.manual.AddManualActivity2;
import com.jalreza.homedraw.activity.manual.ManualInfoActivity;

public class MJ6LibraryManualFragment extends MJListOnHomeFragment implements View.OnClickListener {
    public final int FAIL_WHAT = 0x15;
    private final int EVENT_Get_CASES_LIST = 0x00;
    /**
     * Request codes that onActivityResult uses to tell the community-picker result from the
     * add-manual result.
     */
    private final int GET_HOUSE_TYPE_REQUEST_CODE_M = 0x259;

    private final int GET_ADD_MANUAL_REQUEST_CODE_M = 0x25A;

    /**
     * Holder returned by initViewHolder and passed to view injection. The display and listener
     * setup read the viewHolder field directly, so an override of initViewHolder must return that
     * same object or those fields stay unset.
     */
    protected UnMixable unMixable;
    private ActivityViewHolder viewHolder = new ActivityViewHolder();
    MyBroadcastReceiver myBroadcastReceiver;
    /**
     * Last house type returned by the picker. It is reset to null when the result carries no
     * bean_extra, and then no manual screen is opened.
     */
    private JiaHouseTypeBean houseTypeBean;

    /**
     * Sample case parsed from the response, null until it arrives or when parsing yields nothing.
     * It picks the card layout in intExempleBook and decides whether tapping startCase opens
     * anything.
     */
    private MJ6SampleBookBean sampleBook;

    /**
     * Created on first use in showBuySuperVIPDialog and reused afterwards; only its hint changes
     * between calls.
     */
    JiaBuySuperVIPDialog jiaBuySuperVIPDialog;

    MyHandler mHandler = new MyHandler();


    @Override
    public void onStart() {
        super.onStart();
        LogUtil.trace("onStart创新BIM营销88", "request ---------");

    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.trace("onResume创新BIM营销777", "request ---------");

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.trace("创新BIM营销");
        LogUtil.trace("onActivityCreated创新BIM营销9999", "request ---------");
        // Registered here and unregistered in onDestroy with the same activity context. The filter
        // matches only action_update_manual.
        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_update_manual");
        LocalBroadcastManager.getInstance(activity).registerReceiver(myBroadcastReceiver, filter);
        initView();

    }

    protected UnMixable initViewHolder() {
        return viewHolder;
    }

    /**
     * Order matters: views are injected first, then the display and listener setup read holder
     * fields, then the sample request is sent with isDialog true.
     */
    private void initView() {
        unMixable = initViewHolder();
        ViewUtils.getInstance().viewInject(activity, unMixable);
        initViewDisplay();
        initListener();
        initCases(true);
    }

    protected void initViewDisplay() {
        viewHolder.startCase.setOnClickListener(this);
    }

    protected void initListener() {
        viewHolder.layout_find_houst_type_manual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a VIP who is a marketing guest reaches the picker. A VIP who is not gets
                // hint 0, and a null or non-VIP status gets hint 1. getUser() is dereferenced
                // without a null check, so a logged-in user is required.
                if (AccountManager.getInstance().getUser()
                        .getVip() != null
                        && AccountManager.getInstance().getUser().getVip()
                        .isVip()) {
                    // 升级成VIP
                    if (!AccountManager.getInstance().getUser()
                            .getVip().isMarketingGuest()) {
                        showBuySuperVIPDialog(0);
                    } else {
                        IntentUtil.getInstance().startActivityForResult(activity, ManualCommunityListActivity.class, GET_HOUSE_TYPE_REQUEST_CODE_M);
                    }

                } else {
                    showBuySuperVIPDialog(1);

                }

            }
        });

        viewHolder.layout_new_my_manual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same gate as the picker button. A passing user opens AddManualActivity2, and its
                // result is handled under GET_ADD_MANUAL_REQUEST_CODE_M.
                if (AccountManager.getInstance().getUser()
                        .getVip() != null
                        && AccountManager.getInstance().getUser().getVip()
                        .isVip()) {
                    // 升级成VIP
                    if (!AccountManager.getInstance().getUser()
                            .getVip().isMarketingGuest()) {
                        showBuySuperVIPDialog(0);
                    } else {
                        IntentUtil.getInstance().startActivityForResult(activity, AddManualActivity2.class, GET_ADD_MANUAL_REQUEST_CODE_M);
                    }

                } else {
                    showBuySuperVIPDialog(1);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == activity.RESULT_OK) {
            if (requestCode == GET_HOUSE_TYPE_REQUEST_CODE_M) {
                //进入项目择后，返回本界面，开始新建内参
                if (data != null) {

                    if (data.getSerializableExtra("bean_extra") != null) {
                        // The extra is fetched twice, once to test for null and once to cast. A
                        // Serializable of another type would throw ClassCastException here.
                        houseTypeBean = (JiaHouseTypeBean) data.getSerializableExtra("bean_extra");
                    } else {
                        houseTypeBean = null;
                    }
                    data.getStringExtra("string_extra");
                    if (houseTypeBean != null) {
                        // Uses the same two extras that onClick passes for the sample case: the id
                        // under string_extra2 and the village under string_extra5.
                        Intent intent = new Intent(activity, ManualInfoActivity.class);
                        intent.putExtra("string_extra2", houseTypeBean.id);
                        intent.putExtra("string_extra5", houseTypeBean.village);
                        startActivity(intent);
                    }
                }
            } else if (requestCode == GET_ADD_MANUAL_REQUEST_CODE_M) {
                //添加内参成功后返回内参列表页面
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_update_manual_2"));
            }
        }
    }

    /**
     * Called from the sample response handler after sampleBook is assigned. A sample shows the 2-2
     * box and no sample shows the 3-3 box; the visible card is then scaled to the space left on
     * screen.
     */
    protected void intExempleBook() {
        // 2-2,或3-3
        if (sampleBook != null) {
            viewHolder.exampleBook22_box.setVisibility(View.VISIBLE);
            viewHolder.exampleBook33_box.setVisibility(View.GONE);

        } else {
            viewHolder.exampleBook33_box.setVisibility(View.VISIBLE);
            viewHolder.exampleBook22_box.setVisibility(View.GONE);
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("资深设计师：");
        // Both designer labels get the account name, so getUser() must be non-null here as well.
        stringBuilder.append(AccountManager.getInstance().getUser().getName());
        viewHolder.disigner.setText(stringBuilder.toString());
        viewHolder.disigner33.setText(stringBuilder.toString());

        // The reference card is 280 x 409 dp, converted to pixels with +0.5 rounding. The free
        // area is the screen width less 20 dp per side and the screen height less 270 dp.
        float scale = getResources().getDisplayMetrics().density;

        int refCardWidthPx = (int) (280 * scale + 0.5f);
        int refCardHeightPx = (int) (409 * scale + 0.5f);

        int maxWidth = Utils.initScreenSize(activity).widthPixels;
        int maxHeight = Utils.initScreenSize(activity).heightPixels;

        maxWidth = maxWidth-(int)(20*2*scale+0.5f);
        maxHeight = maxHeight-(int)(270*scale+0.5f);

        // Example at density 3 on a 1080 x 2340 screen: maxWidth = 1080 - 120 = 960, maxHeight =
        // 2340 - 810 = 1530, and targetWidth = round(1530 * 0.6577) = 1006. That is not below 960,
        // so the width-limited branch is taken.
        double tempWidth = (double) maxHeight * (0.6577);
        float targetWidth = Math.round(tempWidth);

        // Height-limited case: the card is scaled by width ratio. 908 / 560 gives
        // cardScale ≈ 1.62.
        if (targetWidth < maxWidth) {
            // Scale is relative to the reference width in pixels, so the card grows when
            // targetWidth exceeds refCardWidthPx and shrinks when it is smaller.
            final float cardScale = targetWidth / refCardWidthPx;

            int unit = TypedValue.COMPLEX_UNIT_SP;

            float cardWidth, cardHeight;

            float ownerTextSize = 12;
            float disiggnerTextSize = 7;

            if (sampleBook != null) {

                cardHeight = viewHolder.exampleBook22.getHeight();
                // Scaling pivots on the view centre, so the card grows (h*cardScale - h)/2 above
                // its top. Setting Y to that amount keeps the scaled top at the parent's top. If
                // layout has not run yet, getHeight() is 0, so offsetY is 0.
                float offsetY = (cardHeight * cardScale - cardHeight) / 2;


                cardWidth = viewHolder.exampleBook22.getWidth();

                // Base text sizes are chosen by band of cardScale and then multiplied by cardScale.
                // At cardScale = 0.8, owner text is 8.4 * 0.8 = 6.72sp and designer text is
                // 7 * 0.8 = 5.6sp. At cardScale ≥ 1.3, owner stays 12.
                if (cardScale < 0.7) {
                    disiggnerTextSize = 6;
                    ownerTextSize = 6 * 1.2f;
                } else if (cardScale < 0.9) {
                    ownerTextSize = 7 * 1.2f;
                } else if (cardScale < 1) {
                    disiggnerTextSize = 8;
                    ownerTextSize = 8 * 1.2f;
                } else if (cardScale < 1.3) {
                    disiggnerTextSize = 9;
                    ownerTextSize = 9 * 1.2f;
                } else {
                    disiggnerTextSize = 10;
                }

                // Only the 2-2 card's texts get new sizes. The 3-3 card relies on the view scale
                // alone, and disigner33 keeps its layout size.
                viewHolder.owner.setTextSize(unit, ownerTextSize * cardScale);
                viewHolder.region.setTextSize(unit, ownerTextSize * cardScale);
                viewHolder.living_room.setTextSize(unit, ownerTextSize * cardScale);

                viewHolder.disigner.setTextSize(unit, disiggnerTextSize * cardScale);
                viewHolder.company.setTextSize(unit, disiggnerTextSize * cardScale);

                viewHolder.exampleBook22.setScaleX(cardScale);
                viewHolder.exampleBook22.setScaleY(cardScale);
                viewHolder.exampleBook22.setY(offsetY);
            } else {
                cardHeight = viewHolder.exampleBook33.getHeight();
                float offsetY = (cardHeight * cardScale - cardHeight) / 2;
                cardWidth = viewHolder.exampleBook33.getWidth();

                viewHolder.exampleBook33.setScaleX(cardScale);
                viewHolder.exampleBook33.setScaleY(cardScale);

                viewHolder.exampleBook33.setY(offsetY);
            }

            return;
        } else {
            // Width-limited case: height is taken as width * 1.46 and cardScale as height ratio. A
            // maxWidth of 1000 gives 1460. If that is not below maxHeight, no scaling is applied
            // and the card keeps its layout size.
            tempWidth = (double) maxWidth * 1.46;
            targetWidth = Math.round(tempWidth);
            if (targetWidth < maxHeight) {
                // Continuing the example: targetWidth = round(960 * 1.46) = 1402, which is below
                // 1530. refCardHeightPx = 1227, so cardScale ≈ 1.143, in the below-1.3 band. That
                // gives owner text 10.8 * 1.143 ≈ 12.3sp and designer text 9 * 1.143 ≈ 10.3sp.
                final float cardScale = targetWidth / refCardHeightPx;

                int unit = TypedValue.COMPLEX_UNIT_SP;

                float cardWidth, cardHeight;

                float ownerTextSize = 12;
                float disiggnerTextSize = 7;

                if (sampleBook != null) {
                    cardHeight = viewHolder.exampleBook22.getHeight();
                    float offsetY = (cardHeight * cardScale - cardHeight) / 2;


                    cardWidth = viewHolder.exampleBook22.getWidth();

                    // Same banding as the height-limited branch; only the source of cardScale
                    // differs.
                    if (cardScale < 0.7) {
                        disiggnerTextSize = 6;
                        ownerTextSize = 6 * 1.2f;
                    } else if (cardScale < 0.9) {
                        ownerTextSize = 7 * 1.2f;
                    } else if (cardScale < 1) {
                        disiggnerTextSize = 8;
                        ownerTextSize = 8 * 1.2f;
                    } else if (cardScale < 1.3) {
                        disiggnerTextSize = 9;
                        ownerTextSize = 9 * 1.2f;
                    } else {
                        disiggnerTextSize = 10;
                    }

                    viewHolder.owner.setTextSize(unit, ownerTextSize * cardScale);
                    viewHolder.region.setTextSize(unit, ownerTextSize * cardScale);
                    viewHolder.living_room.setTextSize(unit, ownerTextSize * cardScale);

                    viewHolder.disigner.setTextSize(unit, disiggnerTextSize * cardScale);
                    viewHolder.company.setTextSize(unit, disiggnerTextSize * cardScale);

                    viewHolder.exampleBook22.setScaleX(cardScale);
                    viewHolder.exampleBook22.setScaleY(cardScale);
                    viewHolder.exampleBook22.setY(offsetY);
                } else {
                    cardHeight = viewHolder.exampleBook33.getHeight();
                    float offsetY = (cardHeight * cardScale - cardHeight) / 2;
                    cardWidth = viewHolder.exampleBook33.getWidth();

                    viewHolder.exampleBook33.setScaleX(cardScale);
                    viewHolder.exampleBook33.setScaleY(cardScale);

                    viewHolder.exampleBook33.setY(offsetY);
                }

            }
        }


    }

    /**
     * Fetches the sample case. When isDialog is true the task's base onStart runs; when it is
     * false that call is skipped.
     */
    private void initCases(final boolean isDialog) {
        JiaGetSampleCasesRequest Request = new JiaGetSampleCasesRequest();
        new JiaBaseAsyncHttpTask(activity, Request) {
            @Override
            public void onStart() {
                if (isDialog) {
                    super.onStart();
                }
            }

            @Override
            public void onNormal(JiaBaseResponse response, String msg, String data) {
                // Empty or null data leaves sampleBook and the card layout untouched. Otherwise
                // fastjson parses it and the layout is redone before the labels are filled, so a
                // null parse result still shows the 3-3 box.
                if (!TextUtils.isEmpty(data)) {
                    sampleBook = JSONObject.parseObject(data, MJ6SampleBookBean.class);
                    intExempleBook();
                    if (sampleBook != null) {
                        viewHolder.region.setText("小区：" + sampleBook.village);
                        StringBuilder livingRoom = new StringBuilder();
                        livingRoom.append("居室：");
                        // Door model and area are appended with no separator between them,
                        // followed by the square-metre sign.
                        livingRoom.append(sampleBook.doorModel);
                        livingRoom.append(sampleBook.measuredArea);
                        livingRoom.append("㎡");
                        viewHolder.living_room.setText(livingRoom.toString());
                        viewHolder.owner.setText("业主：匿名");
                    }

                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

        };
    }


    @Override
    public void onClick(View v) {
        // Same VIP gate as the two layout buttons. Here a failing check returns before the switch,
        // so startCase opens nothing for those users.
        if (AccountManager.getInstance().getUser()
                .getVip() != null
                && AccountManager.getInstance().getUser().getVip()
                .isVip()) {
            // 升级成VIP
            if (!AccountManager.getInstance().getUser()
                    .getVip().isMarketingGuest()) {
                showBuySuperVIPDialog(0);
                return;
            }
        } else {
            showBuySuperVIPDialog(1);
            return;
        }

        switch (v.getId()) {
            case R.id.startCase:
                // With no sample loaded, either because the response has not arrived or because it
                // held none, the tap is ignored.
                if (sampleBook == null) {
                    break;
                }
                Intent intent = new Intent(activity, ManualInfoActivity.class);
                intent.putExtra("string_extra2", sampleBook.id);
                intent.putExtra("string_extra5", sampleBook.village);
                startActivity(intent);
                break;

            default:
                break;
        }
    }


    /**
     * hint is 0 for a VIP who is not a marketing guest and 1 for an account without VIP status.
     * The callback, bound once at creation, opens the purchase screen with the fixed source mj_wd.
     */
    private void showBuySuperVIPDialog(int hint) {
        if (jiaBuySuperVIPDialog == null) {
            jiaBuySuperVIPDialog = new JiaBuySuperVIPDialog(new CallBack() {
                @Override
                public void execute() {
                    super.execute();
                    IntentUtil.getInstance().toJiaBuySuperVIPActivity(activity, "mj_wd");
                }
            });
        }
        jiaBuySuperVIPDialog.setHint(hint);
        jiaBuySuperVIPDialog.createAndShowDialog(activity);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is null only when onActivityCreated never ran, since that is where it is
        // created and registered.
        if (myBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(activity)
                    .unregisterReceiver(myBroadcastReceiver);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.mj6_library_manual_fragment2;
    }

    /**
     * Fields are read only after ViewUtils.viewInject has run in initView.
     */
    class ActivityViewHolder implements UnMixable {
        RelativeLayout exampleBook22_box;
        RelativeLayout exampleBook22;
        RelativeLayout exampleBook33_box;
        RelativeLayout exampleBook33;

        TextView disigner;

        TextView disigner33;
        TextView company;

        TextView owner;
        TextView region;


        TextView kehu_creat;

        RelativeLayout kehu_yuyue;

        RelativeLayout startCase;

        RelativeLayout layout_find_houst_type_manual;
        RelativeLayout layout_new_my_manual;

        TextView living_room;

    }

    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "action_update_manual")) {

            }
        }
    }


    @SuppressWarnings("HandlerLeak")
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            }
        }
    }
}
