/*
 * Shows JiaCommunityBean records in a RecyclerView with one extra tail row after them.
 * getItemViewType marks the position equal to the list size as the tail, onCreateViewHolder
 * inflates a separate layout for it, and onBindViewHolder fills either a record row or the tail
 * text. A tap on a record row passes its bean to the listener. When records exist, a tap on the
 * tail passes null. When the list is empty, the tail shows a no-data message and ignores taps.
 */
package cn.valririo.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.bean.JiaCommunityBean;
import cn.valririo.common.Utils;
import cn.valririo.listener.OnRecyclerViewItemClickListener;

import com.jalreza.homedraw.R;

import java.util.List;

public class CommunityListAdapter extends RecyclerView.Adapter<CommunityListAdapter.MyViewHolder> {

    private final int ITEM_TYPE_BODY = 1;
    private final int ITEM_TYPE_TAIL = 2;

    private Context context;

    private List<JiaCommunityBean> list;
    private OnRecyclerViewItemClickListener<JiaCommunityBean> listener;

    public CommunityListAdapter(Context context) {
        super();

        this.context = context;
    }

    public void setData(List<JiaCommunityBean> list) {
        this.list = list;

        this.notifyDataSetChanged();
    }

    // 设置RecyclerView项的单击事件监听器
    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener<JiaCommunityBean> listener) {
        this.listener = listener;
    }

    /**
     * With 3 records, positions 0 to 2 are body rows and position 3 is the tail; with an empty
     * list, position 0 is the tail.
     */
    @Override
    public int getItemViewType(int position) {
        int listSize = list == null ? 0 : list.size();
        if (position == listSize) {
            return ITEM_TYPE_TAIL;
        }

        return ITEM_TYPE_BODY;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        MyViewHolder holder;
        if (viewType == ITEM_TYPE_TAIL) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_community_or_house_type_no_data, null);
            holder = new MyViewHolder(view, viewType);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_community_list, null);
            holder = new MyViewHolder(view, viewType);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // An empty list still yields one row, the tail, which shows the no-data text; a null list
        // yields no rows at all, because getItemCount returns 0.
        if ((list == null || list.size() == 0)) {// 没有数据
            holder.txtNoData.setText("没有找到小区信息");

            // The context must be an Activity for this cast; the text width is the screen width
            // minus 108dp.
            int dpMargin = Utils.dip2px(context, 108);
            holder.txtNoData.getLayoutParams().width = Utils.initScreenSize((Activity) context).widthPixels - dpMargin;

            // Cleared because a reused tail holder may still carry the skip handler from an
            // earlier bind.
            holder.txtNoData.setOnClickListener(null);
        } else if (list != null && position == list.size()) {// 最后一行
            holder.txtNoData.setText("以上都不是？跳过");

            int dpMargin = Utils.dip2px(context, 108);
            holder.txtNoData.getLayoutParams().width = Utils.initScreenSize((Activity) context).widthPixels - dpMargin;

            // Reports the tail tap with a null bean, which sets it apart from a record tap.
            holder.txtNoData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, null);
                    }
                }
            });
        } else {
            JiaCommunityBean communityBean = list.get(position);

            holder.txtName.setText(communityBean.village);
            holder.txtHouseTypeNum.setText(communityBean.num + "户");

            // The bean rides on the view's tag, so the handler reads the record bound to this row
            // at the moment of the tap.
            holder.layoutItem.setTag(communityBean);

            holder.layoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, (JiaCommunityBean) v.getTag());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One more than the record count to make room for the tail row, even when the list is
        // empty.
        return list == null ? 0 : (list.size() + 1);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layoutItem;
        TextView txtName;
        TextView txtHouseTypeNum;

        TextView txtNoData;

        /**
         * Only the views of the layout inflated for this type are looked up and the other fields
         * stay null, so a tail holder may use only txtNoData.
         */
        public MyViewHolder(View view, int viewType) {
            super(view);

            if (viewType == ITEM_TYPE_TAIL) {
                txtNoData = view.findViewById(R.id.txt_no_data);
            } else {
                layoutItem = view.findViewById(R.id.layout_item);
                txtName = view.findViewById(R.id.txt_name);
                txtHouseTypeNum = view.findViewById(R.id.txt_house_type_num);
            }
        }
    }
}
