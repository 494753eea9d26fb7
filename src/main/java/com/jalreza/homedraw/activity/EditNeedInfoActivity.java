/*
 * Edits one construction item passed as a serializable bean in bean_extra. The form is filled in
 * from that bean, and the submit button checks the fields and sends an update request with id,
 * price, name and description. On success the screen returns RESULT_OK with a new bean that
 * carries the typed values plus the original id and units, which EditNeedActivity's request-code-1
 * branch merges by id.
 */
package com.jalreza.homedraw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.valririo.bean.JiaNeedItemBean;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaEditUnitPriceRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;

import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;

public class EditNeedInfoActivity extends BaseTitleActivity
{
    ActivityViewHolder viewHolder = new ActivityViewHolder();

    @Override
    protected TitleViewHolder initViewHolder()
    {
        return viewHolder;
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.edit_need_info_activity;
    }

    JiaNeedItemBean itemBean;

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState)
    {
        viewHolder.mjsdk_head_title.setText("修改施工项");
        // The screen needs bean_extra: it fills the form, and its id and units are reused when the
        // result is built.
        itemBean = (JiaNeedItemBean) getIntent().getSerializableExtra("bean_extra");
        viewHolder.edit_name.setText(itemBean.name);
        viewHolder.edit_price.setText(itemBean.price);
        viewHolder.edit_info.setText(itemBean.detailedDescription);
    }

    @Override
    protected void initListener(Bundle savedInstanceState)
    {
        super.initListener(savedInstanceState);
        viewHolder.btn_submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                editNeed();
            }
        });
    }

    /**
     * 修改自定义施工
     */
    private void editNeed()
    {
        // Each field must be non-empty. The first empty one shows its own hint text as the toast
        // and stops the submit, so an empty price with a filled name stops at the second check.
        // Whitespace-only input passes.
        if (viewHolder.edit_name.getText().toString().isEmpty())
        {
            ToastUtil.showMessage(viewHolder.edit_name.getHint().toString());
            return;
        }
        if (viewHolder.edit_price.getText().toString().isEmpty())
        {
            ToastUtil.showMessage(viewHolder.edit_price.getHint().toString());
            return;
        }
        if (viewHolder.edit_info.getText().toString().isEmpty())
        {
            ToastUtil.showMessage(viewHolder.edit_info.getHint().toString());
            return;
        }
        JiaEditUnitPriceRequest requestModel = new JiaEditUnitPriceRequest();
        requestModel.setId(itemBean.id);
        requestModel.setPrice(viewHolder.edit_price.getText().toString());
        requestModel.setName(viewHolder.edit_name.getText().toString());
        requestModel.setInfo(viewHolder.edit_info.getText().toString());
        JiaBaseAsyncHttpTask task = new JiaBaseAsyncHttpTask(activity, requestModel)
        {
            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg, String body)
            {
                super.onNormal(response, errorMsg, body);
                ToastUtil.showMessage("修改成功。");
                // A new bean is built from the current field texts rather than changing the passed
                // one; id and units are carried over so the caller can find the row by id.
                JiaNeedItemBean itemMode = new JiaNeedItemBean();
                itemMode.name = viewHolder.edit_name.getText().toString();
                itemMode.price = viewHolder.edit_price.getText().toString();
                itemMode.detailedDescription = viewHolder.edit_info.getText().toString();
                itemMode.units = itemBean.units;
                itemMode.id = itemBean.id;
                Intent intent = new Intent();
                intent.putExtra("bean_extra", itemMode);
                setResult(RESULT_OK, intent);
                finish();
            }
        };
    }


    class ActivityViewHolder extends TitleViewHolder
    {
        EditText edit_name;
        EditText edit_price;
        EditText edit_info;
        Button btn_submit;
    }
}
