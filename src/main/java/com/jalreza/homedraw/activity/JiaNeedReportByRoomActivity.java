/*
 * Builds one editable ReportRoomView per room and saves the user's picks as the house's needs
 * report. On start it reads any report stored under "reportInfo_" plus the house id, then asks
 * MJSdk for the room area list. The callback drops the trailing total entry and calls showRooms,
 * which fills each view from the saved room of the same name. getRooms reads the views back into
 * models, and save writes them to the same key, broadcasts action_update_house, starts a sync and
 * opens the quote screen. Results from other screens either reload the material config and redraw
 * from the current picks, or append extra items to one room.
 */
package com.jalreza.homedraw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.jalreza.lib.MJSdk;
import cn.valririo.bean.JiaAreaBean;
import cn.valririo.bean.JiaBaoJiaTemplateBean;
import cn.valririo.bean.JiaRoomMaterialRoadWorkBean;
import cn.valririo.bean.MJHouseBean;
import cn.valririo.bean.ReportInfoModel;
import cn.valririo.bean.ReportMaterialModel;
import cn.valririo.bean.ReportNeedModel;
import cn.valririo.bean.ReportRoomModel;
import cn.valririo.common.LogUtil;
import cn.valririo.common.SPNeedReportUtil;
import cn.valririo.common.SPUtil;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaGetMaterialListRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.IntentUtil;
import cn.valririo.util.SynchUtil;
import cn.valririo.widget.ReportRoomView;

import com.alibaba.fastjson.JSONObject;
import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Needs report by room: one ReportRoomView per room of the house's area list, filled from the
 * report saved under "reportInfo_" + house id. Saving stores the report, marks the house
 * hasDemandR, starts the upload and goes on to a new quote.
 */
public class JiaNeedReportByRoomActivity extends BaseTitleActivity {

    /**
     * Returned by initViewHolder; layout_room holds the generated room views and btn_save triggers
     * save.
     */
    ActivityViewHolder viewHolder = new ActivityViewHolder();

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_need_report_by_room_activity;
    }

    MJHouseBean houseBean;
    /**
     * Starts empty and is only replaced by a successful area-list reply, so showRooms can tell
     * whether to fall back to savedRooms.
     */
    List<JiaAreaBean> areaList = new ArrayList<>();   //房间面积，不含最后的合计
    /**
     * Stays null when no report was stored for this house; showRooms and findRoom both accept
     * null.
     */
    List<ReportRoomModel> savedRooms;   //本地保存的需求
    /**
     * Same order as the rooms on screen, so a position here is the room index that
     * onActivityResult case 2 reads from "int_extra".
     */
    List<ReportRoomView> roomViews = new ArrayList<>();

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_head_title.setText("需求清单");
        houseBean = (MJHouseBean) getIntent().getSerializableExtra("bean_extra");
        // The key must match the one save writes, or a saved report is never shown again.
        ReportInfoModel report = JSONObject.parseObject(
                SPNeedReportUtil.getInstance(activity).getSP("reportInfo_" + houseBean._id), ReportInfoModel.class);
        if (report != null) {
            savedRooms = report.roomArray;
        }
        // savedRooms is set before this call because the area-list callback hands it to showRooms.
        getAreaList();
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        viewHolder.btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * 从引擎取房间面积清单
     */
    private void getAreaList() {
        MJSdk.getAreaListWithHouseId(houseBean._id, "_id", new MJSdk.CallBackToAppListener() {
            @Override
            public void onEvent(final String event) {
                // The reply is moved to the UI thread before any views are built from it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.trace("getAreaListWithHouseId onEvent= " + event);
                        JSONObject jObj = JSONObject.parseObject(event);
                        // Any other reply leaves areaList as it was, and the rooms come from
                        // savedRooms instead.
                        if (jObj != null && jObj.getIntValue("errorCode") == 0 && jObj.getJSONObject("result") != null) {
                            List<JiaAreaBean> list = JSONObject.parseArray(
                                    jObj.getJSONObject("result").getString("areaList"), JiaAreaBean.class);
                            // 最后一项为合计，不是房间
                            if (list != null && list.size() > 1) {
                                // For example a list of 4 entries keeps entries 0 to 2 as rooms; a
                                // list holding only the total keeps areaList empty. subList
                                // returns a view backed by the parsed list.
                                areaList = list.subList(0, list.size() - 1);
                            }
                        }
                        // Runs on failure too, so saved rooms still show when the area list could
                        // not be read.
                        showRooms(savedRooms);
                    }
                });
            }
        });
    }

    /**
     * Rebuilds the room views. Rooms come from the area list, or from the saved report when the
     * area list is empty; each view is filled from the room model of the same name.
     */
    private void showRooms(List<ReportRoomModel> rooms) {
        viewHolder.layout_room.removeAllViews();
        roomViews.clear();
        // Area list wins when present: 3 areas give 3 views whatever was saved; with no areas and
        // 2 saved rooms, 2 views are built from the saved names.
        int count = areaList.isEmpty() && rooms != null ? rooms.size() : areaList.size();
        // No areas and no saved rooms leaves the layout empty with only a toast.
        if (count == 0) {
            ToastUtil.showMessage("没有获取到房间，请先量房");
            return;
        }
        // The cached material config is read once per redraw and given to every view;
        // getMaterialList refreshes it before redrawing.
        String materialRoadWork = SPUtil.getInstance(activity).getSP("MaterialRoadWork");
        for (int i = 0; i < count; i++) {
            // With no area list the loop runs over rooms, so rooms is non-null here and supplies
            // the name.
            JiaAreaBean area = areaList.isEmpty() ? null : areaList.get(i);
            String roomName = area != null ? area.name : rooms.get(i).roomName;
            ReportRoomView roomView = new ReportRoomView(activity);
            // Index i is the same position the view gets in roomViews.
            roomView.setInitData(i, area, getSpaceType(roomName), null, materialRoadWork);
            roomView.setTitle(roomName);
            // A room with no saved model gets null.
            roomView.setData(findRoom(rooms, i, roomName));
            viewHolder.layout_room.addView(roomView);
            roomViews.add(roomView);
        }
    }

    /**
     * 材质的空间类型：厨房、卫生间为 2，其它房间为 1（门窗垭口为 3）
     */
    private int getSpaceType(String roomName) {
        // A name such as "主卫" contains "卫" and gives 2; a null name gives 1.
        if (roomName != null && (roomName.contains("厨") || roomName.contains("卫"))) {
            return 2;
        }
        return 1;
    }

    /**
     * The model at the same index when its name matches, otherwise the first with that name.
     */
    private ReportRoomModel findRoom(List<ReportRoomModel> rooms, int index, String roomName) {
        if (rooms == null) {
            return null;
        }
        // Matching by index first keeps duplicate names apart: with two rooms named "卧室", each
        // gets the model at its own index; only when the index fails is the first model with that
        // name returned.
        if (index < rooms.size() && TextUtils.equals(rooms.get(index).roomName, roomName)) {
            return rooms.get(index);
        }
        for (ReportRoomModel room : rooms) {
            if (TextUtils.equals(room.roomName, roomName)) {
                return room;
            }
        }
        return null;
    }

    /**
     * 从房间 view 取出当前选择的需求
     */
    private List<ReportRoomModel> getRooms() {
        // Builds new models from what the views show now, so it reflects unsaved edits; save
        // stores them and getMaterialList redraws from them.
        List<ReportRoomModel> rooms = new ArrayList<>();
        for (ReportRoomView roomView : roomViews) {
            ReportRoomModel room = new ReportRoomModel();
            room.roomName = roomView.getTitle();
            room.reqDesc = roomView.getDescContent();
            room.floorArray = getMaterial(roomView.getCheckedFloorMaterial(), roomView.getCheckedFloorRoadWork());
            room.wallArray = getMaterial(roomView.getCheckedWallMaterial(), roomView.getCheckedWallRoadWork());
            room.roofArray = getMaterial(roomView.getCheckedRoofMaterial(), roomView.getCheckedRoofRoadWork());
            // A new list is made so the model does not share the list object the view returned.
            room.otherNeedArray = new ArrayList<>(roomView.getCheckedOtherRoadWork());
            rooms.add(room);
        }
        return rooms;
    }

    /**
     * The picked material with its checked basic works, as a list of at most one.
     */
    private List<ReportMaterialModel> getMaterial(JiaRoomMaterialRoadWorkBean material,
                                                  List<JiaRoomMaterialRoadWorkBean.Ext.BasicDecoration> roadWork) {
        List<ReportMaterialModel> list = new ArrayList<>();
        // No picked material gives an empty list, which save treats as no need for that surface.
        if (material == null) {
            return list;
        }
        ReportMaterialModel materialModel = new ReportMaterialModel();
        materialModel.materialName = material.name;
        materialModel.basicMaterialArray = new ArrayList<>();
        // Each checked basic work is copied as id and name only.
        for (JiaRoomMaterialRoadWorkBean.Ext.BasicDecoration decoration : roadWork) {
            ReportNeedModel need = new ReportNeedModel();
            need.id = decoration.id;
            need.name = decoration.name;
            materialModel.basicMaterialArray.add(need);
        }
        list.add(materialModel);
        return list;
    }

    /**
     * 保存需求清单，标记房屋有需求清单，同步到服务器后去报价
     */
    private void save() {
        List<ReportRoomModel> rooms = getRooms();
        // The report counts as empty only if no room has any surface material, other item or
        // description; one room with just a description is enough to save.
        boolean isEmpty = true;
        for (ReportRoomModel room : rooms) {
            if (!room.floorArray.isEmpty() || !room.wallArray.isEmpty() || !room.roofArray.isEmpty()
                    || !room.otherNeedArray.isEmpty() || !TextUtils.isEmpty(room.reqDesc)) {
                isEmpty = false;
                break;
            }
        }
        if (isEmpty) {
            ToastUtil.showMessage("请至少选择一项需求");
            return;
        }
        // A new report replaces the stored one wholesale; the rooms come only from the current
        // views.
        ReportInfoModel report = new ReportInfoModel();
        report.isEditSynch = 0;
        report.uid = AccountManager.getInstance().getUserId();
        report.roomArray = rooms;
        // Same key that initViewDisplayHead reads.
        SPNeedReportUtil.getInstance(activity).setSP("reportInfo_" + houseBean._id, JSONObject.toJSONString(report));

        // Tells local listeners that this house now has a needs report.
        Intent intent = new Intent("action_update_house");
        intent.putExtra("hasDemandR", 1);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        houseBean.hasDemandR = true;
        // Runs after the report is written to SP and hasDemandR is set on the bean.
        SynchUtil.getInstance(activity).synchDB(false, houseBean._id);

        ToastUtil.showMessage("保存成功");
        IntentUtil.getInstance().toJiaBaoJiaActivity(activity, houseBean, true);
        // Finishing here keeps back navigation from the quote screen from returning to this list.
        finish();
    }

    /**
     * 施工项改过以后重新取材质配置，再按当前选择刷新房间
     */
    private void getMaterialList() {
        JiaGetMaterialListRequest request = new JiaGetMaterialListRequest();
        new JiaBaseAsyncHttpTask(activity, request) {
            @Override
            public void onNormal(JiaBaseResponse response, String msg, String responseJson) {
                super.onNormal(response, msg, responseJson);
                SPUtil.getInstance(activity).setSP("MaterialRoadWork", responseJson);
                // Redraws from the current picks rather than savedRooms, so unsaved choices
                // survive the material reload.
                showRooms(getRooms());
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:// EditNeedActivity 修改了施工项
                getMaterialList();
                break;
            case 2:// JiaSelectNeedItemActivity 选的增项
                int roomIndex = data.getIntExtra("int_extra", -1);
                ArrayList<JiaBaoJiaTemplateBean.Quotation> list =
                        (ArrayList<JiaBaoJiaTemplateBean.Quotation>) data.getSerializableExtra("bean_extra");
                // An index outside roomViews or a missing list is ignored instead of touching a
                // wrong room.
                if (roomIndex < 0 || roomIndex >= roomViews.size() || list == null) {
                    return;
                }
                // Each quotation keeps only its id and name, the same shape getMaterial uses for
                // basic works.
                List<ReportNeedModel> needs = new ArrayList<>();
                for (JiaBaoJiaTemplateBean.Quotation quotation : list) {
                    ReportNeedModel need = new ReportNeedModel();
                    need.id = quotation.id;
                    need.name = quotation.name;
                    needs.add(need);
                }
                roomViews.get(roomIndex).addOtherItem(needs);
                break;
        }
    }

    class ActivityViewHolder extends TitleViewHolder {
        LinearLayout layout_room;
        Button btn_save;
    }
}
