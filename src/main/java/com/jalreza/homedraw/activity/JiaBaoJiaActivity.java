/*
 * Builds and edits a room-by-room price quote for one house. Items come either from the saved
 * quote JSON or, through getData, from the house's needs report matched by item id against the
 * server's quote templates. Both paths end in showData, which rebuilds every row from itemList.
 * itemList is the one shared state: row listeners write count flags and quantities straight into
 * its items, add-other appends to it, and save serialises it under the key it was read from. The
 * static price, subtotal and total helpers are reused by JiaBaoJiaInfoActivity, so both screens
 * compute figures the same way.
 */
package com.jalreza.homedraw.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.bean.JiaBaoJiaBean;
import cn.valririo.bean.JiaBaoJiaItemBean;
import cn.valririo.bean.JiaBaoJiaTemplateBean;
import cn.valririo.bean.MJHouseBean;
import cn.valririo.bean.ReportInfoModel;
import cn.valririo.bean.ReportMaterialModel;
import cn.valririo.bean.ReportNeedModel;
import cn.valririo.bean.ReportRoomModel;
import cn.valririo.common.SPBaoJiaUtil;
import cn.valririo.common.SPNeedReportUtil;
import cn.valririo.common.Utils;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.listener.OnDialogClickListener;
import cn.valririo.request.JiaGetBaoJiaTemplateRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.IntentUtil;
import cn.valririo.util.SynchUtil;
import cn.valririo.widget.AddOtherBaoJiaDialog;

import com.alibaba.fastjson.JSONObject;
import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Quote editing. "boolean_extra" true builds a new quote from the saved needs report and the
 * template prices; false opens the quote saved under "baojiaInfo_" + house id, or builds one when
 * there is none. Saving stores it, marks the house hasQuotationR, uploads and shows the quote.
 */
public class JiaBaoJiaActivity extends BaseTitleActivity implements View.OnClickListener {

    ActivityViewHolder viewHolder = new ActivityViewHolder();

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_baojia_activity;
    }

    MJHouseBean houseBean;
    /**
     * Starts empty and is replaced, not cleared, by the saved list or by getData. showData and
     * save always read whichever object it currently holds.
     */
    List<JiaBaoJiaItemBean> itemList = new ArrayList<>();
    AddOtherBaoJiaDialog addOtherDialog;
    /**
     * Set in onActivityResult from the last picked template item and copied into each added item.
     * It stays null until an item has been picked.
     */
    String otherUnits;   //增项的单位，对话框里不带单位

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_head_title.setText("报价清单");
        viewHolder.mjsdk_nav_right_txt.setText("报价模板");
        viewHolder.mjsdk_nav_right_txt.setVisibility(View.VISIBLE);
        viewHolder.mjsdk_nav_right4.setText("需求清单");
        viewHolder.mjsdk_nav_right4.setVisibility(View.VISIBLE);

        // The house bean is required here, because its _id keys both the saved quote and the needs
        // report.
        houseBean = (MJHouseBean) getIntent().getSerializableExtra("bean_extra");
        boolean isNew = getIntent().getBooleanExtra("boolean_extra", false);
        // With isNew true the saved quote is ignored, so getData rebuilds from the needs report
        // and a later save replaces the old quote.
        JiaBaoJiaBean baoJia = isNew ? null : JSONObject.parseObject(
                SPBaoJiaUtil.getInstance(activity).getSP("baojiaInfo_" + houseBean._id), JiaBaoJiaBean.class);
        if (baoJia != null && baoJia.itemArray != null) {
            itemList = baoJia.itemArray;
            showData();
        } else {
            getData();
        }
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        viewHolder.mjsdk_nav_right_txt.setOnClickListener(this);
        viewHolder.mjsdk_nav_right4.setOnClickListener(this);
        viewHolder.btn_add_other.setOnClickListener(this);
        viewHolder.btn_save.setOnClickListener(this);
    }

    /**
     * 按需求清单和报价模板的单价生成报价项，没有需求清单时先去填需求
     */
    private void getData() {
        final ReportInfoModel report = JSONObject.parseObject(
                SPNeedReportUtil.getInstance(activity).getSP("reportInfo_" + houseBean._id), ReportInfoModel.class);
        // Without a report or its room list there is nothing to price. The user is sent to the
        // needs screen and this one closes before any request is made.
        if (report == null || report.roomArray == null) {
            ToastUtil.showMessage("请先填写需求清单");
            IntentUtil.getInstance().toJiaNeedReportByRoomActivity(activity, houseBean);
            finish();
            return;
        }
        JiaGetBaoJiaTemplateRequest request = new JiaGetBaoJiaTemplateRequest();
        new JiaBaseAsyncHttpTask(activity, request) {
            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg, String data) {
                super.onNormal(response, errorMsg, data);
                // data is the template JSON array. If it parses to null, the map stays empty and
                // every item below gets price 0 and no units.
                List<JiaBaoJiaTemplateBean> templateList = JSONObject.parseArray(data, JiaBaoJiaTemplateBean.class);
                // 施工项 id 对应模板里的单价和单位
                Map<String, JiaBaoJiaTemplateBean.Quotation> quotations = new HashMap<>();
                if (templateList != null) {
                    for (JiaBaoJiaTemplateBean template : templateList) {
                        if (template.quotations == null)
                            continue;
                        for (JiaBaoJiaTemplateBean.Quotation quotation : template.quotations) {
                            // Quotations are indexed by id across all templates. When two
                            // templates share an id the later one wins, because put overwrites.
                            quotations.put(quotation.id, quotation);
                        }
                    }
                }
                // A fresh list replaces whatever was shown, so the result holds exactly one item
                // per need found in the report.
                itemList = new ArrayList<>();
                for (ReportRoomModel room : report.roomArray) {
                    List<ReportNeedModel> needs = new ArrayList<>();
                    // Needs are collected per room in a fixed order: floor, wall and roof basic
                    // materials, then the room's other needs. Null arrays are skipped.
                    for (List<ReportMaterialModel> materials : Arrays.asList(room.floorArray, room.wallArray, room.roofArray)) {
                        if (materials == null)
                            continue;
                        for (ReportMaterialModel material : materials) {
                            if (material.basicMaterialArray != null)
                                needs.addAll(material.basicMaterialArray);
                        }
                    }
                    if (room.otherNeedArray != null)
                        needs.addAll(room.otherNeedArray);
                    for (ReportNeedModel need : needs) {
                        // A need with no matching quotation still becomes an item, with price 0
                        // and empty units.
                        JiaBaoJiaTemplateBean.Quotation quotation = quotations.get(need.id);
                        JiaBaoJiaItemBean item = new JiaBaoJiaItemBean();
                        item.roomName = room.roomName;
                        item.name = need.name;
                        item.price = quotation == null ? 0 : quotation.price;
                        item.units = quotation == null ? "" : quotation.units;
                        // Each generated item starts at quantity 1 and counted, so the first total
                        // is the sum of unit prices. For example, needs priced 35 and 12 give 47.
                        item.num = "1";
                        item.isCount = true;
                        itemList.add(item);
                    }
                }
                showData();
            }
        };
    }

    /**
     * One heading per room (items of a room are next to each other), then a row per item with its
     * count box and quantity.
     */
    private void showData() {
        // Clearing first lets showData run again after an item is added without duplicating rows.
        viewHolder.layout_item.removeAllViews();
        String roomName = null;
        for (final JiaBaoJiaItemBean item : itemList) {
            String name = item.roomName == null ? "" : item.roomName;
            // roomName starts as null and name is never null, so the first item always gets a
            // heading. After that, a heading is added only when the room differs from the previous
            // item: rooms A, A, B, A produce headings A, B, A.
            if (!name.equals(roomName)) {
                roomName = name;
                viewHolder.layout_item.addView(getRoomTitle(activity, roomName));
            }
            View view = LayoutInflater.from(activity).inflate(R.layout.item_baojia_item, viewHolder.layout_item, false);
            CheckBox check_count = view.findViewById(R.id.check_count);
            TextView txt_name = view.findViewById(R.id.txt_name);
            TextView txt_price = view.findViewById(R.id.txt_price);
            EditText edit_num = view.findViewById(R.id.edit_num);
            final TextView txt_subtotal = view.findViewById(R.id.txt_subtotal);

            txt_name.setText(item.name);
            txt_price.setText(getPriceText(item));
            // Values are set before the listeners are attached, so filling the row does not fire
            // them or recompute the total.
            check_count.setChecked(item.isCount);
            edit_num.setText(item.num);
            txt_subtotal.setText(Utils.getTwoDecimal(getSubtotal(item)));
            check_count.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The listeners write into the item object held by itemList, so save stores
                    // the edits without reading the views back.
                    item.isCount = isChecked;
                    showTotal();
                }
            });
            edit_num.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The trimmed text is stored as typed. getSubtotal treats empty or non-numeric
                    // text as 0, so the row and the total stay valid while the user is typing.
                    item.num = s.toString().trim();
                    txt_subtotal.setText(Utils.getTwoDecimal(getSubtotal(item)));
                    showTotal();
                }
            });
            viewHolder.layout_item.addView(view);
        }
        showTotal();
    }

    private void showTotal() {
        viewHolder.txt_total.setText("合计：" + Utils.getTwoDecimal(getTotal(itemList)) + " 元");
    }

    /**
     * Shared with JiaBaoJiaInfoActivity so both screens draw room headings alike: 8dp padding
     * above and below, 15sp text.
     */
    static TextView getRoomTitle(Context context, String roomName) {
        TextView textView = new TextView(context);
        int padding = Utils.dip2px(context, 8);
        textView.setPadding(0, padding, 0, padding);
        textView.setTextSize(15);
        textView.setTextColor(context.getResources().getColor(R.color.jia_grey_0));
        textView.setText(roomName);
        return textView;
    }

    // 例如 "35.00元/米"
    static String getPriceText(JiaBaoJiaItemBean item) {
        // Without units only the price and 元 are shown, with no slash.
        return Utils.getTwoDecimal(item.price) + "元" + (TextUtils.isEmpty(item.units) ? "" : "/" + item.units);
    }

    /**
     * 单价 × 数量；数量不是数字时按 0 算
     */
    static double getSubtotal(JiaBaoJiaItemBean item) {
        try {
            // For example, price 35 and num "2.5" give 87.5. An empty or null num makes
            // parseDouble throw, and the catch returns 0.
            return item.price * Double.parseDouble(item.num);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 计入总价的报价项小计之和
     */
    static double getTotal(List<JiaBaoJiaItemBean> items) {
        double total = 0;
        for (JiaBaoJiaItemBean item : items) {
            // Unchecked items are left out. With 35×2 counted and 10×3 unchecked, the total is 70.
            if (item.isCount)
                total += getSubtotal(item);
        }
        return total;
    }

    /**
     * 保存报价，标记房屋有报价清单，同步到服务器后查看报价
     */
    private void save() {
        // An empty list is never saved, so the stored key keeps its previous quote.
        if (itemList.isEmpty()) {
            ToastUtil.showMessage("报价清单是空的");
            return;
        }
        JiaBaoJiaBean baoJia = new JiaBaoJiaBean();
        baoJia.isEditSynch = 0;
        baoJia.uid = AccountManager.getInstance().getUserId();
        baoJia.itemArray = itemList;
        // Stored as JSON under the same key this screen and JiaBaoJiaInfoActivity read, replacing
        // any earlier quote.
        SPBaoJiaUtil.getInstance(activity).setSP("baojiaInfo_" + houseBean._id, JSONObject.toJSONString(baoJia));

        Intent intent = new Intent("action_update_house");
        intent.putExtra("hasQuotationR", 1);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        // The flag is set on the local bean as well as broadcast, so the info screen opened below
        // receives the bean with it already set.
        houseBean.hasQuotationR = true;
        // Sync starts only after the quote is stored and the flag is set.
        SynchUtil.getInstance(activity).synchDB(false, houseBean._id);

        ToastUtil.showMessage("保存成功");
        IntentUtil.getInstance().toJiaBaoJiaInfoActivity(activity, houseBean);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mjsdk_nav_right_txt:
                // This screen stays open underneath, and itemList is left as it is.
                IntentUtil.getInstance().toJiaSetBaoJiaTemplateActivity(activity);
                break;
            case R.id.mjsdk_nav_right4:
                // Going to the needs report closes this screen and drops any unsaved edits.
                IntentUtil.getInstance().toJiaNeedReportByRoomActivity(activity, houseBean);
                finish();
                break;
            case R.id.btn_add_other:
                // A new dialog is made on each click and kept in addOtherDialog, so
                // onActivityResult can pass the chosen template item into it.
                addOtherDialog = new AddOtherBaoJiaDialog(activity).setClickListener(new OnDialogClickListener<JiaBaoJiaItemBean>() {
                    @Override
                    public void onConfirmClick(Dialog dialog, JiaBaoJiaItemBean content) {
                        // 对话框每次确认都返回同一个对象，复制一份
                        JiaBaoJiaItemBean item = new JiaBaoJiaItemBean();
                        // All added items share this heading and are appended at the end of the
                        // list, so they appear together after the rooms.
                        item.roomName = "增项";
                        item.name = content.name;
                        item.price = content.price;
                        // otherUnits holds the last item picked, which is null if none has been
                        // picked yet.
                        item.units = otherUnits;
                        item.num = content.num;
                        item.isCount = content.isCount;
                        itemList.add(item);
                        showData();
                    }

                    @Override
                    public void onCancelClick(Dialog dialog) {
                    }
                });
                addOtherDialog.show();
                break;
            case R.id.btn_save:
                save();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3：增项对话框选择的施工项（单选）
        if (requestCode == 3 && resultCode == RESULT_OK && addOtherDialog != null) {
            ArrayList<JiaBaoJiaTemplateBean.Quotation> list =
                    (ArrayList<JiaBaoJiaTemplateBean.Quotation>) data.getSerializableExtra("bean_extra");
            if (list != null && !list.isEmpty()) {
                otherUnits = list.get(0).units;
                addOtherDialog.setData(list.get(0));
            }
        }
    }

    class ActivityViewHolder extends TitleViewHolder {
        LinearLayout layout_item;
        TextView txt_total;
        Button btn_add_other;
        Button btn_save;
    }
}
