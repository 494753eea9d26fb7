/*
 * Shows a flat list of fee layout beans, each row with a name, a creation time and a thumbnail set
 * from a fixed content string with a default drawable. setList swaps the list under a write lock.
 * The lock is static, so one lock is shared by every instance of this adapter. getLock hands that
 * same lock to callers who need to keep the list from being swapped while they hold it.
 */
package cn.valririo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valririo.bean.MJ6FeeLayoutBean;
import cn.valririo.common.UnMixable;
import cn.valririo.common.ViewUtils;
import cn.valririo.toolkit.BaseActivity;
import cn.valririo.toolkit.BaseTitleActivity;

import com.jalreza.homedraw.R;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MJ6FeeLayoutAdapter extends BaseAdapter {
	private static final ReadWriteLock rwl = new ReentrantReadWriteLock();
	private static final Lock writeLock = rwl.writeLock();

	private BaseActivity activity;
	private LayoutInflater mInflater;
	private List<MJ6FeeLayoutBean> mList;

	public MJ6FeeLayoutAdapter(BaseTitleActivity activity) {
		this.activity = activity;
		this.mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Invalidates rather than only notifying a change, so the list view drops its current rows and
	 * rebuilds them from the new list.
	 */
	public void setList(List<MJ6FeeLayoutBean> mList) {
		writeLock.lock();
		this.mList = mList;
		notifyDataSetInvalidated();
		writeLock.unlock();
	}

	public Lock getLock() {
		return writeLock;
	}

	@Override
	public int getCount() {
		// A null list counts as empty. getItem and getView index the list directly, so they rely
		// on being asked only for positions below this count.
		if (mList == null) {
			return 0;
		}
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = this.mInflater.inflate(R.layout.mj6_item_feelayout, parent,
					false);
			holder = new ViewHolder();

			// img_thumb is not looked up with findViewById here, so it relies on viewInject to be
			// set.
			ViewUtils.getInstance().viewInject(view, holder);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		MJ6FeeLayoutBean mJ6FeeLayoutBean = mList.get(position);
		holder.tv_name.setText(mJ6FeeLayoutBean.getName());
		holder.tv_time.setText(mJ6FeeLayoutBean.getCreatedAt());
		ViewUtils.getInstance().setContent(holder.img_thumb,
				"164/128/185386/F5F5F5", R.drawable.jia_hosue_deflaut);
		return view;
	}

	class ViewHolder implements UnMixable {
		ImageView img_thumb;
		TextView tv_name;
		TextView tv_time;
	}
}
