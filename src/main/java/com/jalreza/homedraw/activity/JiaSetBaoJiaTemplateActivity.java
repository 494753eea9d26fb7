/*
 * Loads the user's quotation template from the server and builds the whole list screen in code
 * inside layout_item, then lets the user delete items, edit unit prices or open the add-item
 * screen. initViewDisplayHead converts the dp sizes and calls getData. getData parses the JSON
 * response into baoJiaTemplateModelList and calls showData, which adds three children per template
 * type. A delete goes from the confirm dialog to the server call, then changes the model, clears
 * the container and rebuilds everything. A price edit changes the model and rewrites one TextView
 * in place. A RESULT_OK for request code 1 clears the container and fetches the data again.
 */
package com.jalreza.homedraw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.bean.JiaBaoJiaTemplateBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.LogUtil;
import cn.valririo.common.Utils;
import cn.valririo.dialog.EditUnitPriceDialog;
import cn.valririo.dialog.JiaBaseDialog;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaDelCustomItemRequest;
import cn.valririo.request.JiaEditUnitPriceRequest;
import cn.valririo.request.JiaGetBaoJiaTemplateRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.IntentUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;

import java.util.List;

public class JiaSetBaoJiaTemplateActivity extends BaseTitleActivity
{

    /**
     * Returned to the base class by initViewHolder; every generated view is added to its
     * layout_item, and img_custom_procedure opens the custom procedure screen.
     */
    ActivityViewHolder viewHolder = new ActivityViewHolder();

    class ActivityViewHolder extends TitleViewHolder
    {
        LinearLayout   layout_item;
        ImageView      img_custom_procedure;
    }

    @Override
    protected TitleViewHolder initViewHolder()
    {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState)
    {
        viewHolder.mjsdk_head_title.setText("设置我的报价模板");

        // The dp sizes are converted to pixels before the request starts, so they are set by the
        // time the asynchronous showData runs: row height, grid-line thickness and inner padding.
        itemHeight = Utils.dip2px(activity, 40);
        itemLine = Utils.dip2px(activity, 1);
        itemPadding = Utils.dip2px(activity, 5);

        getData();
    }

    @Override
    protected void initListener(Bundle savedInstanceState)
    {
        super.initListener(savedInstanceState);
        viewHolder.img_custom_procedure.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                IntentUtil.getInstance().toJiaCustomProcedureActivitys(activity);
            }
        });
    }

    private void getData()
    {
        JiaGetBaoJiaTemplateRequest request = new JiaGetBaoJiaTemplateRequest();
        new JiaBaseAsyncHttpTask<JiaGetBaoJiaTemplateRequest>(activity, request)
        {
            @Override
            public void onNormal(JiaBaseResponse baseObjectModel, String errorMsg, String data)
            {
                super.onNormal(baseObjectModel, errorMsg, data);
                // The response body is a JSON array of templates, and it replaces the whole model
                // list; showData then appends views for every entry.
                baoJiaTemplateModelList = new Gson().fromJson(data, new TypeToken<List<JiaBaoJiaTemplateBean>>() {}.getType());
                showData();
            }
        };
    }

    /**
     * The model the views are built from; the parentPosition tags index into it and the position
     * tags index into each entry's quotations.
     */
    private List<JiaBaoJiaTemplateBean> baoJiaTemplateModelList;
    private int                         itemHeight;
    private int                         itemPadding;
    /**
     * Grid-line thickness: parent layouts are painted color_line and their children sit inset by
     * this many pixels, so the exposed strips show as borders.
     */
    private int                         itemLine;

    /**
     * Appends to layout_item without clearing it, so callers that redraw call removeAllViews
     * first. Each type adds exactly three children in a fixed order (heading, column header row,
     * quotation container), and editPrice depends on that order to find a row.
     */
    private void showData()
    {
        // Counts the types and matches the bean's index in baoJiaTemplateModelList; it is stored
        // on each row's views as the parent position.
        int index = 0;
        for (JiaBaoJiaTemplateBean bean : baoJiaTemplateModelList)
        {
            LogUtil.trace("i = " + index);
            //type adapter 设为标题
            TextView textView = new TextView(activity);
            textView.setPadding(0, itemPadding, 0, 0);
            textView.setText(bean.type);
            textView.setTextSize(14);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
            viewHolder.layout_item.addView(textView);

            //quotation title
            LinearLayout quotationTitle = new LinearLayout(activity);
            quotationTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
            quotationTitle.setOrientation(LinearLayout.HORIZONTAL);
            quotationTitle.setBackgroundColor(activity.getResources().getColor(R.color.color_line));
            // Left, top and right padding expose the line colour as the header's outer border, and
            // the middle column's margins draw the inner dividers. There is no bottom padding
            // because the first quotation row adds a top margin of the same size.
            quotationTitle.setPadding(itemLine, itemLine, itemLine, 0);
            TextView title_name = new TextView(activity);
            // The weights are 2:1:1, so the name column takes half the width and price and unit
            // take a quarter each; item rows use the same weights, so the columns line up.
            title_name.setLayoutParams(new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    2f));
            title_name.setGravity(Gravity.CENTER);
            title_name.setBackgroundColor(activity.getResources().getColor(R.color.color_bg));
            title_name.setText("工程名称");
            quotationTitle.addView(title_name);
            TextView title_price = new TextView(activity);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1f);
            params.leftMargin = itemLine;
            params.rightMargin = itemLine;
            title_price.setLayoutParams(params);

            title_price.setGravity(Gravity.CENTER);
            title_price.setBackgroundColor(activity.getResources().getColor(R.color.color_bg));
            title_price.setText("单价(元)");
            quotationTitle.addView(title_price);
            TextView title_unit = new TextView(activity);
            title_unit.setLayoutParams(new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1f));
            title_unit.setGravity(Gravity.CENTER);
            title_unit.setBackgroundColor(activity.getResources().getColor(R.color.color_bg));
            title_unit.setText("单位");
            quotationTitle.addView(title_unit);
            viewHolder.layout_item.addView(quotationTitle);
            //---------------quotation title
            //quotation layout
            LinearLayout quotationLayout = new LinearLayout(activity);
            quotationLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            quotationLayout.setOrientation(LinearLayout.VERTICAL);
            quotationLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_line));
            // No top padding here, because every row and the add button carry a top margin of
            // itemLine that draws the line above them.
            quotationLayout.setPadding(itemLine, 0, itemLine, itemLine);
            viewHolder.layout_item.addView(quotationLayout);
            //---------------quotation layout
            int itemIndex = 0;
            for (JiaBaoJiaTemplateBean.Quotation item : bean.quotations)
            {
                LinearLayout itemLayout = new LinearLayout(activity);
                LinearLayout.LayoutParams itemLayoutparams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        itemHeight);
                itemLayoutparams.topMargin = itemLine;
                itemLayout.setLayoutParams(itemLayoutparams);
                itemLayout.setOrientation(LinearLayout.HORIZONTAL);
                TextView name = new TextView(activity);
                name.setLayoutParams(new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        2f));
                name.setPadding(itemPadding, 0, itemPadding, 0);
                name.setCompoundDrawablePadding(itemPadding);
                name.setTextSize(13);
                name.setGravity(Gravity.CENTER);
                name.setBackgroundColor(activity.getResources().getColor(R.color.jia_white));
                name.setText(item.name);
                name.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_baojia_item_offline, 0, 0, 0);
                // The item and both positions are stored as keyed tags, so the click handler reads
                // them from the clicked view instead of capturing loop variables.
                name.setTag(R.id.tag_key_data, item);
                name.setTag(R.id.tag_key_parent_position, index);
                name.setTag(R.id.tag_key_position, itemIndex);
                name.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        int parentPos = (int) v.getTag(R.id.tag_key_parent_position);
                        int pos = (int) v.getTag(R.id.tag_key_position);
                        deleteDataDialog((JiaBaoJiaTemplateBean.Quotation) v.getTag(R.id.tag_key_data), pos, parentPos);
                    }
                });
                itemLayout.addView(name);

                TextView price = new TextView(activity);
                // The unkeyed tag holds item.id; the keyed tags set further down are stored
                // separately and do not replace it.
                price.setTag(item.id);
                LinearLayout.LayoutParams priceParams = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1f);
                priceParams.leftMargin = itemLine;
                priceParams.rightMargin = itemLine;
                price.setLayoutParams(priceParams);

                price.setPadding(itemPadding, 0, itemPadding, 0);
                price.setCompoundDrawablePadding(itemPadding);
                price.setTextSize(13);
                price.setGravity(Gravity.CENTER);
                price.setBackgroundColor(getResources().getColor(R.color.jia_white));
                price.setHint("设置单价");
                // The stored double is shown in the format returned by Utils.getTwoDecimal; after
                // an edit, editPrice writes the raw input string instead, until the next full
                // rebuild.
                price.setText(String.valueOf(Utils.getTwoDecimal(item.price)));
                price.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_edit_unit_price, 0);
                price.setTag(R.id.tag_key_data, item);
                price.setTag(R.id.tag_key_parent_position, index);
                price.setTag(R.id.tag_key_position, itemIndex);
                price.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        int parentPos = (int) v.getTag(R.id.tag_key_parent_position);
                        int pos = (int) v.getTag(R.id.tag_key_position);
                        editPriceDialog((JiaBaoJiaTemplateBean.Quotation) v.getTag(R.id.tag_key_data), pos, parentPos);
                    }
                });
                itemLayout.addView(price);

                TextView unit = new TextView(activity);
                unit.setLayoutParams(new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1f));
                unit.setTextSize(13);
                unit.setGravity(Gravity.CENTER);
                unit.setBackgroundColor(activity.getResources().getColor(R.color.jia_white));
                unit.setText(item.units);
                itemLayout.addView(unit);
                quotationLayout.addView(itemLayout);
                itemIndex++;
            }
            //add project layout
            TextView add_project = new TextView(activity);
            LinearLayout.LayoutParams add_project_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
            add_project_params.topMargin = itemLine;
            add_project.setLayoutParams(add_project_params);
            add_project.setGravity(Gravity.CENTER);
            add_project.setBackgroundColor(activity.getResources().getColor(R.color.jia_white));
            add_project.setTextColor(activity.getResources().getColor(R.color.jia_mainbackgroud_color));
            add_project.setText("+ 增加施工项");
            quotationLayout.addView(add_project);
            add_project.setTag(bean);
            add_project.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    JiaBaoJiaTemplateBean bean = (JiaBaoJiaTemplateBean) v.getTag();
                    // Types with typeNum 2 open the add screen with false as the fifth argument,
                    // all others with true; the other arguments are the same in both branches,
                    // ending in 1, the request code onActivityResult reloads on.
                    if (bean.typeNum == 2)
                    {
                        IntentUtil.getInstance().toJiaAddBaoJiaTemplateActivity(activity, bean.typeNum, 0, "", false, 1);
                    } else
                    {
                        IntentUtil.getInstance().toJiaAddBaoJiaTemplateActivity(activity, bean.typeNum, 0, "", true, 1);
                    }
                }
            });
            //end---------------------add project layout
            index++;
        }
    }

    /**
     * 删除施工项
     */
    private void deleteDataDialog(final JiaBaoJiaTemplateBean.Quotation data, final int position, final int parentPosition)
    {
        // The server delete runs only from the dialog's confirm callback; the message names the
        // item being deleted.
        JiaBaseDialog dialog = new JiaBaseDialog(new CallBack()
        {
            @Override
            public void execute()
            {
                deleteData(data, position, parentPosition);
            }
        }, "您确定要删除 " + data.name + " 施工项吗？", true);
        dialog.createAndShowDialog(activity);
    }

    /**
     * 删除施工项
     */
    private void deleteData(final JiaBaoJiaTemplateBean.Quotation data, final int position, final int parentPosition)
    {
        // The server is sent only data.id. On response the same object is removed from its type's
        // list with List.remove(Object), and the whole screen is rebuilt, so the position tags of
        // later rows shift down to match the list again.
        JiaDelCustomItemRequest jiaDelCustomItemModel = new JiaDelCustomItemRequest();
        jiaDelCustomItemModel.setCustomItemId(data.id);
        new JiaBaseAsyncHttpTask<JiaDelCustomItemRequest>(activity, jiaDelCustomItemModel)
        {
            @Override
            public void onNormal(JiaBaseResponse baseObjectModel, String errorMsg, String data1)
            {
                super.onNormal(baseObjectModel, errorMsg, data1);
                ToastUtil.showMessage("删除成功。");
                baoJiaTemplateModelList.get(parentPosition).quotations.remove(data);
                viewHolder.layout_item.removeAllViews();
                showData();
            }
        };
    }

    /**
     * The dialog starts with String.valueOf(data.price), for example 12.5 shows as "12.5", and
     * hands the entered string to editPrice.
     */
    private void editPriceDialog(final JiaBaoJiaTemplateBean.Quotation data, final int position, final int parentPosition)
    {
        EditUnitPriceDialog dialog = new EditUnitPriceDialog(new CallBack<String>()
        {
            @Override
            public void execute(String o)
            {
                editPrice(data, position, parentPosition, o);
            }
        }, String.valueOf(data.price));
        dialog.createAndShowDialog(activity);
    }

    /**
     * 编辑单价
     */
    private void editPrice(final JiaBaoJiaTemplateBean.Quotation data, final int position, final int parentPosition, final String price)
    {
        // The entered string goes to the server unchanged. Only after the response is it parsed
        // with Double.parseDouble into the model, which throws NumberFormatException for
        // non-numeric text.
        JiaEditUnitPriceRequest jiaEditUnitPriceModel = new JiaEditUnitPriceRequest();
        jiaEditUnitPriceModel.setId(data.id);
        jiaEditUnitPriceModel.setPrice(price);
        new JiaBaseAsyncHttpTask<JiaEditUnitPriceRequest>(activity, jiaEditUnitPriceModel)
        {
            @Override
            public void onNormal(JiaBaseResponse baseObjectModel, String errorMsg, String data)
            {
                super.onNormal(baseObjectModel, errorMsg, data);
                ToastUtil.showMessage("修改成功。");
                baoJiaTemplateModelList.get(parentPosition).quotations.get(position).price = Double.parseDouble(price);
                // Each type has three children: heading, header row and row container. The row
                // container is at parentPosition * 3 + 2, so type 1 maps to child 5.
                LinearLayout quotationLayout = (LinearLayout) viewHolder.layout_item.getChildAt(parentPosition * 3 + 2);
                // Row index equals the item position because rows were added in list order; inside
                // a row, child 0 is the name, child 1 the price and child 2 the unit.
                LinearLayout itemLayout = (LinearLayout) quotationLayout.getChildAt(position);
                TextView money = (TextView) itemLayout.getChildAt(1);
                money.setText(price);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for request code 1 triggers a reload.
        if (resultCode == RESULT_OK && requestCode == 1)
        {
            // showData only appends views, so the old views are removed before the reload adds new
            // ones.
            viewHolder.layout_item.removeAllViews();
            getData();
        }
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.jia_set_baojia_template_activity;
    }
}
