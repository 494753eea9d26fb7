/*
 * Feeds a RecyclerView grid of cloud render records in which position 0 is always an add tile and
 * each later position n shows list element n-1. setData and addData replace or extend the backing
 * list. setIsEdit switches every bound cell between two modes. In normal mode the pay, retry and
 * image views pass clicks to the registered listener. In edit mode a tap on a non-sample cell
 * toggles its id in selectedIds, and deleteSelected then drops every record whose id is in that
 * list. Each of these changes calls notifyDataSetChanged, so every visible cell is rebound from
 * the current list, mode and selection.
 */
package cn.valririo.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.bean.JiaCloudRendererBean;
import cn.valririo.common.Utils;
import cn.valririo.listener.OnRecyclerViewItemClickListener;

import com.bumptech.glide.Glide;
import com.jalreza.homedraw.R;

import java.util.ArrayList;
import java.util.List;

public class CloudRendererListAdapter extends RecyclerView.Adapter<CloudRendererListAdapter.MyViewHolder> {

    Context context;
    List<JiaCloudRendererBean> list;
    OnRecyclerViewItemClickListener<JiaCloudRendererBean> listener;
    /**
     * Edit-mode flag read on every bind; change it through setIsEdit so the grid is redrawn.
     */
    boolean isEdit = false;
    int itemWidth;
    int itemHeight;
    /**
     * Ids of records chosen in edit mode: the cell click adds or removes them, deleteSelected
     * reads them, and getSelectedIds hands out this same list object.
     */
    List<String> selectedIds;

    public CloudRendererListAdapter(Context context) {
        super();
        this.context = context;

        // The context must be an Activity or the cast below throws. Three cells share the screen
        // width left after an 80dp margin, and the height is that width divided by 0.7946.
        // Example: on a 1080px screen where the margin converts to 240px, itemWidth is (1080 -
        // 240) / 3 = 280 and itemHeight is (int)(280 / 0.7946) = 352.
        int lrMargin = Utils.dip2px(context, 80);
        itemWidth = (Utils.initScreenSize((Activity) context).widthPixels - lrMargin) / 3;
        itemHeight = (int)(itemWidth / 0.7946f);
        selectedIds = new ArrayList<>();
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later addData and deleteSelected
     * calls change that list; a null list leaves only the add tile.
     */
    public void setData(List<JiaCloudRendererBean> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    /**
     * Appends to the current list, creating one first if none was set.
     */
    public void addData(List<JiaCloudRendererBean> list) {
        if (this.list == null) {
            this.list = new ArrayList<>();
        }
        this.list.addAll(list);
        this.notifyDataSetChanged();
    }

    /**
     * Rebinding every cell swaps the click handlers and shows or hides the selection marks;
     * selectedIds is left as it is.
     */
    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
        this.notifyDataSetChanged();
    }

    public boolean isEdit() {
        return this.isEdit;
    }

    /**
     * Returns the live list, so changes made by the caller affect which cells are marked and what
     * deleteSelected removes.
     */
    public List<String> getSelectedIds() {
        return selectedIds;
    }

    public void deleteSelected() {
        if (selectedIds == null || selectedIds.size() == 0) {
            return;
        }

        // Walks backwards so that removing index i does not shift records still to be checked.
        // Example: with records a, b, c and selected id b, index 2 keeps c, index 1 removes b, and
        // index 0 keeps a.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (selectedIds.contains(list.get(i).id)) {
                list.remove(i);
            }
        }

        CloudRendererListAdapter.this.notifyDataSetChanged();
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener<JiaCloudRendererBean> listener) {
        this.listener = listener;
    }

    @Override
    public @NonNull
    MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_cloud_renderer_list, null);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // Every cell, the add tile included, gets the height computed in the constructor.
        holder.layout_item.getLayoutParams().height = itemHeight;

        // Holders are reused, so the add tile hides every view a record cell may have shown and
        // clears the cell's tag and click handler.
        if (position == 0) {
            holder.layout_add.setVisibility(View.VISIBLE);
            holder.layout_renderer_pay.setVisibility(View.GONE);
            holder.layout_renderering.setVisibility(View.GONE);
            holder.img_renderer.setVisibility(View.GONE);
            holder.layout_renderer_fail.setVisibility(View.GONE);
            holder.txt_name.setText("新增云渲染");
            holder.txt_attr.setText("");
            holder.layout_item.setTag(null);
            holder.layout_item.setOnClickListener(null);
            holder.img_edit_state.setVisibility(View.GONE);
            holder.img_is_sample.setVisibility(View.GONE);

            // A tap on the add tile reaches the listener with a null bean.
            holder.layout_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v,null);
                    }
                }
            });

            // In edit mode the handler just set is removed again, so the add tile ignores taps.
            if (isEdit) {
                holder.layout_add.setOnClickListener(null);
            }
        } else {
            holder.layout_add.setVisibility(View.GONE);

            // Record cells are offset by one because of the add tile: position 3 shows list
            // element 2.
            JiaCloudRendererBean bean = list.get(position - 1);
            if (bean.isSample) {
                holder.img_is_sample.setVisibility(View.VISIBLE);
            } else {
                holder.img_is_sample.setVisibility(View.GONE);
            }

            // All four state views are hidden first so a recycled holder keeps none from its
            // previous record. The switch then shows at most one of them; a state outside 1 to 4
            // shows none.
            holder.layout_renderer_pay.setVisibility(View.GONE);
            holder.layout_renderering.setVisibility(View.GONE);
            holder.img_renderer.setVisibility(View.GONE);
            holder.layout_renderer_fail.setVisibility(View.GONE);

            switch (bean.state) {
                case 1:
                    holder.layout_renderer_pay.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.layout_renderering.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    holder.img_renderer.setVisibility(View.VISIBLE);
                    // Only state 3 loads schemeUrl into the image view.
                    Glide.with(context).load(bean.schemeUrl).into(holder.img_renderer);
                    break;
                case 4:
                    holder.layout_renderer_fail.setVisibility(View.VISIBLE);
                    break;
            }

            // Selection applies only to non-sample records; sample records in edit mode fall
            // through to the else branch.
            if (isEdit && !bean.isSample) {
                // Handlers left on these views by an earlier bind of this holder are removed, so a
                // tap in edit mode only toggles selection.
                holder.txt_pay.setOnClickListener(null);
                holder.img_renderer.setOnClickListener(null);
                holder.txt_again_renderer.setOnClickListener(null);

                holder.layout_item.setTag(bean);
                // The bean is read back from the view's tag at click time, so the handler acts on
                // whatever record is bound to this cell when it is tapped.
                holder.layout_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JiaCloudRendererBean bean = (JiaCloudRendererBean) v.getTag();

                        // A second tap on the same record removes its id, so this click never adds
                        // an id twice.
                        if (!selectedIds.contains(bean.id)) {
                            selectedIds.add(bean.id);
                        } else {
                            selectedIds.remove(bean.id);
                        }

                        // Rebinding every cell redraws the selected or unselected mark from
                        // selectedIds.
                        CloudRendererListAdapter.this.notifyDataSetChanged();
                    }
                });

                holder.img_edit_state.setVisibility(View.VISIBLE);
                if (selectedIds.contains(bean.id)) {
                    holder.img_edit_state.setImageResource(R.drawable.ic_cloud_renderer_del_selected);
                } else {
                    holder.img_edit_state.setImageResource(R.drawable.ic_cloud_renderer_del_unselected);
                }

            } else {
                // Reached in normal mode, or for a sample record in edit mode: no selection mark
                // is shown, and a tap on the whole cell does nothing.
                holder.img_edit_state.setVisibility(View.GONE);
                holder.layout_item.setOnClickListener(null);

                // States 1, 3 and 4 each pass the tapped view and the record to the listener;
                // state 2 gets no handler.
                switch (bean.state) {
                    case 1:
                        holder.txt_pay.setTag(list.get(position - 1));
                        holder.txt_pay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onItemClick(v, (JiaCloudRendererBean) v.getTag());
                                }
                            }
                        });
                        break;
                    case 4:
                        holder.txt_again_renderer.setTag(list.get(position - 1));
                        holder.txt_again_renderer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onItemClick(v, (JiaCloudRendererBean) v.getTag());
                                }
                            }
                        });
                        break;
                    case 3:
                        // Stored under the key R.id.tag_key_data and read back with that same key
                        // in the click.
                        holder.img_renderer.setTag(R.id.tag_key_data, list.get(position - 1));
                        holder.img_renderer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onItemClick(v, (JiaCloudRendererBean) v.getTag(R.id.tag_key_data));
                                }
                            }
                        });
                        break;
                }

                // 样板房允许编辑但不能删除，当在编辑状态下需要把点击查看看详情关联去掉
                if (isEdit && bean.isSample) {
                    holder.img_renderer.setOnClickListener(null);
                }
            }

            // Fields are joined with two spaces: village A and schemeName B show as "A  B".
            holder.txt_name.setText(bean.village + "  " + bean.schemeName);
            holder.txt_attr.setText(bean.size + "  " + bean.area + "㎡");
        }
    }

    @Override
    public int getItemCount() {
        // One more than the record count to make room for the add tile, and 1 when no list is set,
        // so the add tile is always present.
        return list != null ? (list.size() + 1) : 1;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        // 父项
        RelativeLayout layout_item;
        // 添加
        LinearLayout layout_add;
        // 渲染图
        ImageView img_renderer;
        // 文字标题
        TextView txt_name;
        // 文字内容
        TextView txt_attr;
        // 渲染中
        RelativeLayout layout_renderering;
        // 渲染失败
        RelativeLayout layout_renderer_fail;
        TextView txt_again_renderer;
        // 做渲染
        RelativeLayout layout_renderer_pay;
        TextView txt_pay;
        // 编辑状态
        ImageView img_edit_state;
        // 样板房
        ImageView img_is_sample;

        public MyViewHolder(View view) {
            super(view);

            layout_item = view.findViewById(R.id.layout_item);
            layout_add = view.findViewById(R.id.layout_add);
            img_renderer = view.findViewById(R.id.img_renderer);
            txt_name = view.findViewById(R.id.txt_name);
            txt_attr = view.findViewById(R.id.txt_attr);
            layout_renderering = view.findViewById(R.id.layout_renderering);
            layout_renderer_fail = view.findViewById(R.id.layout_renderer_fail);
            txt_again_renderer = view.findViewById(R.id.txt_again_renderer);
            layout_renderer_pay = view.findViewById(R.id.layout_renderer_pay);
            txt_pay = view.findViewById(R.id.txt_pay);
            img_edit_state = view.findViewById(R.id.img_edit_state);
            img_is_sample = view.findViewById(R.id.img_is_sample);
        }
    }
}
