/*
 * Loads the intelligent-layout room list for one house through MJSdk and shows each room as a
 * clickable ViewIntelligentLayout; clicking a room opens its design page. getData runs during
 * header setup, using the house from the "bean_extra" intent extra. Its SDK callback parses the
 * JSON event and posts a message to MyHandler, which hides the progress dialog and then either
 * builds the list or shows a toast. The parsed rooms are kept in jiaIntelligentLayoutBeanList,
 * which the callback writes and showData reads. A room click turns its bean back into JSON for
 * editDesignView, whose callback reports through the same handler.
 */
package com.jalreza.homedraw.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import cn.jalreza.lib.MJSdk;
import cn.valririo.bean.JiaIntelligentLayoutBean;
import cn.valririo.bean.MJHouseBean;
import cn.valririo.common.LogUtil;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.listener.OnViewItemClickListener;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.widget.ViewIntelligentLayout;

import com.alibaba.fastjson.JSON;
import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JiaIntelligentLayoutActivity extends BaseTitleActivity {
    ActivityViewHolder viewHolder = new ActivityViewHolder();

    /**
     * Message codes for MyHandler: 10 and 11 report the room-list load, and 20 and 21 report
     * opening the design page.
     */
    private final int GET_SPACE_LIST_WHAT = 10;
    private final int GET_SPACE_LIST_FAIL_WHAT = 11;
    private final int OPEN_DESIGN_PAGE_WHAT = 20;
    private final int OPEN_DESIGN_PAGE_FAIL_WHAT = 21;

    /**
     * Created with the activity, so handleMessage runs on the thread that built it; the SDK
     * callbacks post here instead of touching views directly.
     */
    MyHandler mHandler = new MyHandler();


    MJHouseBean houseBean;
    List<JiaIntelligentLayoutBean> jiaIntelligentLayoutBeanList;

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_head_title.setText("智能布局");

        // Must be present, because getData and editDesignView read houseBean._id without a null
        // check.
        houseBean = (MJHouseBean) getIntent().getSerializableExtra("bean_extra");
        getData();
    }

    private void getData() {
        // Hidden again by MyHandler only when a GET_SPACE_LIST message arrives.
        showProgressDialog();
        MJSdk.openDesignPageWithHouseId(houseBean._id, "_id", "HOUSE_DESIGN", new MJSdk.CallBackToAppListener() {
            @Override
            public void onEvent(String event) {
                LogUtil.trace("openDesignPageWithHouseId onEvent= " + event);
                Message message = mHandler.obtainMessage();
                try {
                    JSONObject jsonObject = new JSONObject(event);
                    // optInt returns 0 when errorCode is missing, so an event without it is
                    // handled as success.
                    int errorCode = jsonObject.optInt("errorCode");
                    String errorMessage = jsonObject.optString("errorMessage");
                    if (errorCode == 0) {
                        JSONObject object = jsonObject.optJSONObject("result");
                        // If "result" is absent, object is null and this line throws; the catch
                        // below turns that into a failure toast.
                        jiaIntelligentLayoutBeanList = JSON.parseArray(object.optString("rooms"), JiaIntelligentLayoutBean.class);
                        message.what = GET_SPACE_LIST_WHAT;
                    } else if (errorCode == -1201) {
                        // Nothing is posted for this code, so the screen is left as it is.
                        return;
                    } else if (errorCode != -1001 && errorCode != -1000) {
                        message.what = GET_SPACE_LIST_FAIL_WHAT;
                        StringBuilder errorResult = new StringBuilder("获取空间列表失败，请重试");
                        errorResult.append(TextUtils.isEmpty(errorMessage) ? "" : "，" + errorMessage);
                        Bundle bundle = new Bundle();
                        // Example: errorCode 5 with errorMessage "busy" toasts the failed-to-load,
                        // please-retry text followed by "，busy"; errorCode -5 toasts "busy" alone.
                        if (errorCode > 0) {
                            bundle.putString("message", errorResult.toString());
                        } else {  //自定义的错误码在回调中返回，错误码小于0
                            bundle.putString("message", errorMessage);
                        }
                        message.setData(bundle);
                    }
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse failure, including a missing "result", ends in a failure toast,
                    // with the exception text appended when there is any.
                    message.what = GET_SPACE_LIST_FAIL_WHAT;
                    Bundle bundle = new Bundle();
                    StringBuilder errorResult = new StringBuilder("获取空间列表失败，请重试");
                    errorResult.append(TextUtils.isEmpty(e.getMessage()) ? "" : "，" + e.getMessage());
                    bundle.putString("message", errorResult.toString());
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }
            }
        });
    }

    private void showData() {
        // Old rows are removed first so a repeated load does not stack duplicates; a null or empty
        // list leaves the container empty.
        viewHolder.linear_layout.removeAllViews();
        if (jiaIntelligentLayoutBeanList != null && jiaIntelligentLayoutBeanList.size() > 0) {
            for (JiaIntelligentLayoutBean bean : jiaIntelligentLayoutBeanList) {
                ViewIntelligentLayout viewIntelligentLayout = new ViewIntelligentLayout(activity);
                viewIntelligentLayout.setData(bean);
                viewIntelligentLayout.setOnViewItemClickListener(new OnViewItemClickListener<JiaIntelligentLayoutBean>() {
                    @Override
                    public void onClick(View view, JiaIntelligentLayoutBean bean) {
                        // Turns the clicked room back into JSON, the form
                        // editDesignView2WithHouseId takes as its design data.
                        String designViewData = JSON.toJSONString(bean);
                        editDesignView(designViewData);
                    }
                });
                viewHolder.linear_layout.addView(viewIntelligentLayout);
            }
        }
    }

    private void editDesignView(String designViewData) {
        MJSdk.editDesignView2WithHouseId(activity,
                houseBean._id,
                "_id",
                "HOUSE_DESIGN",
                designViewData,
                new MJSdk.CallBackToAppListener() {
                    @Override
                    public void onEvent(String event) {
                        LogUtil.trace("editDesignView2WithHouseId onEvent= " + event);
                        Message message = mHandler.obtainMessage();
                        // Handles codes the same way as getData's callback, but with the open-page
                        // failure text; only JSONException is caught here, so other exceptions are
                        // not handled by this callback.
                        try {
                            JSONObject jsonObject = new JSONObject(event);
                            int errorCode = jsonObject.optInt("errorCode");
                            String errorMessage = jsonObject.optString("errorMessage");
                            if (errorCode == 0) {
                                message.what = OPEN_DESIGN_PAGE_WHAT;
                            } else if (errorCode == -1201) {
                                return;
                            } else if (errorCode != -1001 && errorCode != -1000) {
                                message.what = OPEN_DESIGN_PAGE_FAIL_WHAT;
                                StringBuilder errorResult = new StringBuilder("打开布局页面失败，请重试");
                                errorResult.append(TextUtils.isEmpty(errorMessage) ? "" : "，" + errorMessage);
                                Bundle bundle = new Bundle();
                                if (errorCode > 0) {
                                    bundle.putString("message", errorResult.toString());
                                } else {  //自定义的错误码在回调中返回，错误码小于0
                                    bundle.putString("message", errorMessage);
                                }
                                message.setData(bundle);
                            }
                            mHandler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_intelligent_layout_activity;
    }

    class ActivityViewHolder extends TitleViewHolder {
        LinearLayout linear_layout;
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_SPACE_LIST_WHAT:
                    hideProgressDialog();
                    showData();
                    break;
                case GET_SPACE_LIST_FAIL_WHAT:
                    hideProgressDialog();
                    ToastUtil.showMessage(msg.getData().getString("message"));
                    break;
                case OPEN_DESIGN_PAGE_WHAT:
                    break;
                case OPEN_DESIGN_PAGE_FAIL_WHAT:
                    ToastUtil.showMessage(msg.getData().getString("message"));
                    break;
                default:
                    break;
            }
        }
    }
}
