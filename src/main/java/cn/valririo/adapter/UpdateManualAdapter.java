/*
 * Lists manual budget items with a 1-based number, a name and an editable price. Items taking part
 * in the budget get an enabled price field and a delete icon. The others get a grey, disabled
 * field and an add icon. Price edits are written back into the bound bean by a per-holder
 * TextWatcher, which is attached only while the field has focus and is pointed at the current row
 * on each bind. Tapping the icon stores selectedIndex and passes the row position to the listener.
 * getData returns the live list, including edited prices.
 */
package cn.valririo.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.bean.UpdateManualBean;
import cn.valririo.common.Utils;
import cn.valririo.listener.OnRecyclerViewItemClickListener;

import com.jalreza.homedraw.R;

import java.util.ArrayList;
import java.util.List;

public class UpdateManualAdapter extends RecyclerView.Adapter<UpdateManualAdapter.MyViewHolder> {

    Context context;
    List<UpdateManualBean> list;
    /**
     * Receives the tapped row's position rather than the bean.
     */
    OnRecyclerViewItemClickListener<Integer> listener;

    /**
     * -1 until an icon is tapped, then the position that icon was bound to.
     */
    int selectedIndex = -1;

    public UpdateManualAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<UpdateManualBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Appends one item, creating the list if none exists yet.
     */
    public void addData(UpdateManualBean info) {
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(info);
        notifyDataSetChanged();
    }

    /**
     * Returns the held list itself, so it reflects prices typed into the rows.
     */
    public List<UpdateManualBean> getData() {
        return this.list;
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener<Integer> listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_update_manual, null);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        // The context is cast to Activity, and the full screen width is applied on every bind.
        int width = Utils.initScreenSize((Activity) context).widthPixels;
        holder.layout_item.getLayoutParams().width = width;

        UpdateManualBean info = list.get(position);

        holder.txt_name.setText(info.name);
        // Shown number is position + 1, so the first row shows 1.
        holder.txt_no.setText(String.valueOf(position + 1));
        // The watcher is removed before setText because it still points at the previous row's
        // bean. Otherwise this programmatic text would overwrite that bean's price.
        holder.edit_price.removeTextChangedListener(holder.mTxtWatcher);
        holder.edit_price.setText(info.totalPrice);

        if (info.joinCalculate) {   // 参与预算
            holder.img_delete.setImageResource(R.drawable.ic_update_manual_del);
            holder.txt_no.setBackgroundResource(R.drawable.custom_button_blue_line_light_blue_bg);
            holder.txt_name.setTextColor(context.getResources().getColor(R.color.mjsdk_common_font_normal));
            holder.edit_price.setBackgroundResource(R.drawable.custom_button_bg);
            holder.edit_price.setTextColor(context.getResources().getColor(R.color.mjsdk_common_font_normal));
            holder.edit_price.setEnabled(true);
        } else {
            holder.img_delete.setImageResource(R.drawable.ic_update_manual_add);
            holder.txt_no.setBackgroundResource(R.drawable.custom_button_gray_line_light_gray_bg);
            holder.txt_name.setTextColor(context.getResources().getColor(R.color.jia_grey_3));
            holder.edit_price.setBackgroundResource(R.drawable.custom_button_light_gray);
            holder.edit_price.setTextColor(context.getResources().getColor(R.color.jia_grey_3));
            holder.edit_price.setEnabled(false);
        }
        // The watcher is pointed at this row's bean before being reattached. It is reattached only
        // if the field already has focus, so only the focused field writes edits.
        holder.mTxtWatcher.buildWatcher(position,info);
        if (holder.edit_price.hasFocus()) {
            holder.edit_price.addTextChangedListener(holder.mTxtWatcher);
        }
        // Focus gain attaches the watcher and focus loss removes it, so scrolling and rebinding
        // unfocused rows never write to beans.
        holder.edit_price.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    ((EditText) v).addTextChangedListener(holder.mTxtWatcher);
                }else {
                    ((EditText) v).removeTextChangedListener(holder.mTxtWatcher);
                }
            }
        });

        // The tag holds the position at bind time, and the click reads it from the tag.
        holder.img_delete.setTag(position);
        holder.img_delete.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedIndex = (Integer) v.getTag();
                        if (listener != null) {
                            listener.onItemClick(v, (Integer) v.getTag());}
                    }
                });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layout_item;
        TextView txt_no;
        TextView txt_name;
        EditText edit_price;
        ImageView img_delete;
        MyTextWatcher mTxtWatcher;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            layout_item = (LinearLayout) itemView.findViewById(R.id.layout_item);
            txt_no = (TextView) itemView.findViewById(R.id.txt_no);
            txt_name = (TextView) itemView.findViewById(R.id.txt_name);
            edit_price = (EditText) itemView.findViewById(R.id.edit_price);
            img_delete = (ImageView) itemView.findViewById(R.id.img_delete);

            mTxtWatcher = new MyTextWatcher();
        }
    }

    /**
     * Writes the field's final text into whichever bean buildWatcher last set.
     */
    class MyTextWatcher implements TextWatcher{
        int mPosition;
        UpdateManualBean bean;
        /**
         * Must be called before the watcher is attached, since afterTextChanged uses bean.
         */
        public void buildWatcher(int position,UpdateManualBean bean){
            mPosition = position;
            this.bean = bean;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
        @Override
        public void afterTextChanged(Editable s) {
            String data = s.toString();
            // An emptied field is saved as "0" rather than an empty string. For example, deleting
            // "1200" stores "0".
            if (data.isEmpty()){
                data = "0";
            }
            bean.totalPrice = data;
        }
    }

}
