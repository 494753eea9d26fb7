/*
 * Feeds a ListView with one row per VedioBean from a list the activity supplies. Each row shows
 * the bean's name, its size and duration, and an image set through ViewUtils with a fallback
 * drawable. getView inflates a row only when no recycled view is passed in, and caches the row's
 * child views in a ViewHolder stored as the view's tag. Tapping a row opens the bean's URL either
 * in a video player or in a page-style activity.
 */
package cn.valririo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valririo.bean.VedioBean;
import cn.valririo.common.ViewUtils;
import cn.valririo.toolkit.BaseActivity;
import cn.valririo.toolkit.IntentUtil;
import cn.valririo.util.EmptyUtils;

import com.jalreza.homedraw.R;

import java.util.List;

public class VideoListAdapter extends BaseAdapter {
	private BaseActivity activity;
	private List<VedioBean> mList;
	private LayoutInflater mInflater;

	public VideoListAdapter(BaseActivity activity, List<VedioBean> mList) {
		this.activity = activity;
		this.mList = mList;
		// The inflater is fetched once here and reused for every new row.
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just the row position, so an item's id changes if the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.jia_item_video, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
			holder.iv_video = (ImageView) convertView.findViewById(R.id.iv_video);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The bean is bound and a new click listener is set on every call, so a recycled row
		// always opens the URL of the item now in it.
		if (!EmptyUtils.isEmpty(mList)){
			final VedioBean bean = mList.get(position);
			holder.tv_name.setText(bean.getName());
			holder.tv_size.setText(String.format("大小:%s  时长:%s",bean.getSize(),bean.getTime()));
			ViewUtils.getInstance().setContent(holder.iv_video,bean.getImage(), R.drawable.jia_video);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Known video files are played directly; anything else is opened as a page
					if (bean.getUrl().contains(".mp4")||bean.getUrl().contains(".avi")||bean.getUrl().contains(".wmv")){
						IntentUtil.getInstance().toJiaPlayVideoActivity(activity,bean.getUrl());
					}else {
						IntentUtil.getInstance().toJiaLaunchWindowActivity(activity,bean.getUrl(),true,0);
					}
				}
			});
		}
		return convertView;
	}


	class ViewHolder {
		public TextView tv_name;
		public TextView tv_size;
		ImageView iv_video;
	}
}
