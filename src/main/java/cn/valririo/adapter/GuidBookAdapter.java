/*
 * Shows guide-book entries as RecyclerView cards with a thumbnail, village, owner, room and area
 * line, and a label marking sample, customer-created or self-created books. The list arrives
 * through setData or addData, and each bind fills a ViewHolder, records the row position in the
 * fragment's map and wires two clicks. Tapping the card checks the logged-in user's VIP status
 * before opening the manual screen or showing a state message. Tapping the more button opens a
 * view/delete popup whose choice is passed on to the fragment. setOnHomeItemListener must be
 * called before the first bind, and the context is cast to BaseActivity whenever a dialog is
 * shown.
 */
package cn.valririo.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.bean.MJ6GuidBookBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.dialog.HomeItemPopDialog;
import cn.valririo.dialog.JiaBaseDialog;
import cn.valririo.dialog.JiaBuySuperVIPDialog;
import cn.valririo.fragment.MJListOnHomeFragment;
import cn.valririo.listener.OnHomeItemPopListener;
import cn.valririo.toolkit.BaseActivity;
import cn.valririo.toolkit.IntentUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalreza.homedraw.R;
import com.jalreza.homedraw.activity.manual.ManualInfoActivity;
import com.shehuan.niv.NiceImageView;

import java.util.ArrayList;
import java.util.List;

public class GuidBookAdapter extends RecyclerView.Adapter<GuidBookAdapter.ViewHolder> {
    /**
     * Dereferenced on every bind for its map and on every popup choice, so leaving it null throws
     * NullPointerException during binding.
     */
    MJListOnHomeFragment onHomeItemListener;
    HomeItemPopDialog mainItemPopDialog;//查看、删除Dialog
    /**
     * Built on the first call to showBuySuperVIPDialog and reused after that; only its hint
     * changes between calls.
     */
    JiaBuySuperVIPDialog jiaBuySuperVIPDialog;

    /**
     * Null until setData or addData runs; getItemCount reports 0 in that state.
     */
    private List<MJ6GuidBookBean> guideBooks;


    private Context context;

    public List<MJ6GuidBookBean> getData() {
        return guideBooks;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later edits to that list appear
     * after the next notify; null shows an empty list.
     */
    public void setData(List<MJ6GuidBookBean> guideBooks) {
        this.guideBooks = guideBooks;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list, creating one first if none is set; a null argument makes addAll
     * throw, and a list given earlier to setData is modified in place.
     */
    public void addData(List<MJ6GuidBookBean> list) {
        if (this.guideBooks == null) {
            this.guideBooks = new ArrayList<>();
        }
        this.guideBooks.addAll(list);

        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View bookView;
        NiceImageView bookImage;
        TextView region;
        TextView owner;
        TextView living_room;
        ImageView source_example;
        RelativeLayout tv_ismore;
        TextView txt_label;
        TextView txt_state;

        public ViewHolder(View view) {
            super(view);
            bookView = view;
            bookImage = view.findViewById(R.id.source_img);
            region = view.findViewById(R.id.region);
            owner = view.findViewById(R.id.owner);
            living_room = view.findViewById(R.id.living_room);
            source_example = view.findViewById(R.id.source_example);
            tv_ismore = view.findViewById(R.id.tv_ismore);
            txt_label = view.findViewById(R.id.txt_label);
            txt_state = view.findViewById(R.id.txt_state);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mj6_ideas_book_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A new popup labelled with view and delete entries is built on each bind and stored in
        // the shared field.
        mainItemPopDialog = new HomeItemPopDialog(context);
        mainItemPopDialog.setTxtItem1("查看");
        mainItemPopDialog.setTxtItem2("删除");

        MJ6GuidBookBean bean = guideBooks.get(position);
        // Stores this row's position in the fragment's map, keyed by the holder's more-button
        // view.
        onHomeItemListener.map.put(holder.tv_ismore, position);

        // Appends a fixed path suffix to thumbUrl to form the image URL; the placeholder drawable
        // shows while the image loads.
        String urlImage = bean.thumbUrl + "234/182/185386/F5F5F5";
        //加载图片
        Glide.with(context).load(urlImage)
                .apply(new RequestOptions().placeholder(R.drawable.jia_hosue_deflaut))
                .into(holder.bookImage);
        holder.region.setText(bean.village);

        // owner must be non-null, because its name is read directly.
        holder.owner.setText("业主：" + bean.owner.name);
        String living_room_text = "居室：" + bean.doorModel + "    "+bean.area + "㎡";
        holder.living_room.setText(living_room_text);

        // isSample is a Boolean, so the null check runs before unboxing; null counts as not a
        // sample.
        if (bean.isSample != null && bean.isSample) {
            holder.source_example.setVisibility(View.VISIBLE);
            holder.txt_label.setText("示例");
            holder.txt_label.setBackgroundResource(R.drawable.custom_button_light_blue_3_min);
            holder.txt_state.setVisibility(View.GONE);
        } else {
            holder.source_example.setVisibility(View.GONE);
            // TextUtils.equals tolerates a null from. Customer-created books show txt_state only
            // while state is 1; for example, from "wuser" with state 2 hides it.
            if (TextUtils.equals(bean.from, "wuser")) {
                holder.txt_label.setText("客户创建");
                holder.txt_label.setBackgroundResource(R.drawable.custom_button_orange3_min);
                if (bean.state == 1) {
                    holder.txt_state.setVisibility(View.VISIBLE);
                } else {
                    holder.txt_state.setVisibility(View.GONE);
                }
            } else {
                holder.txt_label.setText("我创建的");
                holder.txt_label.setBackgroundResource(R.drawable.custom_button_min);
                holder.txt_state.setVisibility(View.GONE);
            }
        }
        // The bean is stored as the tag so the click handler reads the row's data from the clicked
        // view instead of capturing the position.
        holder.bookView.setTag(bean);
        holder.bookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order of checks: no VIP, or VIP false, gives the purchase dialog with hint 1; a
                // VIP who is not a marketing guest gets hint 0; otherwise state 1 shows the
                // generating message, state 3 the failure message, and any other state opens
                // ManualInfoActivity with the house id, owner id, owner name and village.
                if (AccountManager.getInstance().getUser().getVip() != null && AccountManager.getInstance().getUser().getVip().isVip()) {
                    if (!AccountManager.getInstance().getUser().getVip().isMarketingGuest()) {//判断当前登录的账号是不是销售账号
                        showBuySuperVIPDialog(0);
                        return;
                    }
                    MJ6GuidBookBean mj6GuidBookBean = (MJ6GuidBookBean) v.getTag();
                    if (mj6GuidBookBean.state == 1) {
                        new JiaBaseDialog(null, "手册数据正在生成中，请耐心等待。", false).createAndShowDialog((BaseActivity) context);
                    } else if (mj6GuidBookBean.state == 3) {
                        new JiaBaseDialog(null, "手册数据生成失败，请尽快联系客服人员。", false).createAndShowDialog((BaseActivity) context);
                    } else {
                        Intent intent = new Intent(context, ManualInfoActivity.class);
                        intent.putExtra("string_extra", mj6GuidBookBean.houseId);
                        intent.putExtra("string_extra3", mj6GuidBookBean.owner.id);
                        intent.putExtra("string_extra4", mj6GuidBookBean.owner.name);
                        intent.putExtra("string_extra5", mj6GuidBookBean.village);
                        context.startActivity(intent);
                    }
                } else {
                    showBuySuperVIPDialog(1);
                }
            }
        });

        holder.tv_ismore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainItemPopDialog.showAtBottom(v);
            }
        });

        // A popup choice closes the popup and passes its main view and the tapped item view to the
        // fragment.
        mainItemPopDialog.setOnMainItemPopListener(new OnHomeItemPopListener() {
            @Override
            public void onPopClick(View v) {
                mainItemPopDialog.dismiss();
                onHomeItemListener.onHomeItemClick(mainItemPopDialog.mainView, v);
            }
        });
    }

    /**
     * The dialog's confirm callback opens the super-VIP purchase screen with the "mj_wd" source
     * string; a context that is not a BaseActivity makes the cast throw ClassCastException.
     */
    private void showBuySuperVIPDialog(int dialogHint) {
        if (jiaBuySuperVIPDialog == null) {
            jiaBuySuperVIPDialog = new JiaBuySuperVIPDialog(new CallBack() {
                @Override
                public void execute() {
                    super.execute();
                    IntentUtil.getInstance().toJiaBuySuperVIPActivity((BaseActivity) context, "mj_wd");
                }
            });
        }
        jiaBuySuperVIPDialog.setHint(dialogHint);
        jiaBuySuperVIPDialog.createAndShowDialog((BaseActivity) context);
    }


    public GuidBookAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return guideBooks == null ? 0 : guideBooks.size();
    }

    public void setOnHomeItemListener(MJListOnHomeFragment onHomeItemListener) {
        this.onHomeItemListener = onHomeItemListener;
    }
}
