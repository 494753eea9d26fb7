/*
 * Form screen that adds one construction item. The intent extras are read in initViewDisplayHead,
 * and the submit button calls addItem. addItem checks the required fields in order, builds a
 * JiaAddCustomItemRequest from the extras and the trimmed inputs, and hands it to a
 * JiaBaseAsyncHttpTask. When that task reports a normal response, the screen shows a toast, sets
 * RESULT_OK and closes.
 */
package com.jalreza.homedraw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaAddCustomItemRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;

import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;

/**
 * Adds one construction item. "int_extra" is the item type, "int_extra2" the position type and
 * "string_extra" the material id (both only from EditNeedActivity), "boolean_extra" the initial
 * state of the default-checked box. RESULT_OK (no data) tells the caller to reload.
 */
public class JiaAddBaoJiaTemplateActivity extends BaseTitleActivity {

    ActivityViewHolder viewHolder = new ActivityViewHolder();

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_add_baojia_template_activity;
    }

    int type;   //施工项类型
    int positionType;   //材质位置，没有为 0
    String materialId;   //材质id，没有为 null

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_head_title.setText("增加施工项");
        // Missing extras fall back to 0, null and unchecked; both the type and the position type
        // use 0 as their default.
        type = getIntent().getIntExtra("int_extra", 0);
        positionType = getIntent().getIntExtra("int_extra2", 0);
        materialId = getIntent().getStringExtra("string_extra");
        viewHolder.check_default.setChecked(getIntent().getBooleanExtra("boolean_extra", false));
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        viewHolder.btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addItem();
            }
        });
    }

    /**
     * 添加施工项，名称、单价、单位必填，空的时候提示输入框的 hint
     */
    private void addItem() {
        // Checked in this order: name, price, unit. Only the first empty field is reported, and
        // the description field is optional.
        EditText[] required = {viewHolder.edit_name, viewHolder.edit_price, viewHolder.edit_unit};
        for (EditText edit : required) {
            if (edit.getText().toString().trim().isEmpty()) {
                // The field's hint text doubles as the error message.
                ToastUtil.showMessage(edit.getHint().toString());
                return;
            }
        }
        JiaAddCustomItemRequest request = new JiaAddCustomItemRequest();
        request.setType(type);
        request.setPositionType(positionType);
        request.setMaterialId(materialId);
        request.setName(viewHolder.edit_name.getText().toString().trim());
        // The price is sent as the trimmed text and is not parsed as a number here.
        request.setPrice(viewHolder.edit_price.getText().toString().trim());
        request.setUnits(viewHolder.edit_unit.getText().toString().trim());
        request.setInfo(viewHolder.edit_info.getText().toString().trim());
        request.setIsDefault(viewHolder.check_default.isChecked());
        // Only onNormal is overridden. On success it calls super, shows a toast, sets RESULT_OK
        // with no data and finishes; nothing is overridden for any other outcome, so the form
        // stays open.
        new JiaBaseAsyncHttpTask(activity, request) {
            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg, String data) {
                super.onNormal(response, errorMsg, data);
                ToastUtil.showMessage("添加成功。");
                setResult(RESULT_OK);
                finish();
            }
        };
    }

    class ActivityViewHolder extends TitleViewHolder {
        EditText edit_name;
        EditText edit_price;
        EditText edit_unit;
        EditText edit_info;
        CheckBox check_default;
        Button btn_submit;
    }
}
