/*
 * Shows the first page of cloud renderer items in a ViewPager and switches to a no-data layout
 * when the list is empty or the request fails. Data is fetched in onActivityCreated and again
 * whenever a local broadcast of action_update_cloud_renderer or action_wx_pay_succeed arrives; the
 * receiver is registered there and unregistered in onDestroy. Item buttons open the detail or list
 * screen, re-submit a render, or open a payment dialog. Re-submitting sends the update broadcast,
 * which routes back into getData, and the payment dialog's callback shows a notice whose
 * confirmation fetches again.
 */
package cn.valririo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.valririo.adapter.CloudRendererHomeAdapter;
import cn.valririo.bean.JiaCloudRendererBean;
import cn.valririo.common.CallBack;
import cn.valririo.dialog.JiaBaseDialog;
import cn.valririo.dialog.JiaPayCloudRendererDialog;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.listener.OnRecyclerViewItemClickListener;
import cn.valririo.request.JiaApplyCloudRendererRequest;
import cn.valririo.request.JiaGetCloudRendererListRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.IntentUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalreza.homedraw.R;
import com.jalreza.homedraw.activity.cloud_renderer.AddCloudRendererActivity;
import com.jalreza.homedraw.activity.cloud_renderer.CloudRendererInfoActivity;
import com.jalreza.homedraw.activity.cloud_renderer.CloudRendererListActivity;
import com.jalreza.utils.ToastUtil;

import java.util.List;

public class CloudRendererFragment extends BaseFragment {

    LinearLayout layout_create;
    FrameLayout layout_to_list;

    ViewPager view_pager;
    CloudRendererHomeAdapter adapter;

    RelativeLayout layout_no_data;

    JiaPayCloudRendererDialog payDialog;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // super runs first so the activity field is set before the adapter and the broadcast
        // manager use it; view was already inflated in onCreateView.
        super.onActivityCreated(savedInstanceState);
        layout_create = (LinearLayout) view.findViewById(R.id.layout_create);
        layout_to_list = (FrameLayout) view.findViewById(R.id.layout_to_list);
        view_pager = (ViewPager) view.findViewById(R.id.view_pager);
        layout_no_data = (RelativeLayout) view.findViewById(R.id.layout_no_data);

        adapter = new CloudRendererHomeAdapter(activity);
        view_pager.setAdapter(adapter);

        // Registered with the local broadcast manager, so only broadcasts sent within this app's
        // process reach it; onDestroy removes it.
        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_update_cloud_renderer");
        intentFilter.addAction("action_wx_pay_succeed");
        LocalBroadcastManager.getInstance(activity).registerReceiver(myBroadcastReceiver, intentFilter);

        getData();

        initListener();

    }

    private void initListener() {
        adapter.setOnRecyclerViewItemClickListener(new OnRecyclerViewItemClickListener<JiaCloudRendererBean>() {
            @Override
            public void onItemClick(View view, JiaCloudRendererBean module) {
                // The adapter reports clicks on several child views through one listener, so the
                // clicked view's id picks the action.
                switch (view.getId()){
                    case R.id.layout_item:
                        // Items without a url open nothing; the url and schemeUrl are passed as
                        // string_extra and string_extra2.
                        if(!TextUtils.isEmpty(module.url)){
                            Intent intent = new Intent(activity,CloudRendererInfoActivity.class);
                            intent.putExtra("string_extra",module.url);
                            intent.putExtra("string_extra2",module.schemeUrl);
                            startActivity(intent);
                        }
                        break;

                    case R.id.layout_show_more:
                        IntentUtil.getInstance().startActivity(activity,CloudRendererListActivity.class);
                        break;

                    case R.id.btn_again_renderer:
                        againRenderer(module);
                        break;
                    case R.id.btn_renderer_pay:
                        // Pays with the clicked item's own id and goods price; without pay data
                        // only a toast appears.
                        if(module.pay != null) {
                            payDialog(module.id, module.pay.goodsPrice);
                        }else {
                            ToastUtil.showMessage("支付信息获取失败。");
                        }
                        break;
                }
            }
        });
        // The header tap and an item's show-more button both open CloudRendererListActivity.
        layout_to_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.getInstance().startActivity(activity,CloudRendererListActivity.class);
            }
        });
        layout_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.getInstance().startActivity(activity,AddCloudRendererActivity.class);
            }
        });
    }

    private void getData() {
        JiaGetCloudRendererListRequest request = new JiaGetCloudRendererListRequest();
        // Only the first page of 10 items is loaded here; the full list is reached through
        // CloudRendererListActivity.
        request.setLimit(10);
        request.setPage(1);
        new JiaBaseAsyncHttpTask(activity, request) {

            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg, String body) {
                super.onNormal(response, errorMsg, body);
                // Empty body, a null or empty list, and onError all show the no-data layout. The
                // adapter keeps its earlier items; they are only hidden.
                if(!TextUtils.isEmpty(body)){
                    // The body is parsed as a JSON array of beans; a non-empty result replaces the
                    // adapter's data and shows the pager.
                    List<JiaCloudRendererBean> mList = JSONArray.parseArray(body,JiaCloudRendererBean.class);
                    if(mList == null || mList.size() == 0){
                        view_pager.setVisibility(View.GONE);
                        layout_no_data.setVisibility(View.VISIBLE);
                    }else {
                        view_pager.setVisibility(View.VISIBLE);
                        layout_no_data.setVisibility(View.GONE);
                        adapter.setData(mList);
                    }
                }else {
                    view_pager.setVisibility(View.GONE);
                    layout_no_data.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String errorCode, String message) {
                super.onError(errorCode, message);
                view_pager.setVisibility(View.GONE);
                layout_no_data.setVisibility(View.VISIBLE);
            }

        };
    }


    MyBroadcastReceiver myBroadcastReceiver;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onActivityCreated never ran and nothing was
        // registered.
        if (myBroadcastReceiver != null)
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(myBroadcastReceiver);
    }

    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions refetch the list; a payment success also shows a toast first.
            if (TextUtils.equals(intent.getAction(), "action_wx_pay_succeed")) {
                ToastUtil.showMessage("支付成功");
                getData();
            }else if(TextUtils.equals(intent.getAction(),"action_update_cloud_renderer")){
                getData();
            }
        }
    }

    /**
     * When the payment dialog fires its callback, a notice is shown saying the render request was
     * submitted and may take about five minutes, and confirming that notice refetches the list so
     * the new state appears.
     */
    private void payDialog(String id, double goodsPrice) {
        // A new dialog per call so that it carries the current item's id and price
        payDialog = new JiaPayCloudRendererDialog(new CallBack<String>() {
            @Override
            public void execute() {
                super.execute();
                JiaBaseDialog jiaBaseDialog = new JiaBaseDialog(new CallBack() {
                    @Override
                    public void execute() {
                        super.execute();
                        getData();
                    }
                },"云渲染申请已提交，该过程可能需要等待5分钟左右。",false);
                jiaBaseDialog.createAndShowDialog(activity);
                jiaBaseDialog.setConfirmText("知道了");

            }
        }, id, goodsPrice);
        payDialog.createAndShowDialog(activity);
    }

    private void againRenderer(JiaCloudRendererBean module) {
        JiaApplyCloudRendererRequest request = new JiaApplyCloudRendererRequest();
        // houseId is used when present; eHouseId is sent only when houseId is empty.
        if(!TextUtils.isEmpty(module.houseId)) {
            request.setHouseId(module.houseId);
        }else {
            request.setEHouseId(module.eHouseId);
        }
        request.setSchemeId(module.schemeId);
        new JiaBaseAsyncHttpTask(activity, request) {
            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg, String body) {
                super.onNormal(response, errorMsg, body);
                // The update broadcast is sent before parsing, so this fragment's receiver calls
                // getData even when the body is empty or carries no pay data.
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_update_cloud_renderer"));
                if(!TextUtils.isEmpty(body)){
                    // The payment dialog takes the id and price from the response, not from the
                    // clicked item; an empty body opens no dialog and shows no message.
                    JiaCloudRendererBean module = JSONObject.parseObject(body,JiaCloudRendererBean.class);
                    if(module.pay != null) {
                        payDialog(module.id, module.pay.goodsPrice);
                    }else {
                        ToastUtil.showMessage("支付信息获取失败。");
                    }
                }
            }
        };
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_cloud_renderer_fragment;
    }

}
