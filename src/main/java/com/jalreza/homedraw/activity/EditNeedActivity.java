/*
 * Lists the construction items of one material fetched from the server and lets the user delete,
 * edit or add items, mirroring each change into the "MaterialRoadWork" JSON cached through SPUtil.
 * initViewDisplayHead reads the material id, room name and types from the Intent, loads the cached
 * list and calls getData. Its response fills materialName and itemList and then calls showData to
 * rebuild the rows. Deleting goes through a confirm dialog to deleteData; editing opens another
 * screen with request code 1 and adding uses request code 2, both handled in onActivityResult.
 * isEdit records any change so that finish() returns RESULT_OK to the caller.
 */
package com.jalreza.homedraw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.bean.JiaNeedItemBean;
import cn.valririo.bean.JiaRoomMaterialRoadWorkBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.SPUtil;
import cn.valririo.dialog.InfoDialog;
import cn.valririo.dialog.JiaBaseDialog;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaDelCustomItemRequest;
import cn.valririo.request.JiaGetNeedByMaterialIdRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.IntentUtil;

import com.alibaba.fastjson.JSONObject;
import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;

import java.util.List;

public class EditNeedActivity extends BaseTitleActivity
{
    /**
     * Single holder shared by initViewHolder and every piece of view code on this screen.
     */
    ActivityViewHolder viewHolder = new ActivityViewHolder();

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Saves the Intent-derived fields and the change flag; itemList and
        // roomMaterialRoadWorkModels are not part of the saved state.
        super.onSaveInstanceState(outState);
        outState.putString("mRoomName", roomName);
        outState.putString("mMaterialName", materialName);
        outState.putString("mMaterialId", materialId);
        outState.putInt("mPositionType", positionType);
        outState.putInt("mType", type);
        outState.putBoolean("misEdit", isEdit);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        roomName = savedInstanceState.getString("mRoomName");
        materialName = savedInstanceState.getString("mMaterialName");
        materialId = savedInstanceState.getString("mMaterialId");
        positionType = savedInstanceState.getInt("mPositionType");
        type = savedInstanceState.getInt("mType");
        isEdit = savedInstanceState.getBoolean("misEdit");
    }

    @Override
    protected TitleViewHolder initViewHolder()
    {
        return viewHolder;
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.edit_need_activity;
    }

    String roomName;   //房间名称
    String materialName;   //材质名称
    String materialId;   //材质id
    int positionType;   //点击位置的类型（地面，墙面，顶面）
    /**
     * Value 2 marks a custom material, for which showData adds the surface and material name to
     * the header.
     */
    int type;   //点击进来的类型
    List<JiaNeedItemBean> itemList;   //施工项列表
    /**
     * Parsed copy of the cached MaterialRoadWork JSON; editOrDel changes it and writes the whole
     * list back.
     */
    List<JiaRoomMaterialRoadWorkBean> roomMaterialRoadWorkModels;
    boolean isEdit = false;   //编辑界面是否修改了

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState)
    {
        viewHolder.mjsdk_head_title.setText("编辑施工项");
        // Intent extras: int_extra is the position type, int_extra2 the entry type, string_extra
        // the material id and string_extra2 the room name.
        positionType = getIntent().getIntExtra("int_extra", 0);
        type = getIntent().getIntExtra("int_extra2", 0);
        materialId = getIntent().getStringExtra("string_extra");
        roomName = getIntent().getStringExtra("string_extra2");
        // editOrDel iterates this list directly, so it relies on the cached entry being present.
        roomMaterialRoadWorkModels = JSONObject.parseArray(SPUtil.getInstance(activity).getSP("MaterialRoadWork"), JiaRoomMaterialRoadWorkBean.class);
        getData(materialId);
    }

    /**
     * 获取数据
     *
     * @param materialId
     */
    private void getData(String materialId)
    {
        // Requests the items of the given material; on success the response body is parsed as
        // JSON.
        JiaGetNeedByMaterialIdRequest requestModel = new JiaGetNeedByMaterialIdRequest();
        requestModel.setMaterialId(materialId);
        JiaBaseAsyncHttpTask task = new JiaBaseAsyncHttpTask(activity, requestModel)
        {
            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg, String body)
            {
                super.onNormal(response, errorMsg, body);
                // The body is an object holding "name" and "cItems".
                JSONObject jObj = JSONObject.parseObject(body);
                materialName = jObj.getString("name");
                // Replaces itemList with a new list, so a reload after an add shows the server's
                // current items.
                itemList = JSONObject.parseArray(jObj.getString("cItems"), JiaNeedItemBean.class);
                showData();
            }
        };
    }

    /**
     * 设置view
     */
    private void showData()
    {
        // Builds the header. For example, room "Kitchen" with type 2, positionType 1 and material
        // "Tile" gives "* Kitchen- 地面 - Tile *", while any other type gives "* Kitchen *". A
        // positionType outside 1 to 3 adds no surface part.
        viewHolder.txt_name.setText("* " + roomName);

        if (type == 2)
        {//自定义材质
            switch (positionType)
            {
                case 1:
                    viewHolder.txt_name.append("- 地面");
                    break;
                case 2:
                    viewHolder.txt_name.append("- 墙面");
                    break;
                case 3:
                    viewHolder.txt_name.append("- 顶面");
                    break;
            }
            viewHolder.txt_name.append(" - " + materialName + " *");
        }
        else
        {
            viewHolder.txt_name.append(" *");
        }
        // Clears the old rows first, so repeated calls after an edit or reload do not duplicate
        // them.
        viewHolder.layout_item.removeAllViews();
        if (itemList != null)
        {
            for (JiaNeedItemBean itemModel : itemList)
            {
                View view = LayoutInflater.from(activity).inflate(R.layout.item_edit_need_view, null);
                TextView txt_name = view.findViewById(R.id.txt_name);
                txt_name.setText(itemModel.name);
                TextView txt_price = view.findViewById(R.id.txt_price);
                txt_price.setText(itemModel.price + "/" + itemModel.units);
                LinearLayout layout_show_info = view.findViewById(R.id.layout_show_info);

                // The bean and its row view are stored as tags on the name view; the click handler
                // reads them back to know what to delete and which row to remove.
                txt_name.setTag(R.id.tag_key_data, itemModel);
                txt_name.setTag(R.id.tag_view_layout, view);
                txt_name.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        JiaNeedItemBean itemBean = (JiaNeedItemBean) v.getTag(R.id.tag_key_data);
                        View sView = (View) v.getTag(R.id.tag_view_layout);
                        deleteDataDialog(itemBean, sView);
                    }
                });

                // Tapping the info area shows the item's name and detailed description in the
                // InfoDialog.
                layout_show_info.setTag(itemModel);
                layout_show_info.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        JiaNeedItemBean itemBean = (JiaNeedItemBean) v.getTag();
                        String showInfo = itemBean.name + "：" + "\n" + itemBean.detailedDescription;
                        showInfoDialog(showInfo);
                    }
                });
                TextView txt_edit = view.findViewById(R.id.txt_edit);
                txt_edit.setTag(itemModel);
                txt_edit.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Opens the item editor with request code 1, which matches the edit branch
                        // in onActivityResult.
                        IntentUtil.getInstance().toEditNeedInfoActivity(activity, (JiaNeedItemBean) v.getTag(), 1);
                    }
                });

                viewHolder.layout_item.addView(view);
            }
        }
    }

    /**
     * 删除数据时的提示dialog
     */
    private void deleteDataDialog(final JiaNeedItemBean itemBean, final View sView)
    {
        // The delete request is sent only from this callback, that is, after the user confirms in
        // the dialog.
        CallBack callBack = new CallBack()
        {
            @Override
            public void execute()
            {
                deleteData(itemBean, sView);
            }
        };
        JiaBaseDialog jiaDialog = new JiaBaseDialog(callBack, "您确定要删除 " + itemBean.name + " 施工项吗？", true);
        jiaDialog.createAndShowDialog(activity);
    }

    /**
     * 删除
     */
    private void deleteData(final JiaNeedItemBean itemBean, final View sView)
    {
        // On success the item is removed in three places: itemList, its on-screen row, and the
        // cached MaterialRoadWork JSON through editOrDel.
        JiaDelCustomItemRequest requestModel = new JiaDelCustomItemRequest();
        requestModel.setCustomItemId(itemBean.id);
        JiaBaseAsyncHttpTask task = new JiaBaseAsyncHttpTask(activity, requestModel)
        {
            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg, String body)
            {
                super.onNormal(response, errorMsg, body);
                ToastUtil.showMessage("删除成功。");
                itemList.remove(itemBean);
                viewHolder.layout_item.removeView(sView);
                editOrDel(itemBean, true);
                isEdit = true;
            }
        };
    }

    InfoDialog infoDialog;

    /**
     * 显示施工工艺信息dialog
     */
    private void showInfoDialog(String info)
    {
        // Created on first use and reused for every later info tap, shown with the room name and
        // the info text.
        if (infoDialog == null)
            infoDialog = new InfoDialog(activity);
        infoDialog.show(roomName, info);
    }

    /**
     * 初始化监听器并添加监听
     */
    @Override
    protected void initListener(Bundle savedInstanceState)
    {
        super.initListener(savedInstanceState);
        viewHolder.btn_add.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the template screen with this material's type, position and id, using
                // request code 2 so that a successful return reloads the list.
                IntentUtil.getInstance().toJiaAddBaoJiaTemplateActivity(activity, type, positionType, materialId, false, 2);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 returns the edited bean in bean_extra; it is matched by id, its name, price and
        // description are copied in, the cache is updated and the rows are rebuilt. Code 2
        // refetches the whole list.
        switch (requestCode)
        {
            case 1:
                if (resultCode == RESULT_OK)
                {//编辑的
                    isEdit = true;
                    JiaNeedItemBean itemBean = (JiaNeedItemBean) data.getSerializableExtra("bean_extra");
                    // Stops at the first id match; if no item matches, nothing is refreshed,
                    // although isEdit has already been set.
                    for (int i = 0; i < itemList.size(); i++)
                    {
                        if (TextUtils.equals(itemList.get(i).id, itemBean.id))
                        {
                            itemList.get(i).name = itemBean.name;
                            itemList.get(i).price = itemBean.price;
                            itemList.get(i).detailedDescription = itemBean.detailedDescription;
                            editOrDel(itemList.get(i), false);
                            showData();
                            break;
                        }
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK)
                {//添加的
                    isEdit = true;
                    getData(materialId);//重新获取
                }
                break;
        }
    }

    /**
     * 修改list
     */
    private void editOrDel(JiaNeedItemBean itemBean, boolean isDelete)
    {
        // Finds the cached material whose id equals materialId, then the decoration entry with the
        // item's id; an edit copies only the name, a delete removes the entry. The whole list is
        // serialized and saved even when nothing matched.
        for (int i = 0; i < roomMaterialRoadWorkModels.size(); i++)
        {
            JiaRoomMaterialRoadWorkBean roomModel = roomMaterialRoadWorkModels.get(i);
            if (TextUtils.equals(roomModel.id, materialId))
            {//找到该材质
                if (roomModel.ext != null && roomModel.ext.basicDecoration != null)
                {
                    for (int j = 0; j < roomModel.ext.basicDecoration.size(); j++)
                    {
                        JiaRoomMaterialRoadWorkBean.Ext.BasicDecoration roomModel_BD = roomModel.ext.basicDecoration.get(j);
                        if (TextUtils.equals(roomModel_BD.id, itemBean.id))
                        {//找到施工项
                            if (!isDelete)
                            {//编辑
                                roomMaterialRoadWorkModels.get(i).ext.basicDecoration.get(j).name = itemBean.name;
                            }
                            else
                            {
                                roomMaterialRoadWorkModels.get(i).ext.basicDecoration.remove(roomModel_BD);
                            }
                            break;
                        }
                    }
                }
                break;
            }
        }
        String json = JSONObject.toJSONString(roomMaterialRoadWorkModels);
        SPUtil.getInstance(activity).setSP("MaterialRoadWork", json);
    }

    @Override
    public void finish()
    {
        // RESULT_OK only after a delete, edit or add; otherwise the caller gets the default
        // RESULT_CANCELED.
        if (isEdit)
        {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    /**
     * Extends the title holder with this screen's header text, row container and add button.
     */
    class ActivityViewHolder extends TitleViewHolder
    {
        TextView txt_name;
        LinearLayout layout_item;
        Button btn_add;
    }
}
