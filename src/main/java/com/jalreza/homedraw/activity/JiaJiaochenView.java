/*
 * Tutorial panel that inflates jia_jiaochen_view, requests the video list, and shows either a web
 * page or a list of videos depending on the response. The constructor binds the ListView to a
 * VideoListAdapter over the list field and then calls initdata. The response handler hides
 * whichever view is not used. When the response carries a URL, the web view loads it; otherwise
 * the list is refilled and the adapter refreshed.
 */
package com.jalreza.homedraw.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.valririo.adapter.VideoListAdapter;
import cn.valririo.bean.VedioBean;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaGetVideoListRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.response.JiaVideoListResponse;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.JiaWebViewClient;
import cn.valririo.widget.X5WebView;

import com.jalreza.homedraw.R;

import java.util.ArrayList;
import java.util.List;

public class JiaJiaochenView extends LinearLayout {

    private X5WebView tutorial;
    private LinearLayout layout;
    private ListView listview;
    private VideoListAdapter adapter;
    /**
     * Shared with the adapter, so it is refilled in place rather than replaced, because a new list
     * would not reach the adapter.
     */
    private List<VedioBean> list = new ArrayList<VedioBean>();
    private JiaHomeActivityOld.ActivityHolder mActivityHolder;
    BaseTitleActivity mActivity;

    public JiaJiaochenView(Context context, BaseTitleActivity activity) {
        super(context);
        mActivity = activity;
        layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.jia_jiaochen_view, null);
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tutorial = (X5WebView) layout.findViewById(R.id.tutorial);
        listview = (ListView) layout.findViewById(R.id.listview);
        adapter = new VideoListAdapter(mActivity, list);
        listview.setAdapter(adapter);
        tutorial.setWebViewClient(new JiaWebViewClient(activity));
        initdata();
    }


    public void setActivityHolder(JiaHomeActivityOld.ActivityHolder holder) {
        mActivityHolder = holder;
    }

    private void initdata() {

        new JiaBaseAsyncHttpTask(mActivity, new JiaGetVideoListRequest()) {

            @Override
            public void onNormal(JiaBaseResponse baseResponse, String errorMsg, String body) {
                super.onNormal(baseResponse, errorMsg, body);

                JiaVideoListResponse res = (JiaVideoListResponse) baseResponse;
                String url = res.getUrl();
                // A null or empty URL selects the video list; any other URL selects the web page
                // and hides the list.
                if (url != null && !url.isEmpty()) {
                    listview.setVisibility(GONE);
                    tutorial.loadUrl(res.getUrl());
                } else {
                    tutorial.setVisibility(GONE);
                    list.clear();
                    list.addAll(res.getList());
                    adapter.notifyDataSetChanged();
                }
            }
        };
    }
}
