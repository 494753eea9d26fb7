/*
 * Backs a list view with one row per JiaDistributionBoxBean.EletricCurrentRoutes entry. getView
 * reuses rows through a ViewHolder kept in the row's tag and fills five text views from the entry
 * and its position. It also gives each of those views a click handler that reports only the row
 * index to the registered listener. addData and delectItem change the same list that was passed to
 * the constructor and that getData returns, then redraw.
 */
package cn.valririo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valririo.bean.JiaDistributionBoxBean;
import cn.valririo.listener.OnViewItemClickListener;

import com.jalreza.homedraw.R;

import java.util.ArrayList;
import java.util.List;

public class DistributionBoxSettingAdapter extends BaseAdapter {

    Context context;
    List<JiaDistributionBoxBean.EletricCurrentRoutes> list;

    OnViewItemClickListener<Integer> listener;

    /**
     * Keeps the caller's list reference, so edits made here and edits made by the caller are seen
     * by both.
     */
    public DistributionBoxSettingAdapter(Context context, List<JiaDistributionBoxBean.EletricCurrentRoutes> list) {
        this.context = context;
        this.list = list;
    }

    public void addData(JiaDistributionBoxBean.EletricCurrentRoutes item) {
        if (list == null) {
            list = new ArrayList<>();
        }

        list.add(item);

        notifyDataSetChanged();
    }

    public List<JiaDistributionBoxBean.EletricCurrentRoutes> getData() {
        return list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public JiaDistributionBoxBean.EletricCurrentRoutes getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Negative positions are ignored, and a position at or past the end throws from List.remove.
     * Later rows move up, and because labels come from the position their numbers shift too:
     * deleting position 1 of three rows turns the old L3 into L2.
     */
    public void delectItem(int position) {
        if (position < 0) {
            return;
        }

        list.remove(position);

        notifyDataSetChanged();
    }

    public void setOnViewItemClickListener(OnViewItemClickListener<Integer> listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_distribution_box_setting, null);

            holder = new ViewHolder();

            holder.txt_loop_name = convertView.findViewById(R.id.txt_loop_name);
            holder.txt_loop_position = convertView.findViewById(R.id.txt_loop_position);
            holder.txt_item_1 = convertView.findViewById(R.id.txt_item_1);
            holder.txt_item_2 = convertView.findViewById(R.id.txt_item_2);
            holder.txt_item_3 = convertView.findViewById(R.id.txt_item_3);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JiaDistributionBoxBean.EletricCurrentRoutes item = list.get(position);

        // The label comes from the row position and is not stored in the entry: position 0 shows
        // L1.
        holder.txt_loop_name.setText("L" + (position + 1));
        holder.txt_loop_position.setText(item.name);
        holder.txt_item_1.setText(item.voltage_spec);
        holder.txt_item_2.setText(item.pipe_spec);
        holder.txt_item_3.setText(item.wire_spec);

        // New handlers are built on every bind so a reused row reports its current position, not
        // the one it was first created for.
        holder.txt_loop_name.setOnClickListener(new MyClickLisntener(holder.txt_loop_name, position));
        holder.txt_loop_position.setOnClickListener(new MyClickLisntener(holder.txt_loop_position, position));
        holder.txt_item_1.setOnClickListener(new MyClickLisntener(holder.txt_item_1, position));
        holder.txt_item_2.setOnClickListener(new MyClickLisntener(holder.txt_item_2, position));
        holder.txt_item_3.setOnClickListener(new MyClickLisntener(holder.txt_item_3, position));

        return convertView;
    }

    class MyClickLisntener implements View.OnClickListener {

        View view;
        int index;

        public MyClickLisntener(View view, int index) {
            this.view = view;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // The listener field is read at click time, so a listener set after the rows are drawn
            // still receives clicks, with the tapped view and the row index.
            if (listener != null) {
                listener.onClick(v, index);
            }
        }
    }

    class ViewHolder {

        TextView txt_loop_name;
        TextView txt_loop_position;
        TextView txt_item_1;
        TextView txt_item_2;
        TextView txt_item_3;
    }
}
