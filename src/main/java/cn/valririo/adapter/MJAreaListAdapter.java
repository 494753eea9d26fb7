/*
 * Shows one row per area bean with its name, then area, ceillingRound, floorRound, wallfaceArea,
 * windoorArea and beamArea, each with an m or m² unit. Every row except the last also shows
 * ceillingHeight, floorHeight and skirtingHeight. Each value is a string passed through
 * getFloatString, which cuts it at two decimals without rounding. The list is given once to the
 * constructor, and the adapter never replaces it.
 */
package cn.valririo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.bean.JiaAreaBean;
import cn.valririo.common.UnMixable;
import cn.valririo.common.ViewUtils;
import cn.valririo.toolkit.BaseActivity;

import com.jalreza.homedraw.R;
import com.jalreza.utils.EmptyUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MJAreaListAdapter extends BaseAdapter {
	private BaseActivity activity;
	private LayoutInflater mInflater;
	private List<JiaAreaBean> mList;

	/**
	 * The list must not be null, because getCount calls size on it directly.
	 */
	public MJAreaListAdapter(BaseActivity activity, List<JiaAreaBean> mList) {
		this.activity = activity;
		this.mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mList = mList;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return this.mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;

		if (view == null) {
			view = mInflater.inflate(R.layout.jia_item_area, parent, false);
			holder = new ViewHolder();

			// Every field used below is also set with findViewById on the row view.
			ViewUtils.getInstance().viewInject(activity, holder);
			holder.tv_1 = (TextView) view.findViewById(R.id.tv_1);
			holder.tv_2 = (TextView) view.findViewById(R.id.tv_2);
			holder.tv_3 = (TextView) view.findViewById(R.id.tv_3);
			holder.tv_4 = (TextView) view.findViewById(R.id.tv_4);
			holder.tv_5 = (TextView) view.findViewById(R.id.tv_5);
			holder.tv_6 = (TextView) view.findViewById(R.id.tv_6);
			holder.tv_7 = (TextView) view.findViewById(R.id.tv_7);
			holder.tv_8 = (TextView) view.findViewById(R.id.tv_8);
			holder.tv_9 = (TextView) view.findViewById(R.id.tv_9);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.last_3items = (LinearLayout) view
					.findViewById(R.id.last_3items);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (!EmptyUtils.isEmpty(mList)) {
			JiaAreaBean bean = mList.get(position);
			holder.tv_name.setText(bean.name);

			String area = getFloatString(bean.area);
			holder.tv_1.setText(area + " m" + '\u00B2');

			String ceilingRound = getFloatString(bean.ceillingRound);
			holder.tv_2.setText(ceilingRound + " m");

			String floorRound = getFloatString(bean.floorRound);
			holder.tv_3.setText(floorRound + " m");

			String wallfaceArea = getFloatString(bean.wallfaceArea);
			holder.tv_4.setText(wallfaceArea + " m" + '\u00B2');

			String windoorArea = getFloatString(bean.windoorArea);
			holder.tv_5.setText(windoorArea + " m" + '\u00B2');

			String beamArea = getFloatString(bean.beamArea);
			holder.tv_6.setText(beamArea + " m" + '\u00B2');

			// The last row shows no heights
			if (position < mList.size() - 1) {
				holder.last_3items.setVisibility(View.VISIBLE);

				String ceilingHeight = getFloatString(bean.ceillingHeight);
				holder.tv_7.setText(ceilingHeight + " m");

				String floorHeight = getFloatString(bean.floorHeight);
				holder.tv_8.setText(floorHeight + " m");

				String skirtingHeight = getFloatString(bean.skirtingHeight);
				holder.tv_9.setText(skirtingHeight + " m");
			} else {
				holder.last_3items.setVisibility(View.GONE);
			}

		}

		return view;
	}
	
	// Cuts the value to two decimals when it has at least two
	public static String getFloatString(String value) {
		// Null, empty and the text "null" come back unchanged. find takes the first match anywhere
		// and cuts without rounding: "12.349" gives "12.34" and "5.50" stays as it is. Values such
		// as "12.3" or "7" have no two-digit fraction, so they are returned as they are.
		if (value == null || value.isEmpty() || value.equals("null")) {
			return value;
		}
		String regEx = "[0-9]*\\.[0-9]{2}";
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(value);
		if (matcher.find()) {
			return matcher.group();
		}
		return value;
	}

	class ViewHolder implements UnMixable {
		TextView tv_1;
		TextView tv_2;
		TextView tv_3;
		TextView tv_4;
		TextView tv_5;
		TextView tv_6;
		TextView tv_7;
		TextView tv_8;
		TextView tv_9;
		TextView tv_name;
		TextView tv_distance;
		LinearLayout last_3items;
	}
}
