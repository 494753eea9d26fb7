/*
 * Shows a fixed list of four sample purchase records, each row with a picture, a customer name and
 * city, a date, a price, a count and a design fee. The constructor fills the list through initData
 * and nothing replaces it afterwards, so the adapter always reports four rows. Pictures are not
 * stored per record; getView picks one from a built-in set of four by row position.
 */
package cn.valririo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valririo.bean.MJShoppingBean;
import cn.valririo.common.UnMixable;
import cn.valririo.common.ViewUtils;
import cn.valririo.toolkit.BaseActivity;

import com.jalreza.homedraw.R;

import java.util.ArrayList;

public class MJShoppingListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<MJShoppingBean> mList;
	private BaseActivity activity;

	/**
	 * Pictures are used in this order, repeating over the rows; the array length is the divisor in
	 * getView.
	 */
	private int[] mShoppingImg = {
			R.drawable.house_paper_01,
			R.drawable.house_paper_02,
			R.drawable.house_paper_03,
			R.drawable.house_paper_04
	};
	public MJShoppingListAdapter(BaseActivity activity) {
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Created here, before initData adds to it, so the list is never null when the list view
		// asks for rows.
		mList = new ArrayList<MJShoppingBean>();
		this.activity = activity;
		initData();
	}

	/**
	 * Every field is a string and is shown exactly as written, without parsing.
	 */
	private void initData() {
		MJShoppingBean bean = new MJShoppingBean();
		bean.name = "张先生";
		bean.addr = "北京";
		bean.date = "2017-08-10 15:14:20";
		bean.price = "199";
		bean.design = "50";
		bean.pers = "20";

		mList.add(bean);

		MJShoppingBean bean2 = new MJShoppingBean();
		bean2.name = "陈先生";
		bean2.addr = "沈阳";
		bean2.date = "2017-05-23 11:33:22";
		bean2.price = "1088";
		bean2.design = "398";
		bean2.pers = "4";

		mList.add(bean2);

		MJShoppingBean bean3 = new MJShoppingBean();
		bean3.name = "谭先生";
		bean3.addr = "北京";
		bean3.date = "2017-09-14 16:05:13";
		bean3.price = "999";
		bean3.design = "188";
		bean3.pers = "6";
		mList.add(bean3);

		MJShoppingBean bean4 = new MJShoppingBean();
		bean4.name = "耿先生";
		bean4.addr = "成都";
		bean4.date = "2017-08-20 25:44:40";
		bean4.price = "189";
		bean4.design = "59";
		bean4.pers = "20";
		mList.add(bean4);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShoppingViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.shopping_item, parent, false);
			holder = new ShoppingViewHolder();
			ViewUtils.getInstance().viewInject(activity, holder);
			holder.shopping_img = (ImageView) convertView.findViewById(R.id.shopping_img);
			holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
			holder.user_addr = (TextView) convertView.findViewById(R.id.user_addr);
			holder.shopping_date = (TextView) convertView.findViewById(R.id.shopping_date);
			holder.shopping_price = (TextView) convertView.findViewById(R.id.shopping_price);
			holder.shopping_per = (TextView) convertView.findViewById(R.id.shopping_per);
			holder.shopping_design = (TextView) convertView.findViewById(R.id.shopping_design);
			convertView.setTag(holder);
		} else {
			holder = (ShoppingViewHolder) convertView.getTag();
		}

		MJShoppingBean bean = mList.get(position);
		// Wraps the row position over the four pictures: row 5 gives 5 % 4 = 1, so it shows
		// house_paper_02, the same as row 1.
		int index = position % mShoppingImg.length;
		holder.shopping_img.setImageResource(mShoppingImg[index]);
		holder.user_name.setText(bean.name);
		holder.user_addr.setText(bean.addr);
		holder.shopping_date.setText(bean.date);
		holder.shopping_price.setText(bean.price);
		holder.shopping_per.setText(bean.pers);
		// Appends the currency and label text after the fee, so a design of "50" shows as "50元设计".
		String str = String.format("%s元设计", bean.design);
		holder.shopping_design.setText(str);

		return convertView;
	}

	class ShoppingViewHolder implements UnMixable {
		ImageView shopping_img;
		TextView user_name;
		TextView user_addr;
		TextView shopping_date;
		TextView shopping_price;
		TextView shopping_per;
		TextView shopping_design;
	}

}
