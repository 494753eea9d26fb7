/*
 * Shows the house types marked for one community, taken from the bean_extra intent extra, and lets
 * the user add or batch-delete them. getData fetches the list by the community id, and updata
 * rebuilds the container from allCommunityList: for each type, a name label, a four-column grid of
 * thumbnails and a divider line. isDeleteState decides whether updata adds selection overlays,
 * whose clicks toggle house ids in selectedList. Adding goes through a picker activity and
 * addHouseType; deleting goes through a confirm dialog and deleteServer. Both, on success,
 * broadcast action_update_my_community and post a message to mHandler, which reloads the list.
 */
package com.jalreza.homedraw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import cn.valririo.bean.MyCommunityListBean;
import cn.valririo.bean.MyCommunityLivingListBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.Utils;
import cn.valririo.common.ViewUtils;
import cn.valririo.dialog.JiaBaseDialog;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaAddMarkHouseTypeRequest;
import cn.valririo.request.JiaDeleteMarkHouseTypeRequest;
import cn.valririo.request.JiaGetMyCommunityHouseListRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;

import com.alibaba.fastjson.JSONObject;
import com.jalreza.homedraw.R;
import com.jalreza.homedraw.activity.get_net_customer.CommunityBurstAddHouseActivity;
import com.jalreza.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 确标-户型列表
 */
public class BurstMarkingHouseListActivity extends BaseTitleActivity implements View.OnClickListener {
    private final int ADD_HOUSE_TYPE_COMPLETE = 1;
    private final int DEL_HOUSE_TYPE_COMPLETE = 2;
    private final int FAIL_WHAT = 0x15;
    /**
     * Last parsed server list; the mode switches redraw from it without a new request.
     */
    private List<MyCommunityLivingListBean> allCommunityList = new ArrayList<>();
    MyCommunityListBean bean;
    ActivityViewHolder viewHolder = new ActivityViewHolder();
    /**
     * House ids chosen for deletion. It is cleared only after a successful delete, so selections
     * survive toggling between preview and manage mode.
     */
    List<String> selectedList;
    /**
     * Read by updata on every rebuild to decide whether overlays and click handlers are added.
     */
    public boolean isDeleteState;
    /**
     * Created with the activity, so its messages run on the thread that constructed it, where the
     * views can be rebuilt.
     */
    MyHandler mHandler = new MyHandler();

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        viewHolder.batch_manager.setOnClickListener(this);
        viewHolder.add_house.setOnClickListener(this);
        viewHolder.clean_del.setOnClickListener(this);
        viewHolder.del_house.setOnClickListener(this);
    }

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_burst_marking_house_activity;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_head_title.setText("户型列表");
        // bean must be present, since getData and deleteServer both read bean.id.
        bean = (MyCommunityListBean) getIntent().getSerializableExtra("bean_extra");

        isDeleteState = false;
        selectedList = new ArrayList<>();
        // The first load must come after bean and selectedList are assigned, because both are read
        // during the request and the rendering.
        getData(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.batch_manager:
                // Entering manage mode only flips visibility and the flag, then redraws the cached
                // list; no request is made.
                viewHolder.preview_model.setVisibility(View.GONE);
                viewHolder.delete_model.setVisibility(View.VISIBLE);
                isDeleteState = true;
                updata(allCommunityList);
                break;

            case R.id.add_house:
                Intent intent = new Intent(activity, CommunityBurstAddHouseActivity.class);
                intent.putExtra("bean_extra", bean);
                // Request code 26 is matched in onActivityResult, which sends the picked houses
                // through addHouseType.
                activity.startActivityForResult(intent, 26);
                break;

            case R.id.clean_del:
                viewHolder.preview_model.setVisibility(View.VISIBLE);
                viewHolder.delete_model.setVisibility(View.GONE);
                isDeleteState = false;
                updata(allCommunityList);
                break;

            case R.id.del_house:
                // An empty selection shows a toast and opens no dialog.
                if(selectedList.size() == 0) {
                    ToastUtil.showMessage("还没选择删除的户型");
                    return;
                }
                // With three ids selected, the message reads 确认删除3个户型？.
                String content = "确认删除"+String.valueOf(
                        selectedList.size()
                )+"个户型？";
                JiaBaseDialog jiaBaseDialog = new JiaBaseDialog(
                        new CallBack() {
                            @Override
                            public void execute() {
                                // Deletion runs only when the dialog is confirmed.
                                deleteServer();
                            }
                        },content,true
                );
                jiaBaseDialog.createAndShowDialog(activity);
                jiaBaseDialog.setTitleText("删除户型");
                jiaBaseDialog.setConfirmText("删除");
                break;
        }
    }

    private void deleteServer() {
        // The ids go to the server as a JSON array string, e.g. ["a","b"], together with the
        // community id.
        String houseIds = new Gson().toJson(selectedList);
        JiaDeleteMarkHouseTypeRequest request = new JiaDeleteMarkHouseTypeRequest();
        request.setVillageId(bean.id);
        request.setHouseIds(houseIds);
        new JiaBaseAsyncHttpTask(activity,request) {
            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg, String body) {
                // Clearing first means the refreshed list shows no stale checks. The broadcast
                // tells other screens the community changed, and the handler message triggers
                // getData.
                selectedList.clear();
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_update_my_community"));
                mHandler.sendEmptyMessage(DEL_HOUSE_TYPE_COMPLETE);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
            }
        };
    }


    private void getData(final boolean isDialog) {
        JiaGetMyCommunityHouseListRequest request = new JiaGetMyCommunityHouseListRequest();
        request.setCmd("get");
        // The community id is placed in the query string of the action path.
        request.setAction(String.format("/village/houseList?villageId=%s", bean.id));
        new JiaBaseAsyncHttpTask(activity, request) {
            @Override
            public void onStart() {
                // The base start hook runs only when isDialog is true; every call in this class
                // passes true.
                if (isDialog) {
                    super.onStart();
                }
            }

            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg, String body) {
                super.onNormal(response, errorMsg, body);
                // An empty body leaves the previous list and views untouched.
                if (!TextUtils.isEmpty(body)) {
                    allCommunityList = JSONObject.parseArray(body, MyCommunityLivingListBean.class);
                    updata(allCommunityList);
                }
            }
        };
    }

    /**
     * Clears the container and rebuilds every view. Cell size example: with a 1080-pixel screen
     * and dip2px giving 15 for 5dp, each cell is (1080 - 30) / 4 = 262 wide and 262 * 2 / 3 = 174
     * high, both by integer division.
     */
    private void updata(List<MyCommunityLivingListBean> row_houses) {
        viewHolder.house_container.removeAllViews();
        int mScreenWidth = Utils.initScreenSize(activity).widthPixels;
        int space = Utils.dip2px(activity, 5);//grid两边房源距离
        int eachWidth = (mScreenWidth - space * 2) / 4;//grid每个item的宽度
        int eachHeight = eachWidth * 2 / 3;//grid每个item的高度
        //add数据
        for (int i=0;i<row_houses.size();i++) {
            TextView tv_modelName = new TextView(activity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin=space;
            tv_modelName.setLayoutParams(lp);
            tv_modelName.setText(row_houses.get(i).doorModel);

            GridLayout lly_grid = new GridLayout(activity);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp2.topMargin = space;
            lp2.leftMargin=space;
            lp2.rightMargin = space;
            lly_grid.setLayoutParams(lp2);
            lly_grid.setColumnCount(4);

            // Each house becomes an inflated cell holding a thumbnail and a selection overlay.
            for (MyCommunityLivingListBean.houseBean house_QRCodeBean : row_houses.get(i).houses) {
                View item_burst_house_qrcode = LayoutInflater.from(activity).inflate(R.layout.item_burst_mark_house, null);
                ImageView img_qrcode = (ImageView)item_burst_house_qrcode.findViewById(R.id.img_qrcode_0);
                ImageView img_qrcode_selected = (ImageView)item_burst_house_qrcode.findViewById(R.id.img_qrcode_0_selected);

                // The thumbnail URL is thumbUrl plus a fixed suffix, with a default drawable as
                // the fallback.
                ViewUtils.getInstance().setContent(img_qrcode,house_QRCodeBean.thumbUrl+ "164/128/185386/F5F5F5", R.drawable.jia_hosue_deflaut);
                if(isDeleteState)
                {
                    img_qrcode_selected.setVisibility(View.VISIBLE);
                    // The overlay icon reflects the current selection, so a redraw keeps earlier
                    // choices visible.
                    if (selectedList != null && selectedList.contains(house_QRCodeBean.id))
                        img_qrcode_selected.setImageResource(R.drawable.ic_house_selected);
                    else
                        img_qrcode_selected.setImageResource(R.drawable.ic_cases_unselected);

                    // The house id is kept as the view tag so the click handler knows which id to
                    // toggle.
                    img_qrcode_selected.setTag(house_QRCodeBean.id);
                    img_qrcode_selected.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImageView status = (ImageView) v;
                            String qid = (String) status.getTag();
                            if (selectedList.contains(qid)) {
                                selectedList.remove(qid);
                                status.setImageResource(R.drawable.ic_cases_unselected);
                            } else {
                                selectedList.add(qid);
                                status.setImageResource(R.drawable.ic_house_selected);
                            }
                        }
                    });

                    img_qrcode.setTag(house_QRCodeBean.id);
                    // Tapping the thumbnail toggles the same id as tapping the overlay and updates
                    // the overlay icon, so both targets stay in step.
                    img_qrcode.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String qid = (String) v.getTag();
                            if (selectedList.contains(qid)) {
                                selectedList.remove(qid);
                                img_qrcode_selected.setImageResource(R.drawable.ic_cases_unselected);
                            } else {
                                selectedList.add(qid);
                                img_qrcode_selected.setImageResource(R.drawable.ic_house_selected);
                            }
                        }
                    });
                }
                else {
                    // Preview mode hides the overlay and attaches no click handlers.
                    img_qrcode_selected.setVisibility(View.GONE);
                }

                item_burst_house_qrcode.setLayoutParams(new LinearLayout.LayoutParams(eachWidth, eachHeight));
                lly_grid.addView(item_burst_house_qrcode);
            }
            View view = new View(activity);
            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            lp3.topMargin = Utils.dip2px(activity, 10);
            lp3.bottomMargin = Utils.dip2px(activity, 10);
            view.setLayoutParams(lp3);
            // A 1-pixel line with 10dp margins above and below separates consecutive house types.
            view.setBackgroundColor(getResources().getColor(R.color.color_line));
            viewHolder.house_container.addView(tv_modelName);
            viewHolder.house_container.addView(lly_grid);
            viewHolder.house_container.addView(view);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 26) {
                // A missing result intent is ignored.
                if(data == null)
                    return;
                // The picked houses arrive as a serializable list and are re-sent as a JSON array.
                // The village id comes from string_extra, and isLocalHouse defaults to true when
                // absent.
                List houseList = (List) data.getSerializableExtra("bean_extra");
                String houseIds = new Gson().toJson(houseList);
                addHouseType(data.getStringExtra("string_extra"), houseIds, data.getBooleanExtra("boolean_extra", true));
            }
        }
    }

    private void addHouseType(String villageId, String houseIds, boolean isLocalHouse) {
        JiaAddMarkHouseTypeRequest request = new JiaAddMarkHouseTypeRequest();
        request.setVillageId(villageId);
        request.setHouseIds(houseIds);
        request.setIsLocalHouse(isLocalHouse);
        new JiaBaseAsyncHttpTask(activity,request) {
            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg, String body) {
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_update_my_community"));
                mHandler.sendEmptyMessage(ADD_HOUSE_TYPE_COMPLETE);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
            }
        };
    }


    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Add and delete completion both reload the list with the dialog start. FAIL_WHAT is
            // accepted and does nothing.
            switch (msg.what) {
                case ADD_HOUSE_TYPE_COMPLETE:
                case DEL_HOUSE_TYPE_COMPLETE:
                    getData(true);
                    break;

                case FAIL_WHAT:
                    break;

            }
        }
    }
    /**
     * batch_manager shows delete_model and hides preview_model; clean_del reverses that swap.
     */
    class ActivityViewHolder extends TitleViewHolder {
        /**
         * 预览模式
         */
        LinearLayout preview_model;
        /**
         * 管理模式
         */
        LinearLayout delete_model;
        TextView batch_manager;
        TextView add_house;
        TextView clean_del;
        TextView del_house;
        LinearLayout house_container;
    }
}
