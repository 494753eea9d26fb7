/*
 * Displays the shopping list by inflating shopping_layout and attaching an MJShoppingListAdapter
 * built from the host activity to its ListView.
 */
package cn.valririo.fragment;

import android.os.Bundle;
import android.widget.ListView;

import cn.valririo.adapter.MJShoppingListAdapter;

import com.jalreza.homedraw.R;

public class MJShoppingListFragment extends MJListOnHomeFragment {
	
	private MJShoppingListAdapter mAdapter;
	private ListView shopping_list;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// Looked up in the activity's view hierarchy, not in the fragment's own view.
		shopping_list = (ListView) activity.findViewById(R.id.shopping_list);
		mAdapter = new MJShoppingListAdapter(activity);
		shopping_list.setAdapter(mAdapter);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.shopping_layout;
	}
}
