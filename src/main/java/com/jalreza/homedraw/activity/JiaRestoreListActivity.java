/*
 * Shows a 恢复数据 screen listing entries through RestoreListAdapter. Before the adapter is created,
 * the list is filled with ten freshly constructed VedioBean objects. Nothing adds, removes or
 * reloads entries after that, and clicks are not handled.
 */
package com.jalreza.homedraw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.valririo.adapter.RestoreListAdapter;
import cn.valririo.bean.VedioBean;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.toolkit.BaseTitleActivity;

import com.jalreza.homedraw.R;

import java.util.ArrayList;
import java.util.List;

public class JiaRestoreListActivity extends BaseTitleActivity implements View.OnClickListener {
    private RestoreListAdapter adapter;
    private ActivityViewHolder viewHolder = new ActivityViewHolder();
    /**
     * Filled once by initdata and then handed to the adapter.
     */
    private List<VedioBean> list = new ArrayList<>();

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_nav_left.setVisibility(View.VISIBLE);
        viewHolder.mjsdk_head_title.setText("恢复数据");
        viewHolder.mjsdk_nav_right.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initViewDisplayBody(Bundle savedInstanceState) {
        super.initViewDisplayBody(savedInstanceState);
        // Filling the list before the adapter is built means the adapter receives all ten entries
        // from the start, with no change notification needed.
        initdata();
        adapter = new RestoreListAdapter(this, list);
        viewHolder.listview.setAdapter(adapter);
    }

    // fills the list with ten empty entries
    private void initdata() {
        for (int i = 0; i < 10; i++) {
            VedioBean bean = new VedioBean();
            list.add(bean);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_video_activity;
    }

    @Override
    public void onClick(View v) {
    }

    class ActivityViewHolder extends TitleViewHolder {
        ListView listview;
    }
}
