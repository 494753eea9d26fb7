/*
 * Shows system messages with their text and time, switching which sections of the row are visible
 * by message type. "order" messages show an appointment block with owner name, phone, time and a
 * contact button. "visit" messages show a visit block with a name and time. The contact button's
 * row position is stored in a map owned by the host BaseActivity, keyed by the button view. A
 * click looks the clicked view up in that map to find the message and passes it to the listener.
 */
package cn.valririo.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.bean.SystemMessageBean;
import cn.valririo.listener.OnRecyclerViewItemClickListener;
import cn.valririo.toolkit.BaseActivity;

import com.jalreza.homedraw.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SystemMessageListAdapter extends RecyclerView.Adapter<SystemMessageListAdapter.MyViewHolder> {

    /**
     * Held as BaseActivity rather than Context because binding uses its shared map.
     */
    BaseActivity context;
    List<SystemMessageBean> list;
    OnRecyclerViewItemClickListener<SystemMessageBean> listener;

    public SystemMessageListAdapter(BaseActivity context) {
        this.context = context;
    }

    /**
     * Holds the caller's list as given, so addData appends into that object.
     */
    public void setData(List<SystemMessageBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * mData must not be null because addAll is called on it directly. A missing list is created
     * first.
     */
    public void addData(List<SystemMessageBean> mData) {
        if (list == null) {
            list = new ArrayList<>();
        }
        list.addAll(mData);
        notifyDataSetChanged();
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener<SystemMessageBean> listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_system_message_list, null);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        SystemMessageBean item = list.get(position);

        holder.txtContent.setText(item.text);
        holder.txtTime.setText(item.createdAt);

        // Type matching is exact and case-sensitive. Only "order" and "visit" change the section
        // visibility.
        if (item.type.equals("order")){
            holder.layoutBaojia.setVisibility(View.GONE);
            holder.orderMsgTitle.setVisibility(View.VISIBLE);
            holder.visiteMsgTitle.setVisibility(View.GONE);
            holder.baojiaMsgTitle.setVisibility(View.GONE);
            holder.layoutVisit.setVisibility(View.GONE);
            holder.layoutAppointment.setVisibility(View.VISIBLE);

            holder.txtOwnerName.setText(item.name);
            holder.txtOwnerPhone.setText(item.phone);
            holder.txtAppointmentTime.setText(item.time);
            // A recycled holder re-puts the same button, and under the Map contract that replaces
            // the stored value, so the map always holds the position most recently bound to this
            // button.
            context.map.put(holder.btnAppointmentContact,position);
            holder.btnAppointmentContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {

                        // -1 means the clicked view was never recorded, and in that case no
                        // callback is made.
                        int index = -1;
                        Iterator<Map.Entry<View, Integer>> iterator = context.map.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<View, Integer> next = iterator.next();
                            // Keys are compared by reference, matching the exact button instance
                            // that was clicked.
                            if (next.getKey() == v){
                                index = next.getValue();
                                break;
                            }
                        }
                        // A valid index gives the message currently at that position in list.
                        if (index>=0) {
                            listener.onItemClick(v, list.get(index));
                        }
                    }
                }
            });
        }else if (item.type.equals("visit")){
            // Visit rows hide the appointment block, so its contact button cannot be clicked.
            holder.layoutBaojia.setVisibility(View.GONE);

            holder.orderMsgTitle.setVisibility(View.GONE);
            holder.baojiaMsgTitle.setVisibility(View.GONE);
            holder.visiteMsgTitle.setVisibility(View.VISIBLE);
            holder.layoutVisit.setVisibility(View.VISIBLE);
            holder.layoutAppointment.setVisibility(View.GONE);

            holder.txtWxName.setText(item.name);
            holder.txtVisitTime.setText(item.time);
        }
    }

    @Override
    public int getItemCount() {
        // A list that was never set gives zero rows.
        return list == null ? 0 : list.size();
    }

    /**
     * Looks up every child view once per holder, including the quotation fields.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txtContent, orderMsgTitle,visiteMsgTitle, baojiaMsgTitle,txtTime, txtWxName, txtVisitTime;
        LinearLayout layoutVisit;
        TextView txtOwnerName, txtOwnerPhone, txtAppointmentTime;
        Button btnAppointmentContact;
        LinearLayout layoutAppointment;

        TextView txtBaojiaWxName, txtBaojiaScheme, txtBaojiaCommunity, txtBaojiaPrice, txtBaojiaRoomSize, txtBaojiaTime;
        Button btnBaojiaContact;
        LinearLayout layoutBaojia;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            txtContent = (TextView) itemView.findViewById(R.id.txt_content);
            orderMsgTitle = (TextView) itemView.findViewById(R.id.order_msg_title);
            visiteMsgTitle = (TextView) itemView.findViewById(R.id.visite_msg_title);
            baojiaMsgTitle = (TextView) itemView.findViewById(R.id.baojia_msg_title);
            txtTime = (TextView) itemView.findViewById(R.id.txt_time);
            txtWxName = (TextView) itemView.findViewById(R.id.txt_wx_name);
            txtVisitTime = (TextView) itemView.findViewById(R.id.txt_visit_time);
            layoutVisit = (LinearLayout) itemView.findViewById(R.id.layout_visit);
            txtOwnerName = (TextView) itemView.findViewById(R.id.txt_owner_name);
            txtOwnerPhone = (TextView) itemView.findViewById(R.id.txt_owner_phone);
            txtAppointmentTime = (TextView) itemView.findViewById(R.id.txt_appointment_time);
            btnAppointmentContact = (Button) itemView.findViewById(R.id.btn_appointment_contact);
            layoutAppointment = (LinearLayout) itemView.findViewById(R.id.layout_appointment);

            txtBaojiaWxName = (TextView) itemView.findViewById(R.id.txt_baojia_wx_name);
            txtBaojiaScheme = (TextView) itemView.findViewById(R.id.txt_baojia_scheme);
            txtBaojiaCommunity = (TextView) itemView.findViewById(R.id.txt_baojia_community);
            txtBaojiaPrice = (TextView) itemView.findViewById(R.id.txt_baojia_price);
            txtBaojiaRoomSize = (TextView) itemView.findViewById(R.id.txt_baojia_room_size);
            txtBaojiaTime = (TextView) itemView.findViewById(R.id.txt_baojia_time);
            btnBaojiaContact = (Button) itemView.findViewById(R.id.btn_baojia_contact);
            layoutBaojia = (LinearLayout) itemView.findViewById(R.id.layout_baojia);
        }
    }
}
