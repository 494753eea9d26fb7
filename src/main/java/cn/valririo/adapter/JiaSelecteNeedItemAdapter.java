/*
 * Backs an expandable list in which each group is a template bean with a type label and a list of
 * quotations, and each child is either a quotation row with a check icon or a trailing "add need"
 * row. Taps on quotation rows change a selection map keyed by quotation id and then redraw, so the
 * icons follow the map. In single mode a tap replaces the selection, and otherwise it toggles.
 * Taps on the add row pass the group's typeNum to the listener given to
 * setOnViewItemClickListener. Until setData supplies a list, the adapter reports zero groups.
 */
package cn.valririo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.bean.JiaBaoJiaTemplateBean;
import cn.valririo.bean.JiaBaoJiaTemplateBean.Quotation;
import cn.valririo.listener.OnViewItemClickListener;

import com.jalreza.homedraw.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JiaSelecteNeedItemAdapter extends BaseExpandableListAdapter {

	Context context;
	List<JiaBaoJiaTemplateBean> list;
	boolean isSingleSelected;
	/**
	 * Selected quotations keyed by quotation id. A tap in single mode leaves exactly one entry,
	 * and in multi mode it leaves any number.
	 */
	Map<String, Quotation> selecteData;
	OnViewItemClickListener<Integer> listener;

	public JiaSelecteNeedItemAdapter(Context context, boolean isSingleSelected) {
		this.context = context;
		this.isSingleSelected= isSingleSelected;
		selecteData=new HashMap<String, JiaBaoJiaTemplateBean.Quotation>();
	}
	
	public void setOnViewItemClickListener(
			OnViewItemClickListener<Integer> listener) {
		this.listener = listener;
	}
	
	/**
	 * Stores the caller's map itself, so later taps change that same map. No refresh is requested
	 * here, so the icons update on the next redraw.
	 */
	public void setSelected(Map<String, Quotation> selecteData) {
		this.selecteData=selecteData;
	}

	/**
	 * Replaces the groups and redraws. A null list yields zero groups and zero children.
	 */
	public void setData(List<JiaBaoJiaTemplateBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return list == null ? 0 : list.size();
	}

	// One extra child per group for the "add need" row
	@Override
	public int getChildrenCount(int groupPosition) {
		if(list==null)
			return 0;
		// A group whose bean or quotations are null gets no children at all, not even the add row.
		// For example, three quotations give four children: indices 0 to 2 are quotations and 3 is
		// the add row.
		return list.get(groupPosition) == null ? 0
				: list.get(groupPosition).quotations == null ? 0
						: list.get(groupPosition).quotations.size() + 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list == null ? null : list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if(list==null)
			return null;
		return list.get(groupPosition) == null ? null
				: list.get(groupPosition).quotations == null ? null
						: list.get(groupPosition).quotations
								.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// All ids are 0 and hasStableIds is false, so the list cannot match rows by id across data
		// changes.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(context).inflate(
				R.layout.jia_select_need_item_group, null);
		TextView txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
		txtTitle.setText(list.get(groupPosition).type);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.jia_select_need_item_child, null);
			holder = new ChildViewHolder();
			holder.layoutItem = (LinearLayout) convertView
					.findViewById(R.id.layout_item);
			holder.viewLayoutItemLine = convertView
					.findViewById(R.id.view_layout_item_line);
			holder.imgSelected = (ImageView) convertView
					.findViewById(R.id.img_selected);
			holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txtUnit = (TextView) convertView.findViewById(R.id.txt_unit);
			holder.txtAddNeed = (TextView) convertView
					.findViewById(R.id.txt_add_need);
			holder.viewAddNeedLine = convertView
					.findViewById(R.id.view_add_need_line);
			convertView.setTag(holder);
		} else
			holder = (ChildViewHolder) convertView.getTag();
		// A childPosition equal to the quotation count marks the add row. Both branches set all
		// four visibilities because a recycled view may last have shown the other kind of row.
		if (childPosition == list.get(groupPosition).quotations.size()) {
			holder.txtAddNeed.setVisibility(View.VISIBLE);
			holder.viewAddNeedLine.setVisibility(View.VISIBLE);
			holder.layoutItem.setVisibility(View.GONE);
			holder.viewLayoutItemLine.setVisibility(View.GONE);
			// The click handler reads typeNum back from this tag and casts it to Integer, so the
			// listener receives the group's typeNum rather than a position.
			holder.txtAddNeed.setTag(list.get(groupPosition).typeNum);
			holder.txtAddNeed.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onClick(v, (Integer) v.getTag());
				}
			});
		} else {
			holder.txtAddNeed.setVisibility(View.GONE);
			holder.viewAddNeedLine.setVisibility(View.GONE);
			holder.layoutItem.setVisibility(View.VISIBLE);
			holder.viewLayoutItemLine.setVisibility(View.VISIBLE);
			Quotation quotation = list.get(groupPosition).quotations
					.get(childPosition);
			holder.txtName.setText(quotation.name);
			holder.txtUnit.setText(quotation.price + "/" + quotation.units);
			if(selecteData.containsKey(quotation.id))
				holder.imgSelected.setImageResource(R.drawable.jia_img_checked);
			else
				holder.imgSelected.setImageResource(R.drawable.jia_image_nocheck);
			// The quotation rides on the row's tag, so the click handler acts on whatever
			// quotation the recycled view shows at that moment.
			holder.layoutItem.setTag(quotation);
			holder.layoutItem.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Quotation quotation=(Quotation) v.getTag();
					// Single mode clears before adding, so tapping an already chosen row keeps it
					// chosen. Multi mode toggles, so tapping id A twice leaves A unselected.
					if(isSingleSelected){
						selecteData.clear();
						selecteData.put(quotation.id, quotation);
					}else{
						if(selecteData.containsKey(quotation.id))
							selecteData.remove(quotation.id);
						else{
							selecteData.put(quotation.id, quotation);
						}
					}
					// A full redraw re-reads every row's check icon from the map, including the
					// row cleared in single mode.
					notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public Map<String, Quotation> getSelecteData() {
		return selecteData;
	}

	class ChildViewHolder {
		LinearLayout layoutItem;
		View viewLayoutItemLine;
		ImageView imgSelected;
		TextView txtName;
		TextView txtUnit;
		TextView txtAddNeed;
		View viewAddNeedLine;
	}
}
