/*
 * Shows house-type cards in a RecyclerView, each with village, room layout, area and floor-plan
 * image, and in most modes a trailing row from the no-data layout. fromType steers the behaviour.
 * In mode 3 there is no tail row and the button text is 复制量房. In mode 4 the button and the check
 * mark add and remove the house id in selectedList instead of calling the listener. In other modes
 * the button passes the bean to the listener. Tapping the tail row calls the listener with a null
 * bean. The context must be an Activity, because row widths are computed from the screen size.
 */
package cn.valririo.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.bean.JiaHouseTypeBean;
import cn.valririo.common.Utils;
import cn.valririo.listener.OnRecyclerViewItemClickListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalreza.homedraw.R;

import java.util.ArrayList;
import java.util.List;

public class HouseTypeListAdapter extends RecyclerView.Adapter<HouseTypeListAdapter.MyViewHolder> {
    private final int ITEM_TYPE_BODY = 1;
    private final int ITEM_TYPE_TAIL = 2;
    private Context context;
    private List<JiaHouseTypeBean> list;
    private int fromType;//3复制量房、4多选
    /**
     * The constructor and setSelectedList keep it non-null; in mode 4 it decides which cards show
     * the check mark.
     */
    List<String> selectedList;
    private OnRecyclerViewItemClickListener<JiaHouseTypeBean> listener;

    public HouseTypeListAdapter(Context context, int fromType) {
        this.context = context;
        this.fromType = fromType;
        selectedList = new ArrayList<>();
    }

    /**
     * Keeps the caller's list, so mode-4 taps add to and remove from that same list, and
     * getSelectedList returns it; null becomes an empty list.
     */
    public void setSelectedList(List<String> selectedList) {
        this.selectedList = selectedList;
        if (this.selectedList == null) {
            this.selectedList = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    public List<String> getSelectedList() {
        return selectedList;
    }

    public void setData(List<JiaHouseTypeBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener<JiaHouseTypeBean> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The position just past the last bean is the tail. With 4 beans, positions 0–3 are body
        // rows and 4 is the tail; with a null list, position 0 is the tail.
        if (position == (list == null ? 0 : list.size())) {
            return ITEM_TYPE_TAIL;
        } else {
            return ITEM_TYPE_BODY;
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder;
        if (viewType == ITEM_TYPE_TAIL) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_community_or_house_type_no_data, null);
            holder = new MyViewHolder(view, viewType);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_house_type_list, null);
            holder = new MyViewHolder(view, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // A null list is treated like an empty one, so its only row is the tail. The tail text is
        // set to screen width minus 108dp, and the Activity cast throws ClassCastException for any
        // other context.
        if (list == null || position == list.size()) {
            holder.txt_no_data.getLayoutParams().width = Utils.initScreenSize((Activity) context).widthPixels - Utils.dip2px(context, 108.0F);

            holder.txt_no_data.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, null);
                    }
                }
            });
        } else {
            // Body cards are set to screen width minus 24dp.
            holder.layout_item.getLayoutParams().width = Utils.initScreenSize((Activity) context).widthPixels - Utils.dip2px(context, 24.0F);

            JiaHouseTypeBean bean = list.get(position);
            holder.txt_name.setText("小区：" + bean.village);
            // A beddingRooms of 0 falls back to the raw doorModel text; otherwise the counts are
            // combined, so 3 and 2 give "户型：3室2厅".
            if (bean.beddingRooms == 0) {
                holder.txt_house_type.setText("户型：" + bean.doorModel);
            } else {
                holder.txt_house_type.setText("户型：" + bean.beddingRooms + "室" + bean.livingRooms + "厅");
            }
            holder.txt_house_area.setText("面积：" + Utils.getNumberFormat(bean.measuredArea) +"㎡");
            // thumbUrl2 gets a fixed path suffix, and the image is scaled with fitCenter.
            Glide.with(context).load(bean.thumbUrl2+"600/600/333333/FFFFFF")
                    .apply(new RequestOptions().fitCenter())
                    .into(holder.img_floor_plan);

            if (fromType == 3) {
                holder.btn_selected_house_type.setText("复制量房");
            } else {
                holder.btn_selected_house_type.setText("选这个");
            }
            // Only mode 4 switches between the button and the check mark; other modes leave both
            // with the visibility they were inflated with.
            if (fromType == 4) {
                if (selectedList != null && selectedList.contains(bean.id)) {
                    holder.btn_selected_house_type.setVisibility(View.GONE);
                    holder.item_selected.setVisibility(View.VISIBLE);
                } else {
                    holder.btn_selected_house_type.setVisibility(View.VISIBLE);
                    holder.item_selected.setVisibility(View.GONE);
                }
            }
            holder.btn_selected_house_type.setTag(bean);
            holder.btn_selected_house_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In mode 4 a tap adds the id and rebinds every row, so this card swaps to the
                    // check mark and the listener is not called.
                    if (fromType == 4) {
                        JiaHouseTypeBean jiaHouseTypeBean = (JiaHouseTypeBean) v.getTag();
                        selectedList.add(jiaHouseTypeBean.id);
                        notifyDataSetChanged();
                    } else if (listener != null) {
                        listener.onItemClick(v, (JiaHouseTypeBean) v.getTag());
                    }
                }
            });
            holder.item_selected.setTag(bean);
            holder.item_selected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the check mark removes the first matching id and rebinds; outside
                    // mode 4 it does nothing.
                    if (fromType == 4) {
                        JiaHouseTypeBean jiaHouseTypeBean = (JiaHouseTypeBean) v.getTag();
                        if (selectedList.contains(jiaHouseTypeBean.id)) {
                            selectedList.remove(jiaHouseTypeBean.id);
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Mode 3 counts only beans, so getItemViewType never reaches the tail position there.
        // Other modes add one row for the tail: 4 beans give 5 items, and a null list gives 1.
        if (fromType == 3) {
            return list == null ? 0 : list.size();
        } else {
            return list == null ? 1 : 1 + list.size();
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txt_no_data;
        LinearLayout layout_item;
        TextView txt_name;
        ImageView img_floor_plan;
        ImageView item_selected;
        TextView txt_house_type;
        TextView txt_house_area;
        Button btn_selected_house_type;


        public MyViewHolder(View itemView, int viewType) {
            super(itemView);
            // Only the views of the holder's own layout are looked up and the rest stay null;
            // onBindViewHolder branches on the same tail-or-body condition before touching them.
            if (viewType == ITEM_TYPE_TAIL) {
                txt_no_data = itemView.findViewById(R.id.txt_no_data);
            } else {
                layout_item = itemView.findViewById(R.id.layout_item);
                txt_name = itemView.findViewById(R.id.txt_name);
                img_floor_plan = itemView.findViewById(R.id.img_floor_plan);
                item_selected = itemView.findViewById(R.id.item_selected);
                txt_house_type = itemView.findViewById(R.id.txt_house_type);
                txt_house_area = itemView.findViewById(R.id.txt_house_area);
                btn_selected_house_type = itemView.findViewById(R.id.btn_selected_house_type);
            }
        }
    }
}
