/*
 * Binds appointment entries to a RecyclerView, each row with an avatar loaded by Glide, a name, a
 * booking time, an address and a contact button. setData replaces the list and addData appends to
 * it, creating it when none was set; both redraw all rows. A tap on the contact button passes that
 * row's bean to the listener set through setOnRecyclerViewItemClickListener, if one is set at that
 * moment.
 */
package cn.valririo.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.bean.JiaMakeAppointmentBean;
import cn.valririo.listener.OnRecyclerViewItemClickListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalreza.homedraw.R;
import com.shehuan.niv.NiceImageView;

import java.util.ArrayList;
import java.util.List;

public class MakeAppointmentListAdapter extends RecyclerView.Adapter<MakeAppointmentListAdapter.MyViewHolder> {

    Context context;
    List<JiaMakeAppointmentBean> list;
    OnRecyclerViewItemClickListener<JiaMakeAppointmentBean> listener;

    public MakeAppointmentListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list itself, not a copy, so a later addData appends into the caller's list
     * as well.
     */
    public void setData(List<JiaMakeAppointmentBean> data) {
        this.list = data;
        notifyDataSetChanged();
    }

    public void addData(List<JiaMakeAppointmentBean> data) {
        // Lets addData be the first call: with no earlier setData it starts a new list.
        if (list == null)
            list = new ArrayList<>();
        list.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener<JiaMakeAppointmentBean> listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_make_appointment, null);
        return new MyViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        JiaMakeAppointmentBean bean = list.get(position);
        // Glide shows jia_add_img while the avatar loads, which also covers a recycled row until
        // its new image arrives.
        Glide.with(context).load(bean.avatar).apply(new RequestOptions().placeholder(R.drawable.jia_add_img)).into(holder.img_avatar);
        holder.txt_name.setText(bean.name);
        holder.txt_time.setText(bean.bookingTime);

        // Village and door model are joined by four spaces, so "Garden" and "2A" give "Garden
        // 2A".
        holder.txt_address.setText(bean.village + "    " + bean.doorModel);

        // The bean travels on the view's tag, so the click handler reports the bean bound to this
        // row when the tap happens.
        holder.txt_contact.setTag(bean);

        holder.txt_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is read at tap time, so it may be set after rows are bound; with none
                // set, taps are ignored.
                if (listener != null) {
                    listener.onItemClick(v, (JiaMakeAppointmentBean) v.getTag());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // 0 until setData or addData supplies a list.
        return list == null ? 0 : list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout_item;
        NiceImageView img_avatar;
        TextView txt_name, txt_is_repetition_measure, txt_address, txt_contact, txt_time;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            layout_item = itemView.findViewById(R.id.layout_item);
            img_avatar = itemView.findViewById(R.id.img_avatar);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_is_repetition_measure = itemView.findViewById(R.id.txt_is_repetition_measure);
            txt_address = itemView.findViewById(R.id.txt_address);
            txt_contact = itemView.findViewById(R.id.txt_contact);
            txt_time = itemView.findViewById(R.id.txt_time);
        }
    }
}
