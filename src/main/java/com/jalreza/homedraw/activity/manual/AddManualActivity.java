/*
 * Lets the user pick one of their houses and one design scheme, then, after a yes/no confirmation,
 * runs a three-step chain that ends in a generated home guidance manual. The steps are one-key
 * circuit generation through MJSdk, a sync of the house file data, and a server request built from
 * the house, scheme and current user. The steps are linked through mHandler: each SDK callback
 * posts a message, and handleMessage starts the next step, so sync runs only after generation
 * reports success and the request only after sync does. Failures end the chain with a toast, and
 * an OK return from the result page closes this screen.
 */
package com.jalreza.homedraw.activity.manual;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalreza.lib.MJSdk;
import cn.valririo.bean.JiaSchemeBean;
import cn.valririo.bean.MJHouseBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.LogUtil;
import cn.valririo.common.ViewUtils;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.dialog.JiaBaseDialog;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaCalculateCaseRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.IntentUtil;

import com.jalreza.homedraw.R;
import com.jalreza.homedraw.activity.JiaSchemeListSelectActivity;
import com.jalreza.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AddManualActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * The same instance is handed to the base class through initViewHolder and is used here for
     * every view read and update.
     */
    private ActivityViewHolder viewHolder = new ActivityViewHolder();

    /**
     * Both selections stay null until their picker returns RESULT_OK with a bean; showSubmitDialog
     * refuses to start the chain while either is null.
     */
    private MJHouseBean houseBean;
    private JiaSchemeBean schemeBean;

    private String schemeImage;
    private String floorPlan;

    private boolean isPay = false;

    private final int REQUEST_SELECT_HOUSE_CODE = 100;


    private final int REQUEST_SELECT_SCHEME_CODE = 200;


    /**
     * Code for the manual result page; an OK result from it finishes this activity.
     */
    private final int REQUEST_ADD_MANUAL_CODE = 300;


    //错误信息
    public final int FAIL_WHAT = 21;
    //一键配电水电
    private final int ONE_KEBOARD_CIRCUIT = 5;
    //同步水电，如果一键配电失败，就不会执行同步水电
    private final int SYNC_CIRCUIT_DATA = 6;

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_add_manual_activity;
    }

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(Bundle saveInstanceState) {
        viewHolder.mjsdk_head_title.setText("添加家装指导手册");
    }

    @Override
    protected void initListener(Bundle saveInstanceState) {
        super.initListener(saveInstanceState);
        viewHolder.layout_select_house.setOnClickListener(this);
        viewHolder.layout_select_scheme.setOnClickListener(this);
        viewHolder.btn_submit.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_select_house) {
            // The house picker is opened through IntentUtil rather than startActivityForResult
            // here; its result is handled in onActivityResult under request code 23.
            IntentUtil.getInstance().toMainMyHouseListActivityOfMJ6(activity, null, "选择量房", "selectedToActivityResult");

        } else if (id == R.id.layout_select_scheme) {
            Intent intent = new Intent(activity, JiaSchemeListSelectActivity.class);
            // Passes the current scheme back to the picker when one was already chosen.
            if (schemeBean != null) {
                intent.putExtra("bean_extra", schemeBean);
            }
            startActivityForResult(intent, REQUEST_SELECT_SCHEME_CODE);

        } else if (id == R.id.btn_submit) {
            showSubmitDialog();

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers are ignored, so the previous selection and its views stay as
        // they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 23: // result of the house list selection
                    // A result without the "house" extra sets houseBean to null but leaves the
                    // shown house views untouched.
                    houseBean = (MJHouseBean) data.getSerializableExtra("house");
                    if (houseBean != null) {
                        viewHolder.txt_select_house.setVisibility(View.GONE);
                        viewHolder.layout_house.setVisibility(View.VISIBLE);

                        viewHolder.txt_house_name.setText(houseBean.village);
                        if (!TextUtils.isEmpty(houseBean.buildingNo))
                            viewHolder.txt_house_name.append(" " + houseBean.buildingNo);

                        // The thumbnail address is thumbUrl with a fixed path suffix appended.
                        ViewUtils.getInstance().setContent(viewHolder.img_floor_plan, houseBean.thumbUrl + "234/182/185386/F5F5F5", R.drawable.jia_hosue_deflaut, false, false);

                        // For example, 3 bedrooms, 2 living rooms and 1 bathroom give "3室2厅1卫".
                        String attr = String.format("%d室%d厅%d卫", houseBean.beddingRooms, houseBean.livingRooms, houseBean.washingRooms);
                        viewHolder.txt_house_attr.setText(attr);
                    }
                    break;
                case REQUEST_SELECT_SCHEME_CODE:
                    schemeBean = (JiaSchemeBean) data.getSerializableExtra("bean_extra");
                    String url = data.getStringExtra("string_extra");
                    if (schemeBean != null) {
                        viewHolder.txt_select_scheme.setVisibility(View.GONE);
                        viewHolder.layout_scheme.setVisibility(View.VISIBLE);

                        // The picker returns a base address in "string_extra", and the scheme's
                        // thumbnail path is appended to it.
                        schemeImage = url + schemeBean.thumbnail;
                        ViewUtils.getInstance().setContent(viewHolder.img_scheme, schemeImage);

                        viewHolder.txt_scheme_name.setText(schemeBean.name);
                        // Style and color are joined with a slash, for example "modern/white"; if
                        // only one is set it is shown alone, and if both are empty the text is not
                        // set.
                        if (!TextUtils.isEmpty(schemeBean.style) && !TextUtils.isEmpty(schemeBean.color)) {
                            viewHolder.txt_scheme_attr.setText(schemeBean.style + "/" + schemeBean.color);
                        } else if (!TextUtils.isEmpty(schemeBean.style)) {
                            viewHolder.txt_scheme_attr.setText(schemeBean.style);
                        } else if (!TextUtils.isEmpty(schemeBean.color)) {
                            viewHolder.txt_scheme_attr.setText(schemeBean.color);
                        }
                    }
                    break;
                case REQUEST_ADD_MANUAL_CODE:
                    finish();
                    break;
            }
        }
    }

    /**
     * 提交弹窗
     */
    private void showSubmitDialog() {
        // Both selections are required; each missing one shows its own toast and stops before any
        // dialog appears.
        if (houseBean == null) {
            ToastUtil.showMessage("选择一套我的量房");
            return;
        }

        if (schemeBean == null) {
            ToastUtil.showMessage("选择一套您想渲染的方案");
            return;
        }

        String message = "您确定要给 " + houseBean.village + " 这套房子制作一份方案为 " + schemeBean.name + " 的指导手册吗？";
        // Confirming starts the circuit step rather than submit, because the server request must
        // follow generation and sync.
        JiaBaseDialog dialog = new JiaBaseDialog(new CallBack() {

            @Override
            public void execute() {
                super.execute();
                circuitHydroelectric();
            }
        }, message, true);
        dialog.createAndShowDialog(activity);
        // The button texts are set after the dialog has been created and shown.
        dialog.setConfirmText("是");
        dialog.setCancelText("否");
    }

    /**
     * 调用服务器生成指导手册
     */
    private void submit() {
        // The request carries a single scheme id, the logged-in user's id as designer, and the
        // selected house id.
        JiaCalculateCaseRequest request = new JiaCalculateCaseRequest();
        request.setSchemeIds(new String[]{schemeBean.id});
        request.setDesignerId(AccountManager.getInstance().getUser().getId());
        request.setHouseId(houseBean.getId());
        new JiaBaseAsyncHttpTask(activity, request) {

            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg, String body) {
                super.onNormal(response, errorMsg, body);
                // An empty result means the server produced no manual. A non-empty one is handed
                // to the result page with the house's floor plan, scheme id and house.
                if (!TextUtils.isEmpty(body)) {
                    Intent intent = new Intent(activity, ManualResultActivity.class);
                    intent.putExtra("string_extra", body);
                    intent.putExtra("string_extra2", houseBean.thumbUrl);
                    intent.putExtra("string_extra3", schemeBean.id);
                    intent.putExtra("bean_extra", houseBean);
                    // Started for result so that an OK return arrives under
                    // REQUEST_ADD_MANUAL_CODE and closes this screen too.
                    startActivityForResult(intent, REQUEST_ADD_MANUAL_CODE);
                } else {
                    ToastUtil.showMessage("家装指导手册生成失败。");
                }
            }
        };
    }


    /**
     * 总线调用一键配电
     */
    private void circuitHydroelectric() {
        // First step of the chain; the SDK reports back through onEvent with a JSON string holding
        // errorCode and errorMessage.
        MJSdk.circuitGenerateProjectwWithHouseId(houseBean._id, "_id", "HOUSE_DESIGN", "manual-circuit", new MJSdk.CallBackToAppListener() {

            @Override
            public void onEvent(String data) {
                LogUtil.trace("circuitGenerateProjectwWithHouseId onEvent= " + data);
                try {
                    JSONObject object = new JSONObject(data);
                    // optInt yields 0 when errorCode is absent, so a reply without that key is
                    // treated as success.
                    int errorCode = object.optInt("errorCode");
                    String errorMessage = object.optString("errorMessage");
                    // The obtained message is only used on the failure path; success posts a
                    // separate empty message.
                    Message msg = mHandler.obtainMessage();
                    if (errorCode == 0) {
                        mHandler.sendEmptyMessage(ONE_KEBOARD_CIRCUIT);
                    } else {
                        msg.what = FAIL_WHAT;
                        Bundle data1 = new Bundle();
                        // A positive code gets a fixed failure prefix, plus "，" and the server
                        // text when that text is non-empty; a negative code shows errorMessage
                        // alone, which optString makes "" when absent.
                        if (errorCode > 0) {
                            data1.putString("message", "生成水电数据失败" + (TextUtils.isEmpty(errorMessage) ? "" : "，" + errorMessage));
                        } else {
                            data1.putString("message", errorMessage);
                        }
                        msg.setData(data1);
                        mHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 总线，同步水电数据
     */
    private void syncCircuitData() {
        // Second step, started only from the handler after generation succeeded; it identifies the
        // house with getId().
        MJSdk.singleSyncHouseFileData(houseBean.getId(), "_id", new MJSdk.CallBackToAppListener() {
            @Override
            public void onEvent(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    int errorCode = object.optInt("errorCode");
                    String errorMessage = object.optString("errorMessage");
                    Message msg = mHandler.obtainMessage();
                    // Success posts SYNC_CIRCUIT_DATA, which makes the handler call submit.
                    if (errorCode == 0) {
                        mHandler.sendEmptyMessage(SYNC_CIRCUIT_DATA);
                    } else if (errorCode > 0) {
                        msg.what = FAIL_WHAT;
                        Bundle data1 = new Bundle();
                        if (errorCode > 0) {
                            data1.putString("message", "同步水电数据失败" + (TextUtils.isEmpty(errorMessage) ? "" : "，" + errorMessage));
                        } else {
                            data1.putString("message", errorMessage);
                        }
                        msg.setData(data1);
                        mHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Routes SDK results onto the thread that owns mHandler, so the next step and the toasts run
     * there rather than in the SDK callback.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FAIL_WHAT:
                    // A failure in either SDK step ends the chain here: the progress dialog is
                    // hidden and the message built by the callback is shown.
                    hideProgressDialog();
                    ToastUtil.showMessage(msg.getData().getString("message"));
                    break;
                case ONE_KEBOARD_CIRCUIT://配电
                    // Generation succeeded, so the sync step starts.
                    syncCircuitData();
                    break;
                case SYNC_CIRCUIT_DATA://同步配电数据，一定在配电之后
                    // Sync succeeded, so the manual request is sent.
                    submit();
                    break;
            }
        }
    }

    /**
     * Created during activity construction, so the no-argument Handler constructor ties it to the
     * main thread's looper.
     */
    MyHandler mHandler = new MyHandler();

    /**
     * Field names match the view ids used in onClick, such as layout_select_house and btn_submit.
     */
    class ActivityViewHolder extends TitleViewHolder {
        TextView txt_select_house;
        LinearLayout layout_select_house;
        LinearLayout layout_house;
        ImageView img_floor_plan;
        TextView txt_house_name;
        TextView txt_house_attr;

        TextView txt_select_scheme;
        LinearLayout layout_select_scheme;
        LinearLayout layout_scheme;
        ImageView img_scheme;
        TextView txt_scheme_name;
        TextView txt_scheme_attr;

        Button btn_submit;
    }
}
