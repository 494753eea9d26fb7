/*
 * Read-only view of a saved quote. It parses the JSON stored by JiaBaoJiaActivity.save and lists
 * only the counted items, reusing that class's heading, price, subtotal and total helpers so
 * figures match the edit screen. Rows are built once, in initViewDisplayHead. The edit button
 * hands the same house to JiaBaoJiaActivity with isNew false and closes this screen; saving there
 * opens a fresh info screen.
 */
package com.jalreza.homedraw.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.bean.JiaBaoJiaBean;
import cn.valririo.bean.JiaBaoJiaItemBean;
import cn.valririo.bean.MJHouseBean;
import cn.valririo.common.SPBaoJiaUtil;
import cn.valririo.common.Utils;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.IntentUtil;

import com.alibaba.fastjson.JSONObject;
import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;

/**
 * Shows the quote saved under "baojiaInfo_" + house id: the counted items by room and the total.
 * "修改" reopens it in JiaBaoJiaActivity; without a saved quote that screen opens right away.
 */
public class JiaBaoJiaInfoActivity extends BaseTitleActivity {

    ActivityViewHolder viewHolder = new ActivityViewHolder();

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_baojia_info_activity;
    }

    MJHouseBean houseBean;

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_head_title.setText("报价清单");
        viewHolder.mjsdk_nav_right_txt.setText("修改");
        viewHolder.mjsdk_nav_right_txt.setVisibility(View.VISIBLE);

        // The house's _id selects which saved quote is shown.
        houseBean = (MJHouseBean) getIntent().getSerializableExtra("bean_extra");
        JiaBaoJiaBean baoJia = JSONObject.parseObject(
                SPBaoJiaUtil.getInstance(activity).getSP("baojiaInfo_" + houseBean._id), JiaBaoJiaBean.class);
        // A saved value that parses but has no itemArray is treated the same as no quote.
        if (baoJia == null || baoJia.itemArray == null) {
            ToastUtil.showMessage("本机没有报价清单，请重新报价");
            // false makes the edit screen look for a saved quote first and, finding none, build
            // one from the needs report.
            IntentUtil.getInstance().toJiaBaoJiaActivity(activity, houseBean, false);
            finish();
            return;
        }
        String roomName = null;
        for (JiaBaoJiaItemBean item : baoJia.itemArray) {
            // Uncounted items are skipped before the room check, so a room whose items are all
            // uncounted gets no heading.
            if (!item.isCount)
                continue;
            String name = item.roomName == null ? "" : item.roomName;
            if (!name.equals(roomName)) {
                roomName = name;
                viewHolder.layout_item.addView(JiaBaoJiaActivity.getRoomTitle(activity, roomName));
            }
            View view = LayoutInflater.from(activity).inflate(R.layout.item_baojia_info_item, viewHolder.layout_item, false);
            ((TextView) view.findViewById(R.id.txt_name)).setText(item.name);
            ((TextView) view.findViewById(R.id.txt_price)).setText(JiaBaoJiaActivity.getPriceText(item));
            ((TextView) view.findViewById(R.id.txt_num)).setText("× " + item.num);
            ((TextView) view.findViewById(R.id.txt_subtotal)).setText(Utils.getTwoDecimal(JiaBaoJiaActivity.getSubtotal(item)));
            viewHolder.layout_item.addView(view);
        }
        // getTotal also skips uncounted items, so the total matches the rows shown.
        viewHolder.txt_total.setText("合计：" + Utils.getTwoDecimal(JiaBaoJiaActivity.getTotal(baoJia.itemArray)) + " 元");
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        viewHolder.mjsdk_nav_right_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.getInstance().toJiaBaoJiaActivity(activity, houseBean, false);
                finish();
            }
        });
    }

    class ActivityViewHolder extends TitleViewHolder {
        LinearLayout layout_item;
        TextView txt_total;
    }
}
