/*
 * Shows the signed-in designer's manual cases in a paged pull-to-refresh list, and checks the
 * user's VIP and marketing-guest flags before each action. initCases builds a request for the
 * shared page counter. Its onNormal callback then either sets the adapter's data (page 1, or no
 * adapter yet) or appends to it. Refresh resets page to 1, load more increments it, and onError
 * steps it back. A local broadcast and a successful delete both reload from page 1, the delete
 * going through MyHandler; the receiver registered in onActivityCreated is removed in onDestroy.
 */
package cn.valririo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.adapter.GuidBookAdapter;
import cn.valririo.bean.MJ6GuidBookBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.LogUtil;
import cn.valririo.common.UnMixable;
import cn.valririo.common.ViewUtils;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.dialog.JiaBaseDialog;
import cn.valririo.dialog.JiaBuySuperVIPDialog;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaDeleteCaseRequest;
import cn.valririo.request.JiaGetDesignCasesRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.IntentUtil;

import com.alibaba.fastjson.JSONObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jalreza.homedraw.R;
import com.jalreza.homedraw.activity.manual.AddManualActivity2;
import com.jalreza.homedraw.activity.manual.ManualInfoActivity;
import com.jalreza.homedraw.activity.manual.ManualResultActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 创新入口-BIM营销
 */
public class MJ6IdeasBimFragment extends MJListOnHomeFragment implements View.OnClickListener{
    public final int FAIL_WHAT = 21;
    /**
     * Message code that MyHandler treats as a request to reload the case list with the progress
     * dialog.
     */
    private final int EVENT_Get_CASES_LIST = 0;
    protected UnMixable unMixable;
    private ActivityViewHolder viewHolder = new ActivityViewHolder();
    private List<MJ6GuidBookBean> bookList = new ArrayList<MJ6GuidBookBean>();
    /**
     * 1-based page of the case list. Refresh, load more, error rollback, the broadcast, delete and
     * saved state all write it, and onNormal reads it.
     */
    private int page = 1;
    /**
     * Stays true until initView first runs, so view injection and listener wiring happen only once
     * even if initView is called again.
     */
    private boolean isFirst = true;
    private GuidBookAdapter adapter;
    JiaBuySuperVIPDialog jiaBuySuperVIPDialog;
    /**
     * Item last clicked in onHomeItemClick; the delete confirmation callback reads this field at
     * the moment it runs, not when the dialog was built.
     */
    MJ6GuidBookBean book;
    MyBroadcastReceiver myBroadcastReceiver;
    /**
     * Holds this fragment so the anonymous task callback, where this means the task, can register
     * the fragment as the adapter's item listener.
     */
    MJ6IdeasBimFragment m_ideafragment;
    MyHandler mHandler = new MyHandler();
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated fragment asks for the same page on its first request.
        outState.putInt("mPage", page);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            page = savedInstanceState.getInt("mPage");
        }
        LogUtil.trace("创新BIM营销");
        m_ideafragment = this;
        //注册广播
        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_update_manual");
        // Registered here and removed in onDestroy; an action_update_manual broadcast reloads page
        // 1 without the dialog.
        LocalBroadcastManager.getInstance(activity).registerReceiver(myBroadcastReceiver, intentFilter);
        initView();
    }

    protected UnMixable initViewHolder() {
        return viewHolder;
    }

    private void initView() {
        if (isFirst) {
            unMixable = initViewHolder();
            // Must run before initListener, which dereferences the holder's views.
            ViewUtils.getInstance().viewInject(activity, unMixable);
            initViewDisplay();
            initListener();
            isFirst = false;
        }
        // Runs on every initView call and shows the progress dialog, unlike the gesture-driven
        // loads.
        initCases(true);
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.mj6_ideas_bim_fragment;
    }


    protected void initViewDisplay() {
    }

    protected void initListener() {
        viewHolder.layout_add_manual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three outcomes: no VIP data or not VIP shows the dialog with hint 1, VIP without
                // marketing-guest status shows hint 0, and only a marketing guest reaches
                // AddManualActivity2.
                if (AccountManager.getInstance().getUser().getVip() != null && AccountManager.getInstance().getUser().getVip().isVip()) {
                    if (AccountManager.getInstance().getUser().getVip().isMarketingGuest()) {
                        IntentUtil.getInstance().startActivity(activity, AddManualActivity2.class);
                    } else {
                        showBuySuperVIPDialog(0);
                    }
                } else {
                    showBuySuperVIPDialog(1);
                }

            }
        });

        viewHolder.recycler_view.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Restarting at page 1 makes onNormal replace the list instead of appending to it.
                page = 1;
                initCases(false);
            }

            @Override
            public void onLoadMore() {
                // Advanced before the request is built; if the request fails, onError moves it
                // back.
                page++;
                initCases(false);
            }
        });
    }

    private void initCases(boolean isDialog) {
        final JiaGetDesignCasesRequest jiaGetDesignCasesRequest = new JiaGetDesignCasesRequest();
        jiaGetDesignCasesRequest.setDesignerId(AccountManager.getInstance().getUser().getId());
        jiaGetDesignCasesRequest.setPage(page);
        // Captured because page may change before the response arrives, so the callbacks need to
        // know which page this request was for.
        final int requestPage = page;
        JiaBaseAsyncHttpTask jiaBaseAsyncHttpTask = new JiaBaseAsyncHttpTask(activity, jiaGetDesignCasesRequest) {

            @Override
            public void onStart() {
                // Only dialog-mode calls run the base start behaviour; gesture-driven loads skip
                // it.
                if (isDialog) {
                    super.onStart();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Gesture-driven loads stop the matching indicator: refreshComplete for page 1,
                // loadMoreComplete for any later page.
                if (!isDialog) {
                    if (requestPage == 1) {
                        viewHolder.recycler_view.refreshComplete();
                    } else {
                        viewHolder.recycler_view.loadMoreComplete();
                    }
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                super.onError(errorCode, errorMessage);
                // Rolls back a failed load more. For example, if page 3 fails, page returns to 2
                // and the next load more asks for 3 again. This is skipped if a newer request
                // already changed page, and page 1 is never decremented.
                if (requestPage > 1 && page == requestPage) {
                    page = requestPage - 1;
                }
            }

            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg, String body) {
                // An empty body leaves the list and the views unchanged.
                if (!TextUtils.isEmpty(body)) {
                    // bookList holds only this response's page, not the accumulated list; the
                    // adapter keeps all loaded items.
                    bookList = JSONObject.parseArray(body, MJ6GuidBookBean.class);
                    // Tests the current page field, not requestPage. While adapter is null, even a
                    // later page takes this branch and sets the data rather than appending it.
                    if (page == 1 || adapter == null) {
                        // An empty first page hides the list and shows the list_null image
                        // instead.
                        if (bookList.size() <= 0) {
                            viewHolder.recycler_view.setVisibility(View.GONE);
                            viewHolder.list_null.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.recycler_view.setVisibility(View.VISIBLE);
                            viewHolder.list_null.setVisibility(View.GONE);
                            // The layout manager and adapter are created on the first non-empty
                            // response that finds none (page 1 or a restored page). Later page 1
                            // responses reuse them through setData.
                            if (adapter == null) {
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
                                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                                viewHolder.recycler_view.setLayoutManager(linearLayoutManager);
                                adapter = new GuidBookAdapter(activity);
                                /** 首页点击事件回调 */
                                adapter.setOnHomeItemListener(m_ideafragment);
                                viewHolder.recycler_view.setAdapter(adapter);
                            }
                            viewHolder.recycler_view.setVisibility(View.VISIBLE);
                            viewHolder.no_list.setVisibility(View.GONE);
                            viewHolder.have_list.setVisibility(View.VISIBLE);
                            if (!isDialog) {
                                viewHolder.recycler_view.refreshComplete();
                            }
                            adapter.setData(bookList);
                        }
                    } else {
                        // With an adapter present and page above 1, results are appended and the
                        // load-more indicator is stopped.
                        viewHolder.recycler_view.loadMoreComplete();
                        adapter.addData(bookList);
                    }
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Same VIP gate as the add-manual button. Only the startCase view acts, opening
        // ManualInfoActivity with the id and village of the first book in bookList.
        if (AccountManager.getInstance().getUser().getVip() != null && AccountManager.getInstance().getUser().getVip().isVip()) {
            if (AccountManager.getInstance().getUser().getVip().isMarketingGuest()) {
                if (v.getId() == R.id.startCase) {
                    Intent intent = new Intent(activity, ManualInfoActivity.class);
                    intent.putExtra("string_extra", bookList.get(0).id);
                    intent.putExtra("string_extra5", bookList.get(0).village);
                    startActivity(intent);
                }
            } else {
                showBuySuperVIPDialog(0);
            }
        } else {
            showBuySuperVIPDialog(1);
        }
    }

    private void showBuySuperVIPDialog(int hintCode) {
        // Created once, with a callback that opens the purchase screen; later calls reuse it and
        // change only the hint.
        if (jiaBuySuperVIPDialog == null) {
            jiaBuySuperVIPDialog = new JiaBuySuperVIPDialog(new CallBack() {
                @Override
                public void execute() {
                    super.execute();
                    IntentUtil.getInstance().toJiaBuySuperVIPActivity(activity, "mj_wd");
                }
            });
        }
        jiaBuySuperVIPDialog.setHint(hintCode);
        jiaBuySuperVIPDialog.createAndShowDialog(activity);
    }

    /**
     * 获取点击事件回调
     */
    @Override
    public void onHomeItemClick(View view, View itemView) {
        if (AccountManager.getInstance().getUser().getVip() != null && AccountManager.getInstance().getUser().getVip().isVip()) {
            if (AccountManager.getInstance().getUser().getVip().isMarketingGuest()) {
                // -1 marks no match. map pairs views with positions, and its keys are compared by
                // identity rather than equals.
                int index = -1;
                for (Iterator<Map.Entry<View, Integer>> it = map.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<View, Integer> item = it.next();
                    if (item.getKey() == view) {
                        index = item.getValue();
                        break;
                    }
                }
                if (index == -1) {
                    return;
                }
                // index is a position into the adapter's data, which spans every loaded page.
                book = adapter.getData().get(index);
                switch (itemView.getId()) {
                    case R.id.txt_item_1:
                        // States 1 and 3 only show an informational dialog (still generating, or
                        // generation failed). Every other state opens ManualResultActivity with
                        // the house id, owner id and thumbnail URL.
                        if (book.state == 1) {
                            JiaBaseDialog dialog = new JiaBaseDialog(null, "手册数据正在生成中，请耐心等待。", false);
                            dialog.createAndShowDialog(activity);
                        } else if (book.state == 3) {
                            JiaBaseDialog dialog = new JiaBaseDialog(null, "手册数据生成失败，请尽快联系客服人员。", false);
                            dialog.createAndShowDialog(activity);
                        } else {
                            Intent intent = new Intent(activity, ManualResultActivity.class);
                            intent.putExtra("id_extra", book.houseId);
                            intent.putExtra("int_extra2", book.owner.id);
                            intent.putExtra("string_extra2", book.thumbUrl);
                            startActivity(intent);
                        }
                        break;

                    case R.id.txt_item_2:
                        // The deletion runs only when the confirmation dialog fires its callback;
                        // the prompt names the owner and village.
                        JiaBaseDialog dialog = new JiaBaseDialog(new CallBack() {
                            @Override
                            public void execute() {
                                super.execute();
                                delCase(book.id);
                            }
                        }, String.format("确定删除%s %s", book.owner.name, book.village), true);
                        dialog.createAndShowDialog(activity);
                        break;

                }
            } else {
                showBuySuperVIPDialog(0);
            }
        } else {
            showBuySuperVIPDialog(1);
        }
    }

    /**
     * The fields are filled by ViewUtils.viewInject in initView and are read only after that call.
     */
    class ActivityViewHolder implements UnMixable {
        RelativeLayout layout_add_manual;
        XRecyclerView recycler_view;
        View have_list;
        View no_list;
        RelativeLayout kehu_yuyue;
        TextView kehu_creat;
        ImageView list_null;
        ImageView img_is_sample;
    }
    //删除案例
    private void delCase(String manualId) {
        JiaDeleteCaseRequest request = new JiaDeleteCaseRequest();
        // The case is deleted by the book's id; on success the list reloads from page 1.
        request.setCaseId(manualId);
        JiaBaseAsyncHttpTask jiaBaseAsyncHttpTask = new JiaBaseAsyncHttpTask(activity, request) {
            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg, String body) {
                super.onNormal(response, errorMsg, body);
                // Reloads through the handler with initCases(true), from page 1.
                page = 1;
                mHandler.sendEmptyMessage(EVENT_Get_CASES_LIST);
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before onActivityCreated registered the
        // receiver.
        if (myBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(myBroadcastReceiver);
        }
    }
    /** 手册更新广播 */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Other actions are ignored. A match reloads page 1 without the dialog, so that
            // request's onFinish stops the refresh indicator.
            if (TextUtils.equals(action, "action_update_manual")) {
                page = 1;
                initCases(false);
            }

        }
    }
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only EVENT_Get_CASES_LIST triggers work; any other message code is ignored.
            switch (msg.what) {
                case EVENT_Get_CASES_LIST:
                    initCases(true);
                    break;
                default:
                    break;
            }
        }
    }
}
