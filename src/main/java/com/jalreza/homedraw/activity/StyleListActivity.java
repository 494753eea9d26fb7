/*
 * Lets the user pick one or more house styles from the house_styles string array and returns them
 * to the caller. Styles already chosen arrive as the bean_extra string list and are marked in the
 * adapter. The Done text in the title bar sends the current selection back under the same key.
 */
package com.jalreza.homedraw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.valririo.adapter.StyleListAdapter;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.toolkit.BaseTitleActivity;

import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StyleListActivity extends BaseTitleActivity {


	ActivityViewHolder viewHolder = new ActivityViewHolder();
	StyleListAdapter adapter;


	@Override
	protected TitleViewHolder initViewHolder() {
		return viewHolder;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_style_list;
	}

	@Override
	protected void initViewDisplayHead(Bundle savedInstanceState) {
		viewHolder.mjsdk_nav_right_txt.setText("完成");
		viewHolder.mjsdk_nav_right_txt.setVisibility(View.VISIBLE);
		viewHolder.mjsdk_head_title.setText("选择擅长风格");
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		viewHolder.recycler_view.setLayoutManager(mLayoutManager);

        List<String> styleList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.house_styles)));
        // Null when the caller sent no list, in which case nothing is preselected.
        ArrayList<String> selectedList = getIntent().getStringArrayListExtra("bean_extra");
		adapter = new StyleListAdapter(activity, styleList);
		viewHolder.recycler_view.setAdapter(adapter);
		if (selectedList != null) {
			adapter.setSelectedList(selectedList);
		}
	}

	@Override
	protected void initListener(Bundle savedInstanceState) {
		super.initListener(savedInstanceState);
		viewHolder.mjsdk_nav_right_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A null or empty selection only shows a toast and keeps the screen open.
				if (adapter.getSelectedList() == null || adapter.getSelectedList().size() == 0) {
					ToastUtil.showMessage("请选择擅长风格");
				} else {
					Intent intent = new Intent();
					// A new ArrayList is put in the intent because putStringArrayListExtra takes
					// that type.
					intent.putStringArrayListExtra("bean_extra", new ArrayList<>(adapter.getSelectedList()));
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	class ActivityViewHolder extends TitleViewHolder {
		RecyclerView recycler_view;
	}

}
