/*
 * Shows the user's communities in a RecyclerView, one row per MyCommunityListBean, with the
 * community name and a button whose label comes from houseNum. Tapping the row or the button runs
 * toGo, which reads the current user's VIP state from AccountManager and either opens a house-type
 * screen or shows the buy-super-VIP dialog. Long-pressing a row opens a confirm dialog whose
 * callback runs delItem; delItem builds a delete request whose normal-response handler sends a
 * local broadcast carrying the bean. setData and addData change the list under a write lock that
 * is static, so every instance of this adapter shares it.
 */
package cn.valririo.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.valririo.bean.MyCommunityListBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.dialog.JiaBaseDialog;
import cn.valririo.dialog.JiaBuySuperVIPDialog;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaDeleteMyCommunityRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseActivity;
import cn.valririo.toolkit.IntentUtil;

import com.jalreza.homedraw.R;
import com.jalreza.homedraw.activity.BurstMarkingHouseListActivity;
import com.jalreza.homedraw.activity.get_net_customer.CommunityBurstAddHouseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MyCommunityListAdapter extends RecyclerView.Adapter<MyCommunityListAdapter.ViewHolder> {
    /**
     * Static, so one lock guards list changes across all adapter instances; getLock hands out its
     * write half.
     */
    private static final ReadWriteLock rwl = new ReentrantReadWriteLock();
    private static final Lock writeLock = rwl.writeLock();
    private BaseActivity activity;
    private List<MyCommunityListBean> mList;

    public MyCommunityListAdapter(BaseActivity activity) {
        this.activity = activity;
    }



    /**
     * Keeps the caller's list object itself, not a copy, so later addData calls append into that
     * same list.
     */
    public void setData(List<MyCommunityListBean> list) {
        writeLock.lock();
        mList = list;
        notifyDataSetChanged();
        writeLock.unlock();
    }

    public void addData(List<MyCommunityListBean> list) {
        writeLock.lock();
        // Starts an empty list when nothing was set yet, so the first addData works without a
        // prior setData.
        if (mList == null) {
            mList = new ArrayList<>();
        }

        mList.addAll(list);
        notifyDataSetChanged();
        writeLock.unlock();
    }

    /**
     * Returns the write lock used by setData and addData; while a caller holds it, those two
     * block, so the list from getData is not changed through them meanwhile.
     */
    public Lock getLock() {
        return writeLock;
    }

    public List<MyCommunityListBean> getData() {
        return mList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mj6_item_mycommunity_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final MyCommunityListBean bean = mList.get(position);
        holder.tv_name.setText(bean.village);
        // Records this row's position against its button in the activity's map; because the button
        // is recycled across rows, each bind overwrites its entry and a click reads the latest
        // position.
        activity.map.put(holder.tv_go, position);

        // A positive count gives the count plus a suffix, e.g. houseNum 3 shows "3套户型"; zero or
        // less shows the not-yet-added text.
        if (bean.houseNum > 0) {
            String str = String.valueOf(bean.houseNum) + "套户型";
            holder.tv_go.setText(str);
        } else {
            holder.tv_go.setText("尚未添加户型");
        }

        // The bean rides in the row view's tag, so the click and long-click listeners read it from
        // the clicked view rather than from a position.
        holder.communityView.setTag(bean);
        holder.communityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCommunityListBean bean = (MyCommunityListBean) v.getTag();
                toGo(bean);
            }
        });

        holder.tv_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button path instead reads the position saved at bind time and looks the bean
                // up in the current list.
                int position = activity.map.get(v);
                MyCommunityListBean bean = mList.get(position);
                toGo(bean);
            }
        });

        holder.communityView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final MyCommunityListBean bean = (MyCommunityListBean) v.getTag();

                String content = "确定删除< " + bean.village + " >这个小区 ?";
                final JiaBaseDialog dialog = new JiaBaseDialog(new CallBack() {
                    @Override
                    public void execute() {
                        delItem(bean);
                    }
                },content,true);
                dialog.createAndShowDialog(activity);
                // Returning true consumes the long press, so the row's normal click does not also
                // fire.
                return true;

            }
        });
    }

    private void delItem(final MyCommunityListBean bean) {
        JiaDeleteMyCommunityRequest request = new JiaDeleteMyCommunityRequest();
        request.setVillageId(bean.id);
        JiaBaseAsyncHttpTask httpTask = new JiaBaseAsyncHttpTask(activity, request) {
            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg, String body) {
                // On a normal response the deleted bean goes out as a local broadcast under
                // bean_extra; this adapter's own list is not changed here.
                Intent intent = new Intent("action_delete_my_community");
                intent.putExtra("bean_extra", bean);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onError(String errorCode, String message) {
                super.onError(errorCode, message);
            }
        };

    }

    JiaBuySuperVIPDialog jiaBuySuperVIPDialog;

    private void toGo(MyCommunityListBean bean) {
        // Three outcomes: a VIP who is a marketing guest navigates; a VIP who is not gets the
        // dialog with hint 0; a user with no VIP object or not VIP gets hint 1.
        if (AccountManager.getInstance().getUser().getVip() != null && AccountManager.getInstance().getUser().getVip().isVip()) {
            if (!AccountManager.getInstance().getUser().getVip().isMarketingGuest()) {
                showBuySuperVIPDialog(0);
                return;
            }

            // With houseNum above zero the list screen opens; otherwise the add screen opens for a
            // result, which returns to the activity under request code 26.
            if (bean.houseNum > 0) {
                // 爆户型：有户型
                Intent intent = new Intent(activity, BurstMarkingHouseListActivity.class);
                intent.putExtra("bean_extra", bean);
                activity.startActivity(intent);
            } else {
                // 爆户型：没有户型
                Intent intent = new Intent(activity, CommunityBurstAddHouseActivity.class);
                intent.putExtra("bean_extra", bean);
                activity.startActivityForResult(intent, 26);
            }

        } else {
            showBuySuperVIPDialog(1);
        }
    }
    @Override
    public int getItemCount() {

        return mList == null ? 0 : mList.size();
    }

    private void showBuySuperVIPDialog(int hint) {
        // Built once and reused; only the hint changes between calls, and it is set before each
        // show.
        if (jiaBuySuperVIPDialog == null) {
            jiaBuySuperVIPDialog = new JiaBuySuperVIPDialog(new CallBack() {
                @Override
                public void execute() {
                    super.execute();
                    // Confirming the dialog opens the buy screen, passing "mj_wd" to IntentUtil.
                    IntentUtil.getInstance().toJiaBuySuperVIPActivity(activity, "mj_wd");
                }
            });
        }
        jiaBuySuperVIPDialog.setHint(hint);
        jiaBuySuperVIPDialog.createAndShowDialog(activity);
    }


    /**
     * Holds the row's views; the inflated root itself is communityView, the target of the row
     * click and long-click.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        View communityView;
        Button tv_go;

        public ViewHolder(View view) {
            super(view);
            this.communityView = view;

            tv_go = view.findViewById(R.id.tv_go);
            tv_name = view.findViewById(R.id.tv_name);
        }
    }
}
