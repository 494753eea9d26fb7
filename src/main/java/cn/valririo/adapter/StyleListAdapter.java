/*
 * Shows style names, each with a right-hand check icon, and toggles a style in or out of
 * selectedList when its row is tapped. Selection is capped at three: a fourth tap shows a toast
 * and adds nothing. getSelectedList returns the live list the taps modify, so callers read the
 * current choice from it.
 */
package cn.valririo.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class StyleListAdapter extends RecyclerView.Adapter<StyleListAdapter.MyViewHolder> {

    Context context;
    List<String> list;
    /**
     * Starts empty and is replaced by an empty list whenever the setter gets null.
     */
    List<String> selectedList;

    public StyleListAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
        selectedList = new ArrayList<>();
    }

    /**
     * The given list is kept and changed in place by later taps.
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

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_style_list, null);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        String style = list.get(position);
        holder.txt_name.setText(style);
        // contains compares by equals, so selection follows the string value. Two equal entries in
        // list both show as selected.
        if (selectedList != null && selectedList.contains(style)) {
            holder.txt_name.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_cases_selected, 0);
        } else {
            holder.txt_name.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_cases_unselected, 0);
        }
        holder.layout_item.setTag(style);
        holder.layout_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String item = (String) v.getTag();
                // Example: with three styles chosen, tapping a chosen one removes it, leaving two.
                // Tapping an unchosen one shows the toast and leaves the list unchanged.
                if (selectedList.contains(item)) {
                    selectedList.remove(item);
                } else {
                    if (selectedList.size()>=3) {
                        ToastUtil.showMessage("最多选择3个擅长风格");
                    }else {
                        selectedList.add(item);
                    }
                }
                // The whole list is refreshed so every row redraws its icon from selectedList.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // No null check here, so the list passed to the constructor must not be null.
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layout_item;
        TextView txt_name;


        public MyViewHolder(View itemView) {
            super(itemView);
            layout_item = (LinearLayout) itemView.findViewById(R.id.layout_item);
            txt_name = (TextView) itemView.findViewById(R.id.txt_name);
        }
    }

}
