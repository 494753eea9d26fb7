/*
 * Screen for editing the circuit routes of a distribution box. The box arrives as
 * JiaDistributionBoxBean JSON in the intent extra string_extra. Its available route names and spec
 * lists feed both JiaAddLoopDialog and a CustomTextPicker, and its current routes are shown
 * through DistributionBoxSettingAdapter. Tapping a row cell or long-pressing a row stores
 * currentRouteIndex, which the picker callback and the delete popup then use to edit or remove
 * that row. The confirm button serializes the adapter rows and sends them to
 * MJSdk.setCircuitRoutesConfig. The SDK result is routed through MyHandler, which closes the
 * screen on success or shows a toast.
 */
package com.jalreza.homedraw.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalreza.lib.MJSdk;
import cn.valririo.adapter.DistributionBoxSettingAdapter;
import cn.valririo.bean.JiaDistributionBoxBean;
import cn.valririo.common.LogUtil;
import cn.valririo.common.Utils;
import cn.valririo.dialog.DeletePopDialog;
import cn.valririo.dialog.JiaAddLoopDialog;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.listener.OnDialogClickListener;
import cn.valririo.listener.OnHomeItemPopListener;
import cn.valririo.listener.OnViewItemClickListener;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.widget.CustomTextPicker;

import com.alibaba.fastjson.JSON;
import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配电线路设置
 */
public class JiaDistributionBoxSettingActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * Names of the available routes, rebuilt by updateCurrentRoutes. Stays null when the bean has
     * no available routes, and is then handed to the dialog and picker as null.
     */
    private List<String> eletricAvaliableRoutesList;
    ActivityViewHolder viewHolder = new ActivityViewHolder();
    private DistributionBoxSettingAdapter adapter;
    private DeletePopDialog deletePopDialog;
    /**
     * Index of the row being edited or deleted; -1 means none. Set on tap or long press before any
     * picker or popup opens, and reset after a delete.
     */
    private int currentRouteIndex = -1;
    private List<String> voltageSpecList;
    private List<String> pipeSpecList;
    private List<String> wireSpecList;
    private CustomTextPicker customTextPicker;
    private JiaAddLoopDialog addLoopDialog;

    /**
     * what codes handled by MyHandler. A message left at what 0 matches neither and is ignored.
     */
    private final int SAVE_COMPLETE = 1;
    private final int FAIL_WHAT = 31;

    private JiaDistributionBoxBean distributionBoxBean;

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    /**
     * Replaces the list each call rather than appending, so names keep the order of
     * eletric_avaliable_routes with no leftovers.
     */
    private void updateCurrentRoutes() {
        eletricAvaliableRoutesList = new ArrayList<>();
        for (JiaDistributionBoxBean.EletricAvaliableRoutes ear : distributionBoxBean.eletric_avaliable_routes) {
            eletricAvaliableRoutesList.add(ear.name);
        }
    }

    /**
     * Linear scan by exact name, comparing every row's name, so each stored row needs a non-null
     * name.
     */
    private boolean checkRouteExist(String name) {
        boolean exist = false;
        for (int i = 0; i < distributionBoxBean.eletric_current_routes.size(); i++) {
            if (distributionBoxBean.eletric_current_routes.get(i).name.equals(name)) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        deletePopDialog = new DeletePopDialog(activity);
        addLoopDialog = new JiaAddLoopDialog();
        // A missing or empty extra leaves distributionBoxBean null, so the adapter and spec lists
        // are never created.
        String intentJson = getIntent().getStringExtra("string_extra");
        if (!TextUtils.isEmpty(intentJson)) {
            distributionBoxBean = JSON.parseObject(intentJson, JiaDistributionBoxBean.class);
        }

        if (distributionBoxBean != null) {
            if (distributionBoxBean.eletric_avaliable_routes != null) {
                updateCurrentRoutes();
            }

            // eletric_config is read without a null check, so a parsed bean is expected to carry
            // it.
            voltageSpecList = distributionBoxBean.eletric_config.voltage_spec;
            pipeSpecList = distributionBoxBean.eletric_config.pipe_spec;
            wireSpecList = distributionBoxBean.eletric_config.wire_spec;
            addLoopDialog.setData(eletricAvaliableRoutesList, voltageSpecList, pipeSpecList, wireSpecList);
        }
        viewHolder.mjsdk_head_title.setText("配电系统设置");
        viewHolder.mjsdk_nav_right_txt.getLayoutParams().width = Utils.dip2px(activity, 80);
        viewHolder.mjsdk_nav_right_txt.getLayoutParams().height = Utils.dip2px(activity, 30);
        ((RelativeLayout.LayoutParams)viewHolder.mjsdk_nav_right_txt.getLayoutParams()).rightMargin = Utils.dip2px(activity, 10);
        ((RelativeLayout.LayoutParams)viewHolder.mjsdk_nav_right_txt.getLayoutParams()).topMargin = Utils.dip2px(activity, 10);
        viewHolder.mjsdk_nav_right_txt.setText("确定");
        viewHolder.mjsdk_nav_right_txt.setTextColor(getResources().getColor(R.color.jia_mainbackgroud_color));
        viewHolder.mjsdk_nav_right_txt.setBackgroundResource(R.drawable.custom_button_white);
        viewHolder.mjsdk_nav_right_txt.setVisibility(View.VISIBLE);

        // initListener registers listeners on adapter, so it relies on this branch having built
        // the adapter.
        if (distributionBoxBean != null) {
            adapter = new DistributionBoxSettingAdapter(activity, distributionBoxBean.eletric_current_routes);
            viewHolder.lv_loop.setAdapter(adapter);
        }
        // Applies the picked value to the row at currentRouteIndex, chosen by which cell was
        // tapped. For the route cell, picking the row's current name is a no-op. Picking a name
        // another row already uses shows a toast and returns before setText, so view and data both
        // keep the old name. For example, with rows A and B, choosing B for row 0 is rejected,
        // while choosing A passes.
        customTextPicker = new CustomTextPicker(activity, new CustomTextPicker.ResultHandler() {
            @Override
            public void handle(TextView textView, String content) {
                switch (textView.getId()) {
                    case R.id.txt_loop_position:
                        if (!content.equals(adapter.getData().get(currentRouteIndex).name)) {
                            //不可重复添加
                            if (checkRouteExist(content)) {
                                ToastUtil.showMessage("已有相同配电线路！");
                                return;
                            }
                            adapter.getData().get(currentRouteIndex).name = content;
                        }
                        break;
                    case R.id.txt_item_1:
                        adapter.getData().get(currentRouteIndex).voltage_spec = content;
                        break;
                    case R.id.txt_item_2:
                        adapter.getData().get(currentRouteIndex).pipe_spec = content;
                        break;
                    case R.id.txt_item_3:
                        adapter.getData().get(currentRouteIndex).wire_spec = content;
                        break;
                }
                // Updates only the tapped cell; the model was changed in place above, so no
                // adapter refresh is needed for the text to match.
                textView.setText(content);
            }
        });
        customTextPicker.setIsLoop(false);
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        viewHolder.mjsdk_nav_right_txt.setOnClickListener(this);
        viewHolder.layout_power.setOnClickListener(this);
        viewHolder.layout_distribution_box.setOnClickListener(this);
        viewHolder.layout_add_loop.setOnClickListener(this);

        deletePopDialog.setOnMainItemPopListener(new OnHomeItemPopListener() {
            @Override
            public void onPopClick(View v) {
                // Removes the row recorded by the last long press. The reset stops a later delete
                // from reusing a stale index.
                adapter.delectItem(currentRouteIndex);
                currentRouteIndex = -1;
            }
        });

        adapter.setOnViewItemClickListener(new OnViewItemClickListener<Integer>() {
            @Override
            public void onClick(View view, Integer position) {
                // Stored before the picker opens because the picker's result callback reads
                // currentRouteIndex later, not the position passed here.
                currentRouteIndex = position;
                switch (view.getId()) {
                    case R.id.txt_loop_position:
                        customTextPicker.setContent(eletricAvaliableRoutesList);
                        break;
                    case R.id.txt_item_1:
                        customTextPicker.setContent(voltageSpecList);
                        break;
                    case R.id.txt_item_2:
                        customTextPicker.setContent(pipeSpecList);
                        break;
                    case R.id.txt_item_3:
                        customTextPicker.setContent(wireSpecList);
                        break;
                }
                customTextPicker.show((TextView) view);
            }
        });

        viewHolder.lv_loop.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                currentRouteIndex = position;
                // Casts the row view to LinearLayout, so the adapter's row layout must have a
                // LinearLayout root. The popup is anchored to the route cell.
                View txt_loop_position = ((LinearLayout) view).findViewById(R.id.txt_loop_position);
                deletePopDialog.showAtBottom(txt_loop_position);
                return false;
            }
        });

        addLoopDialog.setDialogListener(new OnDialogClickListener<JiaDistributionBoxBean.EletricCurrentRoutes>() {
            @Override
            public void onConfirmClick(Dialog dialog, JiaDistributionBoxBean.EletricCurrentRoutes content) {
                // Duplicate check by name against existing rows. A route with a null name skips
                // the check and is always added.
                boolean exist = false;
                for (int i = 0; i < distributionBoxBean.eletric_current_routes.size(); i++) {
                    if (content.name != null && content.name.equals(distributionBoxBean.eletric_current_routes.get(i).name)) {
                        exist = true;
                        break;
                    }
                }

                if (!exist) {
                    // Copies tags from the available route with the same name. For example, adding
                    // Kitchen takes Kitchen's tags from eletric_avaliable_routes; if no name
                    // matches, tags stay as the dialog set them. Available route names must be
                    // non-null for equals.
                    for (int i = 0; i < distributionBoxBean.eletric_avaliable_routes.size(); i++) {
                        JiaDistributionBoxBean.EletricAvaliableRoutes route = distributionBoxBean.eletric_avaliable_routes.get(i);
                        if (route.name.equals(content.name)) {
                            content.tags = route.tags;
                            break;
                        }
                    }
                    adapter.addData(content);
                } else {
                    ToastUtil.showMessage("已有相同配电线路！");
                }
            }

            @Override
            public void onCancelClick(Dialog dialog) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_distribution_box:
                break;
            case R.id.layout_power:
                break;
            case R.id.layout_add_loop:
                // 每次都重新生成对话框，新线路不会和上一次确定的是同一个对象
                addLoopDialog.dialog = null;
                addLoopDialog.createAndShowDialog(activity);
                break;
            case R.id.mjsdk_nav_right_txt:
                // Serializes every current row with fastjson, including edits made in place
                // through the picker.
                List<JiaDistributionBoxBean.EletricCurrentRoutes> currentRoutes = adapter.getData();
                String json = JSON.toJSONString(currentRoutes);
                submit(json);
                break;
        }
    }

    private void submit(String json) {
        MJSdk sdk = MJSdk.getInstance();
        // The callback result is forwarded as a Message to mHandler, so finish and toasts run on
        // the thread that created the handler.
        sdk.setCircuitRoutesConfig(json, new MJSdk.CallBackToAppListener() {
            @Override
            public void onEvent(String result) {
                LogUtil.trace("setCircuitRoutesConfig onEvent= " + result);
                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(result);
                    // errorCode 0 sends SAVE_COMPLETE. -1201 sends nothing. A positive code joins
                    // the save-failed prefix and errorMessage, or uses the prefix alone if
                    // errorMessage is empty. Any other negative code shows errorMessage as is. For
                    // example, 5 with text X shows the prefix, a full-width comma, then X.
                    int errorCode = jsonObj.optInt("errorCode");
                    String errorMessage = jsonObj.optString("errorMessage");
                    Message msg = mHandler.obtainMessage();
                    if (errorCode == 0) {
                        msg.what = SAVE_COMPLETE;
                    } else {
                        if (errorCode == -1201) {
                            return;
                        }
                        // -1001 and -1000 send a message that the handler ignores
                        if (errorCode != -1001 && errorCode != -1000) {
                            msg.what = FAIL_WHAT;
                            Bundle bundle = new Bundle();
                            String newErrorMessage = "保存配置失败";
                            if (errorCode > 0) {
                                if (!TextUtils.isEmpty(errorMessage))
                                    newErrorMessage = newErrorMessage + "，" + errorMessage;
                                bundle.putString("message", newErrorMessage);
                            } else {
                                bundle.putString("message", errorMessage);
                            }
                            msg.setData(bundle);
                        }
                    }
                    mHandler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Inner handler created during field initialization, so it is bound to the thread constructing
     * the activity and can call finish directly.
     */
    MyHandler mHandler = new MyHandler();
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SAVE_COMPLETE:
                    finish();
                    break;
                case FAIL_WHAT:
                    Bundle bundle = msg.getData();
                    ToastUtil.showMessage(bundle.getString("message"));
                    break;
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_distribution_box_activity;
    }

    class ActivityViewHolder extends TitleViewHolder {
        LinearLayout layout_distribution_box;
        TextView txt_distribution_box_specification;
        LinearLayout layout_power;
        TextView txt_power_specification;
        ListView lv_loop;
        LinearLayout layout_add_loop;
    }
}
