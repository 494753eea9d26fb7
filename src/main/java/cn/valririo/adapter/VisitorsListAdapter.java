/*
 * Lists visitor records in a RecyclerView, each row showing the owner's avatar, name, source
 * description, visited item description and update time. setData replaces the backing list, while
 * addData appends another batch to it, and both redraw every row. Only the contact text view is
 * clickable: it carries its row's bean as a tag and passes it to the registered listener.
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

import cn.valririo.bean.JiaVisitorsBean;
import cn.valririo.listener.OnRecyclerViewItemClickListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalreza.homedraw.R;
import com.shehuan.niv.NiceImageView;

import java.util.ArrayList;
import java.util.List;

public class VisitorsListAdapter extends RecyclerView.Adapter<VisitorsListAdapter.MyViewHolder> {

   Context context;
   List<JiaVisitorsBean> list;
    public  VisitorsListAdapter(Context context){
        this.context = context;
    }

    public void setData(List<JiaVisitorsBean> list){
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Appends into the same list object that setData received, so the caller's list grows too; a
     * new ArrayList is made only when no list was set.
     */
    public void addData(List<JiaVisitorsBean> d){
        if(list == null){
            list = new ArrayList<>();
        }
        // A null argument makes addAll throw NullPointerException.
        list.addAll(d);
        notifyDataSetChanged();
    }

    OnRecyclerViewItemClickListener<JiaVisitorsBean> listener;
    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener<JiaVisitorsBean> listener){
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_visitors,null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder viewHolder, int position) {
        JiaVisitorsBean visitorsBean = list.get(position);
        // The placeholder drawable fills the avatar view while the image loads.
        Glide.with(context).load(visitorsBean.ownerAvatar).apply(new RequestOptions().placeholder(R.drawable.jia_add_img)).into(viewHolder.img_avatar);
        viewHolder.txt_name.setText(visitorsBean.ownerName);
        viewHolder.txt_from.setText(visitorsBean.statSourceDesc);
        viewHolder.txt_visitors_page.setText(visitorsBean.statItemDesc);
        // updatedAt is shown exactly as received, with no date formatting.
        viewHolder.txt_time.setText(visitorsBean.updatedAt);
        // The tag is rebound each time so a recycled row reports the bean now at this position;
        // the row layout itself gets no listener.
        viewHolder.txt_contact.setTag(visitorsBean);
        viewHolder.txt_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemClick(v,(JiaVisitorsBean)v.getTag());
                }
            }
        });
    }
    @Override
    public int getItemCount() {
        // Zero until setData or addData is first called.
        return list == null?0:list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout layout_item;
        NiceImageView img_avatar;
        TextView txt_name,txt_contact,txt_time,txt_from,txt_visitors_page;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            layout_item = itemView.findViewById(R.id.layout_item);
            img_avatar = itemView.findViewById(R.id.img_avatar);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_contact = itemView.findViewById(R.id.txt_contact);
            txt_time = itemView.findViewById(R.id.txt_time);
            txt_from = itemView.findViewById(R.id.txt_from);
            txt_visitors_page = itemView.findViewById(R.id.txt_visitors_page);
        }
    }
}
