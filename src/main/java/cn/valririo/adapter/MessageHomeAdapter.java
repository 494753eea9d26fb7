package cn.valririo.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.common.FormatUtils;
import cn.valririo.common.Utils;
import cn.valririo.listener.OnRecyclerViewItemClickListener;
import cn.valririo.widget.MyCircleImageView;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalreza.homedraw.R;

import java.util.List;

/**
 * Position 0 is a fixed header row for system messages. Conversations follow it, each shifted down
 * by one position.
 */
public class MessageHomeAdapter extends RecyclerView.Adapter<MessageHomeAdapter.MyViewHolder>{

    Context context;
    boolean isShowSystemMessage;
    List<Conversation> conversationList;
    OnRecyclerViewItemClickListener<Conversation> listener;

    public MessageHomeAdapter(Context context){
        this.context = context;
    }

    /**
     * Takes effect at the next bind of position 0; no refresh is triggered here.
     */
    public void setIsShowSystemMessage(boolean isShowSystemMessage){
        this.isShowSystemMessage = isShowSystemMessage;
    }

    public void setData(List<Conversation> conversationList){
        this.conversationList = conversationList;
        notifyDataSetChanged();
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener<Conversation> listener){
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_message_home,null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Both parts are stretched to the full screen width on every bind. The cast requires the
        // context to be an Activity.
        holder.layoutItemTitle.getLayoutParams().width = Utils.initScreenSize((Activity) context).widthPixels;
        holder.layoutItem.getLayoutParams().width = Utils.initScreenSize((Activity) context).widthPixels;
        // Every row inflates the same layout holding both the header part and the conversation
        // part, and visibility picks one. At position 0 the header shows only when system messages
        // are enabled; otherwise the row is empty.
        if(position == 0){
            if(isShowSystemMessage){
                holder.layoutItemTitle.setVisibility(View.VISIBLE);
                holder.layoutItemTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(listener != null){
                            // The header click passes null as its item, which lets listeners tell
                            // it apart from a conversation.
                            listener.onItemClick(view,null);
                        }
                    }
                });
            }else{
                holder.layoutItemTitle.setVisibility(View.GONE);
            }
            holder.layoutItem.setVisibility(View.GONE);
            holder.viewLine.setVisibility(View.GONE);
        }else{
            holder.layoutItem.setVisibility(View.VISIBLE);
            holder.viewLine.setVisibility(View.VISIBLE);
            holder.layoutItemTitle.setVisibility(View.GONE);
            // Clears the header click in case this holder was last bound at position 0.
            holder.layoutItemTitle.setOnClickListener(null);

            // Position p shows conversation p-1, e.g. position 3 shows the fourth conversation.
            Conversation conversation = conversationList.get(position - 1);
            // The unread badge appears only for a positive count.
            if(conversation.getUnReadMsgCnt() > 0){
                holder.txtUnreadNum.setText(String.valueOf(conversation.getUnReadMsgCnt()));
                holder.txtUnreadNum.setVisibility(View.VISIBLE);
            }else{
                holder.txtUnreadNum.setVisibility(View.GONE);
            }
            if(conversation.getTargetInfo() != null && conversation.getTargetInfo() instanceof UserInfo){
                UserInfo userInfo = (UserInfo) conversation.getTargetInfo();
                if(!TextUtils.isEmpty(userInfo.getAvatar())){
                    Glide.with(context).load(userInfo.getAvatar()).
                            apply(new RequestOptions().placeholder(R.drawable.jia_add_img)).
                            into(holder.imgAvatar);
                }else{
                    holder.imgAvatar.setImageResource(R.drawable.jia_add_img);
                }
                holder.txtName.setText(userInfo.getNickname());
            }
            Message message = conversation.getLatestMessage();
            if(message != null){
                String time = FormatUtils.DateFormatUtils.getStandardDate(message.getCreateTime());
                holder.txtTime.setText(time);
                if(message != null){
                    // Only text messages show their content. The other known types show a fixed
                    // label, and any other type leaves the text as it was.
                    switch (message.getContentType()){
                        case text:{
                            TextContent content = (TextContent) message.getContent();
                            holder.txtContent.setText(content.getText());
                        }break;
                        case file:{
                            holder.txtContent.setText("[文件]");
                        }break;
                        case image:{
                            holder.txtContent.setText("[图片]");
                        }break;
                        case voice:{
                            holder.txtContent.setText("[语音]");
                        }break;
                        case video:{
                            holder.txtContent.setText("[视频]");
                        }break;
                        default:
                            break;
                    }
                }
                // The conversation is read back from the tag at click time, so the callback
                // receives the conversation the row is currently bound to.
                holder.layoutItem.setTag(conversation);
                holder.layoutItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(listener != null){
                            listener.onItemClick(view,(Conversation) view.getTag());
                        }
                    }
                });
            }else{
                holder.txtTime.setText("");
            }
        }
    }

    @Override
    public int getItemCount() {
        // There is always at least the header row, even when no conversation list has been set.
        return conversationList != null ? conversationList.size() +1 : 1;
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        TextView txtItemTitle; //item title
        MyCircleImageView imgAvatar; //头像
        TextView txtName; //昵称
        TextView txtContent; //最近的一条记录
        TextView txtUnreadNum; //未读数
        TextView txtTime; //最近的一条记录接收时间
        RelativeLayout layoutItem;
        RelativeLayout layoutItemTitle;
        View viewLine;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            txtItemTitle = itemView.findViewById(R.id.txt_item_title);
            imgAvatar = itemView.findViewById(R.id.img_avatar);
            txtName = itemView.findViewById(R.id.txt_name);
            txtContent = itemView.findViewById(R.id.txt_content);
            txtTime = itemView.findViewById(R.id.txt_time);
            layoutItem = itemView.findViewById(R.id.layout_item);
            layoutItemTitle = itemView.findViewById(R.id.layout_item_title);
            viewLine = itemView.findViewById(R.id.view_line);
            txtUnreadNum = itemView.findViewById(R.id.txt_unread_num);
        }
    }
}
