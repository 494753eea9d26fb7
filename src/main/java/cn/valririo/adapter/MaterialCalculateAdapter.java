/*
 * Supplies an expandable list with one group row per JiaMaterialCalculate and one child row per
 * entry of its materialAmountList. setData replaces the list and deleteGroupData removes a group,
 * each followed by a redraw; a null list or a null materialAmountList counts as zero groups or
 * zero children. Group rows keep their index as a tag on layoutGroupItem, and the click and
 * long-click handlers pass that index to the registered listeners. Child rows only display name,
 * area, amount and specification, and are reported as not selectable.
 */
package cn.valririo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.bean.JiaMaterialCalculate;
import cn.valririo.bean.JiaMaterialCalculateChild;
import cn.valririo.common.Utils;
import cn.valririo.common.ViewUtils;
import cn.valririo.listener.OnViewItemClickListener;
import cn.valririo.listener.OnViewItemLongClickListener;

import com.jalreza.homedraw.R;

import java.util.List;

public class MaterialCalculateAdapter extends BaseExpandableListAdapter{

    Context context;
    List<JiaMaterialCalculate> materialCalculateList;

    OnViewItemClickListener<Integer> listener;

    OnViewItemLongClickListener<Integer> longClickListener;

    public MaterialCalculateAdapter(Context context){
        this.context = context;
    }

    public void setData(List<JiaMaterialCalculate> materialCalculateList){
        this.materialCalculateList = materialCalculateList;
        notifyDataSetChanged();
    }

    /**
     * Removes the entry from the caller's own list; with a null list, or an index equal to or
     * beyond the size, nothing happens.
     */
    public void deleteGroupData(int position){
        if(materialCalculateList != null && materialCalculateList.size() > position){
            materialCalculateList.remove(position);
            notifyDataSetChanged();
        }
    }

    public void setOnViewItemClickListener(OnViewItemClickListener<Integer> listener){
        this.listener = listener;
    }

    public void setOnViewItemLongClickListener(OnViewItemLongClickListener<Integer> longClickListener){
        this.longClickListener = longClickListener;
    }

    @Override
    public int getGroupCount() {
        return materialCalculateList == null ? 0 : materialCalculateList.size();
    }

    @Override
    public int getChildrenCount(int i) {
        if(materialCalculateList == null){
            return 0;
        }
        if(materialCalculateList.get(i).materialAmountList == null){
            return 0;
        }
        return materialCalculateList.get(i).materialAmountList.size();
    }

    @Override
    public Object getGroup(int i) {
        return materialCalculateList == null ? null : materialCalculateList.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        if(materialCalculateList == null){
            return null;
        }
        if(materialCalculateList.get(i).materialAmountList == null){
            return null;
        }
        return materialCalculateList.get(i).materialAmountList.get(i1);
    }

    /**
     * Ids are plain positions, so they shift when a group is removed; this matches hasStableIds
     * returning false.
     */
    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        HolderGroup holder;
        // Views are inflated and their subviews looked up only when no recycled view is offered; a
        // reused view brings its stored holder, so every field below is set again on each call.
        if(view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_material_calculate_group, null);
            holder = new HolderGroup();
            holder.viewDivider = view.findViewById(R.id.view_divider);
            holder.imgIcon = view.findViewById(R.id.img_icon);
            holder.txtGroupTile = view.findViewById(R.id.txt_group_tile);
            holder.layoutGroupItem = view.findViewById(R.id.layout_group_item);
            view.setTag(holder);
        }else{
            holder = (HolderGroup) view.getTag();
        }
        // The first group has no divider above it; every later group shows one.
        if(i == 0){
            holder.viewDivider.setVisibility(View.GONE);
        }else{
            holder.viewDivider.setVisibility(View.VISIBLE);
        }
        JiaMaterialCalculate materialCalculate = materialCalculateList.get(i);
        ViewUtils.getInstance().setContent(holder.imgIcon,materialCalculate.icon);
        holder.txtGroupTile.setText(materialCalculate.name);
        // The index is stored on the view rather than captured in the handlers, so a recycled row
        // reports the group it shows now: after group 1 is deleted, the former group 2 is rebound
        // with tag 1.
        holder.layoutGroupItem.setTag(i);
        holder.layoutGroupItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(longClickListener != null){
                    longClickListener.onClick(view,(Integer)view.getTag());
                }
                // A handled long press is consumed, so the click listener does not also fire when
                // the finger lifts.
                return longClickListener != null;
            }
        });
        holder.layoutGroupItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onClick(view,(Integer)view.getTag());
                }
            }
        });

        return view;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        HolderChild holder;
        if(view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_material_calculate_child, null);
            holder = new HolderChild();
            holder.txtRoomName = view.findViewById(R.id.txt_room_name);
            holder.txtRoomArea = view.findViewById(R.id.txt_room_area);
            holder.txtRoomSize = view.findViewById(R.id.txt_room_size);
            holder.txtRoomStandard = view.findViewById(R.id.txt_room_standard);
            view.setTag(holder);
        }else{
            holder = (HolderChild) view.getTag();
        }
        JiaMaterialCalculateChild child = materialCalculateList.get(i).materialAmountList.get(i1);
        holder.txtRoomName.setText(child.name);
        // Area goes through Utils.getTwoDecimal and is suffixed with square metres; the amount is
        // joined directly to its unit, so amount 12 with unit m gives 数量：12m.
        holder.txtRoomArea.setText(Utils.getTwoDecimal(child.area) + "㎡");
        holder.txtRoomSize.setText("数量：" + child.amount + child.unit);
        // TextUtils.isEmpty treats null and the empty string alike, so a child without its own
        // specification shows its group's specification instead.
        if(TextUtils.isEmpty(child.specification)){
            holder.txtRoomStandard.setText("规格：" + materialCalculateList.get(i).specification);
        }else{
            holder.txtRoomStandard.setText("规格：" + child.specification);
        }
        return view;
    }

    /**
     * Children only display values, so every child is marked as not selectable.
     */
    @Override
    public boolean isChildSelectable(int i, int i1) {
        return false;
    }

    /**
     * Caches a group row's subviews in the view's tag so a recycled row skips the findViewById
     * lookups.
     */
    class HolderGroup{
        View viewDivider;
        ImageView imgIcon;
        TextView txtGroupTile;
        RelativeLayout layoutGroupItem;
    }

    /**
     * Caches a child row's text views in the same way for recycled child rows.
     */
    class HolderChild{
        TextView txtRoomName;
        TextView txtRoomArea;
        TextView txtRoomSize;
        TextView txtRoomStandard;
    }

}
