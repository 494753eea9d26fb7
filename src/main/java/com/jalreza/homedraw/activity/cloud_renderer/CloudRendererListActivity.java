/*
 * Shows the user's cloud renderings as a paged grid list loaded from the server, twenty items per
 * request, with pull-to-refresh and load-more. Item taps open the add screen, a payment dialog, a
 * re-render request or a detail screen, and an edit mode lets the selected items be deleted in one
 * request. Loads, deletes and re-renders meet through local broadcasts: the update action makes
 * the registered receiver reload page 1, and the payment success action does the same after a
 * short delay. The receiver is registered during view setup and removed in onDestroy.
 */
package com.jalreza.homedraw.activity.cloud_renderer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import cn.valririo.adapter.CloudRendererListAdapter;
import cn.valririo.bean.JiaCloudRendererBean;
import cn.valririo.common.CallBack;
import cn.valririo.dialog.JiaBaseDialog;
import cn.valririo.dialog.JiaPayCloudRendererDialog;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.listener.OnRecyclerViewItemClickListener;
import cn.valririo.request.JiaApplyCloudRendererRequest;
import cn.valririo.request.JiaDeleteCloudRendererRequest;
import cn.valririo.request.JiaGetCloudRendererListRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.IntentUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;

import java.util.List;

public class CloudRendererListActivity extends BaseTitleActivity {
    class ActivityViewHolder extends TitleViewHolder {
        XRecyclerView recycler_view;
        FrameLayout layout_delete;
    }

    private ActivityViewHolder viewHolder = new ActivityViewHolder();

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_cloud_renderer_list_activity;
    }

    private CloudRendererListAdapter adapter;

    MyBroadcastReceiver myBroadcastReceiver;

    /**
     * Registered only with the LocalBroadcastManager, so only broadcasts sent inside this app's
     * process reach it. Both actions reset paging and reload with isDialog false.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // delete and againRenderer below send this action. Reloading from page 1 replaces the
            // list instead of appending to it.
            if(TextUtils.equals(intent.getAction(), "action_update_cloud_renderer")){
                page = 1;
                getData(false);
            } else if(TextUtils.equals(intent.getAction(), "action_wx_pay_succeed")){
                // After a successful payment, waits 100 ms on a separate thread and then reloads
                // from page 1.
                page = 1;
                new Thread() {
                    public void run() {
                        try {
                            sleep(100);
                            getData(false);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        }
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        // The title and the right-hand label start in the non-edit state. The label also works as
        // the edit toggle wired in initListener.
        viewHolder.mjsdk_head_title.setText("云渲染");
        viewHolder.mjsdk_nav_right_txt.setText("编辑");
        viewHolder.mjsdk_nav_right_txt.setVisibility(View.VISIBLE);

        initGridXRecyclerView(viewHolder.recycler_view, 3);
        adapter = new CloudRendererListAdapter(activity);
        viewHolder.recycler_view.setAdapter(adapter);

        // Registered here and unregistered in onDestroy. Both actions are handled by the receiver
        // above.
        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_update_cloud_renderer");
        filter.addAction("action_wx_pay_succeed");
        LocalBroadcastManager.getInstance(activity).registerReceiver(myBroadcastReceiver, filter);

        // The first load asks for page 1 with isDialog true. That keeps the base start behaviour
        // and always replaces the adapter data.
        page = 1;
        getData(true);
    }

    /**
     * 1-based page index shared by the first load, refresh and load-more. onNormal reads it when
     * the reply arrives; onFinish uses the page the request was sent for.
     */
    int page = 1;

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);

        // Dispatches on the id of the clicked child view. The adapter passes the bean of the
        // tapped item, and the add case ignores it.
        adapter.setOnRecyclerViewItemClickListener(new OnRecyclerViewItemClickListener<JiaCloudRendererBean>() {
            @Override
            public void onItemClick(View view, JiaCloudRendererBean bean) {
                switch (view.getId()){
                    case R.id.layout_add:
                        IntentUtil.getInstance().startActivity(activity, AddCloudRendererActivity.class);
                        break;
                    case R.id.txt_pay:
                        // Without pay information no dialog can be built, so the user only gets a
                        // toast.
                        if(bean.pay != null){
                            payDialog(bean.id, bean.pay.goodsPrice);
                        } else {
                            ToastUtil.showMessage("支付信息获取失败。");
                        }
                        break;
                    case R.id.txt_again_renderer:
                        againRenderer(bean);
                        break;
                    case R.id.img_renderer:
                        // The detail screen gets the rendering url and the scheme url under the
                        // extra keys string_extra and string_extra2.
                        Intent intent = new Intent(activity, CloudRendererInfoActivity.class);
                        intent.putExtra("string_extra", bean.url);
                        intent.putExtra("string_extra2", bean.schemeUrl);
                        startActivity(intent);
                        break;
                }
            }
        });

        viewHolder.recycler_view.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from page 1, so onNormal replaces the list.
                page = 1;
                getData(false);
            }

            @Override
            public void onLoadMore() {
                // page moves forward before the request is sent, and onError in getData steps it
                // back if the request fails. Example: at page 2, load-more asks for 3; on error
                // page returns to 2, so the next load-more asks for 3 again.
                page++;
                getData(false);
            }
        });

        viewHolder.mjsdk_nav_right_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label, the adapter's edit mode and the delete bar's visibility are switched
                // together so they stay in step.
                if(adapter.isEdit()){
                    viewHolder.mjsdk_nav_right_txt.setText("编辑");
                    adapter.setIsEdit(false);
                    viewHolder.layout_delete.setVisibility(View.GONE);
                } else {
                    viewHolder.mjsdk_nav_right_txt.setText("取消");
                    adapter.setIsEdit(true);
                    viewHolder.layout_delete.setVisibility(View.VISIBLE);
                }
            }
        });
        viewHolder.layout_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent when the selection is null or empty.
                List<String> list = adapter.getSelectedIds();
                if(list == null || list.size() == 0){
                    ToastUtil.showMessage("请选择需要删除的云渲染");
                } else {
                    delete(list);
                }
            }
        });
    }

    /**
     * Sends all selected ids in one request. On success the selected items leave the adapter at
     * once, and the update broadcast then makes the receiver reload page 1 from the server.
     */
    private void delete(List<String> list) {
        JiaDeleteCloudRendererRequest request = new JiaDeleteCloudRendererRequest();
        request.setRenderIds(list);
        new JiaBaseAsyncHttpTask(activity, request){
            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg, String data) {
                super.onNormal(response, errorMsg, data);
                adapter.deleteSelected();
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_update_cloud_renderer"));
                ToastUtil.showMessage("删除成功");
            }
        };
    }

    /**
     * requestPage keeps the page the request was sent for, because refresh, load-more or a
     * broadcast may change page before the reply arrives. isDialog separates the first load from
     * refresh and load-more. The first load keeps the start behaviour and always replaces the
     * data. Refresh and load-more skip the start behaviour and close a list indicator in onFinish.
     */
    private void getData(final boolean isDialog) {
        JiaGetCloudRendererListRequest request = new JiaGetCloudRendererListRequest();
        request.setLimit(20);
        request.setPage(page);
        final int requestPage = page;
        new JiaBaseAsyncHttpTask(activity, request){
            @Override
            public void onStart() {
                if(isDialog) {
                    super.onStart();
                }
            }

            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg, String data) {
                super.onNormal(response, errorMsg, data);
                // An empty body leaves the current list unchanged; otherwise the JSON array is
                // parsed into beans.
                if(!TextUtils.isEmpty(data)) {
                    List<JiaCloudRendererBean> list = JSONArray.parseArray(data, JiaCloudRendererBean.class);
                    if(!isDialog) {
                        // Page 1 replaces the list and later pages are appended.
                        if (page == 1) {
                            adapter.setData(list);
                        } else {
                            adapter.addData(list);
                        }
                    } else {
                        adapter.setData(list);
                    }
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                // Rolls back only a failed load-more whose page is still the current one. Example:
                // with requestPage 3 and page 3, page becomes 2. If a refresh has meanwhile set
                // page to 1, page no longer equals requestPage and stays 1.
                if (requestPage > 1 && page == requestPage) {
                    page = requestPage - 1;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The first load did not start from a pull gesture, so only refresh and load-more
                // close an indicator. The indicator is chosen by the page that was sent, not the
                // current page.
                if(!isDialog) {
                    if (requestPage == 1) {
                        viewHolder.recycler_view.refreshComplete();
                    } else {
                        viewHolder.recycler_view.loadMoreComplete();
                    }
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // myBroadcastReceiver is set only in initViewDisplayHead, hence the null check.
        if(myBroadcastReceiver != null){
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(myBroadcastReceiver);
        }
    }

    /**
     * Holds the latest payment dialog and is replaced on every payDialog call.
     */
    JiaPayCloudRendererDialog payDialog;

    /**
     * A new dialog per call, so that it carries the current item's id and price.
     */
    private void payDialog(String renderId, double money) {
        payDialog = null;
        if(payDialog == null){
            // When the payment dialog calls back, a notice says the cloud rendering request was
            // submitted and may take about five minutes. Confirming the notice closes this
            // activity.
            payDialog = new JiaPayCloudRendererDialog(new CallBack<String>(){
                @SuppressWarnings("deprecation")
                @Override
                public void execute() {
                    super.execute();
                    JiaBaseDialog dialog = new JiaBaseDialog(new CallBack(){
                        @SuppressWarnings("deprecation")
                        @Override
                        public void execute() {
                            super.execute();
                            finish();
                        }
                    }, "云渲染申请已提交，该过程可能需要等待5分钟左右。", false);
                    dialog.createAndShowDialog(activity);
                    dialog.setConfirmText("知道了");
                }
            }, renderId, money);
            payDialog.createAndShowDialog(activity);
        } else {
            payDialog.createAndShowDialog(activity);
        }
    }

    /**
     * Asks the server to render the same scheme again. houseId is used when present, otherwise
     * eHouseId, and schemeId is sent in both cases.
     */
    private void againRenderer(JiaCloudRendererBean bean) {
        JiaApplyCloudRendererRequest request = new JiaApplyCloudRendererRequest();
        if(!TextUtils.isEmpty(bean.houseId)) {
            request.setHouseId(bean.houseId);
        } else {
            request.setEHouseId(bean.eHouseId);
        }
        request.setSchemeId(bean.schemeId);
        new JiaBaseAsyncHttpTask(activity, request){
            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg, String data) {
                super.onNormal(response, errorMsg, data);
                // The update broadcast reloads the list from page 1 before the reply body is
                // checked for payment details.
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_update_cloud_renderer"));
                if(!TextUtils.isEmpty(data)){
                    // The reply describes the new rendering. Its own id and price, not those of
                    // the tapped item, go into the payment dialog.
                    JiaCloudRendererBean bean = JSONObject.parseObject(data, JiaCloudRendererBean.class);
                    if(bean.pay != null){
                        payDialog(bean.id, bean.pay.goodsPrice);
                    } else {
                        ToastUtil.showMessage("支付信息获取失败。");
                    }
                }
            }
        };
    }
}
