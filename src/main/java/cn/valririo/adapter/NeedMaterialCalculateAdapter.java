/*
 * Feeds an ExpandableListView with material calculations: each JiaNeedMaterialCalculateBean is a
 * group titled by roomName, and each entry of its materials list is a child row with name,
 * quantity and specification. setData swaps the whole list and refreshes, and the count and lookup
 * methods return 0 or null when the list or a group's materials is null. Group and child rows
 * reuse their holders through the convertView tag.
 */
package cn.valririo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.bean.JiaNeedMaterialCalculateBean;
import cn.valririo.common.Utils;
import cn.valririo.listener.OnViewItemClickListener;

import com.jalreza.homedraw.R;

import java.util.List;

public class NeedMaterialCalculateAdapter extends BaseExpandableListAdapter {

    Context context;
    List<JiaNeedMaterialCalculateBean> materialCalculateList;
    OnViewItemClickListener<Integer> listener;

    public NeedMaterialCalculateAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<JiaNeedMaterialCalculateBean> list) {
        materialCalculateList = list;
        notifyDataSetChanged();
    }

    public List<JiaNeedMaterialCalculateBean> getData() {
        return materialCalculateList;
    }

    @Override
    public int getGroupCount() {
        return materialCalculateList == null ? 0 : materialCalculateList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (materialCalculateList == null) return 0;

        // A group with null materials counts as having no children, so expanding it shows nothing.
        if (materialCalculateList.get(groupPosition).materials == null) {
            return 0;
        }

        return materialCalculateList.get(groupPosition).materials.size();
    }

    @Override
    public JiaNeedMaterialCalculateBean getGroup(int groupPosition) {
        return materialCalculateList == null ? null : materialCalculateList.get(groupPosition);
    }

    @Override
    public JiaNeedMaterialCalculateBean.NeedMaterialCalculateItem getChild(int groupPosition, int childPosition) {
        if (materialCalculateList == null) return null;

        if (materialCalculateList.get(groupPosition).materials == null) {
            return null;
        }

        return materialCalculateList.get(groupPosition).materials.get(childPosition);

    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, so an id does not follow an item
        // across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        HolderGroup holder;

        // A row is inflated only when no recycled view is passed in; the holder goes into the tag
        // so reuse skips the findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_material_calculate_group, null);
            holder = new HolderGroup();
            holder.viewDivider = convertView.findViewById(R.id.view_divider);
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.img_icon);
            holder.txtGroupTile = (TextView) convertView.findViewById(R.id.txt_group_tile);
            holder.layoutGroupItem = (RelativeLayout) convertView.findViewById(R.id.layout_group_item);

            convertView.setTag(holder);
        } else {
            holder = (HolderGroup) convertView.getTag();
        }

        // The divider is hidden above the first group only; with recycled views the visible state
        // must be set again for every other position.
        if (groupPosition == 0) {
            holder.viewDivider.setVisibility(View.GONE);
        } else {
            holder.viewDivider.setVisibility(View.VISIBLE);
        }

        JiaNeedMaterialCalculateBean bean = materialCalculateList.get(groupPosition);

        // The icon is hidden and the title's compound drawables cleared on every bind, so a group
        // row shows just the room name.
        holder.imgIcon.setVisibility(View.GONE);
        holder.txtGroupTile.setText(bean.roomName);
        holder.txtGroupTile.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        HolderChild holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_material_calculate_child, null);
            holder = new HolderChild();
            holder.txtRoomName = (TextView) convertView.findViewById(R.id.txt_room_name);
            holder.txtRoomArea = (TextView) convertView.findViewById(R.id.txt_room_area);
            holder.txtRoomSize = (TextView) convertView.findViewById(R.id.txt_room_size);
            holder.txtRoomStandard = (TextView) convertView.findViewById(R.id.txt_room_standard);

            convertView.setTag(holder);
        } else {
            holder = (HolderChild) convertView.getTag();
        }

        // The child bean comes from the group's materials at childPosition.
        JiaNeedMaterialCalculateBean.NeedMaterialCalculateItem bean = materialCalculateList.get(groupPosition).materials.get(childPosition);

        // The area field is hidden on every material row; only name, quantity and specification
        // are shown.
        holder.txtRoomArea.setVisibility(View.GONE);

        holder.txtRoomName.setText(bean.materialName);
        // Quantity text is the label, then the amount passed through Utils.getTwoDecimal, then the
        // unit appended with no space.
        holder.txtRoomSize.setText("数量：" + Utils.getTwoDecimal(bean.amount) + bean.unit);
        holder.txtRoomStandard.setText("规格：" + bean.specification);
        // The specification line gets an arrow drawable at its end edge, set on every bind.
        holder.txtRoomStandard.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.arrow_bottom_samll, 0);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are selectable, so the ExpandableListView can report child clicks.
        return true;
    }


    class HolderGroup {
        RelativeLayout layoutGroupItem;
        TextView txtGroupTile;
        ImageView imgIcon;
        View viewDivider;
    }

    class HolderChild {
        TextView txtRoomName;
        TextView txtRoomArea;
        TextView txtRoomSize;
        TextView txtRoomStandard;
    }
}
