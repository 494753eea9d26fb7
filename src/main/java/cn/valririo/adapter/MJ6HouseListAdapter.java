/*
 * Lists house beans for the house list activity, with each row's trailing controls chosen by the
 * activity's option type. In multi-select mode a row shows a check toggle, and taps add or remove
 * the house _id in selectedList and then redraw. In measure-select mode tv_ismore and
 * tv_ismore_real show, and in other modes only tv_go shows. Outside the toggle, the more area
 * opens a dialog whose picks, like those of the pop dialog built in the constructor, go to
 * onHomeItemListener. setList swaps the list under a static write lock that all instances share
 * and that getLock exposes.
 */
package cn.valririo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.bean.MJHouseBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.UnMixable;
import cn.valririo.common.ViewUtils;
import cn.valririo.dialog.MJ6HomeListItemPopDialog;
import cn.valririo.dialog.MJ6HouseListMoreDialog;
import cn.valririo.listener.MJ6OnHomeItemListener;
import cn.valririo.listener.OnHomeItemPopListener;
import cn.valririo.toolkit.BaseActivity;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.util.EmptyUtils;

import com.jalreza.homedraw.R;
import com.jalreza.homedraw.activity.intelligent_measure.MJ6HouseListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MJ6HouseListAdapter extends BaseAdapter {

    private static final ReadWriteLock rwl = new ReentrantReadWriteLock();
    private static final Lock writeLock = rwl.writeLock();
    /**
     * The pop dialog is built once per adapter. Its clicks are forwarded together with the
     * dialog's mainView, and the dialog is then dismissed.
     */
    MJ6HomeListItemPopDialog mainItemPopDialog;
    MJ6OnHomeItemListener onHomeItemListener;
    /**
     * Ids of houses picked in multi-select mode. It is never null: the constructor creates it, and
     * setSelectedList swaps a null argument for an empty list.
     */
    List<String> selectedList;
    private BaseActivity activity;
    private LayoutInflater mInflater;
    private List<MJHouseBean> mList;
    /**
     * When true, the sixth pop label goes to set_cancel instead of set_delete, and the more dialog
     * receives the same flag.
     */
    private boolean bShared;

    public MJ6HouseListAdapter(BaseTitleActivity activity, boolean bShared) {
        this.activity = activity;
        this.bShared = bShared;
        selectedList = new ArrayList<String>();
        this.mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainItemPopDialog = new MJ6HomeListItemPopDialog(activity);

        mainItemPopDialog
                .setOnMainItemPopListener(new OnHomeItemPopListener() {
                    @Override
                    public void onPopClick(View v) {
                        // onHomeItemListener must be set through setOnHomeItemListener before the
                        // user taps a pop entry, because it is called directly here.
                        onHomeItemListener.onHomeItemMoreClick(mainItemPopDialog.mainView,
                                v);
                        mainItemPopDialog.dismiss();
                    }
                });

        // The two label sets differ only in the sixth entry, and setPopName uses that text to
        // choose between set_delete and set_cancel.
        if (bShared) {
            setPopName("同步", "协同", "分享", "编辑", "复制", "撤销");
        } else {
            setPopName("同步", "协同", "分享", "编辑", "复制", "删除");
        }
    }

    /**
     * Keeps the caller's list itself, so later toggles change that same list. It redraws so the
     * check icons match the new list.
     */
    public void setSelectedList(List<String> selectedList) {
        this.selectedList = selectedList;

        if (this.selectedList == null) {
            this.selectedList = new ArrayList<String>();
        }
        notifyDataSetChanged();
    }

    public List<String> getSelectedList() {
        return selectedList;
    }

    /**
     * Invalidates so rows are rebuilt from the new list. A caller holding the lock from getLock
     * blocks this swap until it releases the lock.
     */
    public void setList(List<MJHouseBean> mList) {
        writeLock.lock();
        this.mList = mList;
        notifyDataSetInvalidated();
        writeLock.unlock();
    }

    public Lock getLock() {
        return writeLock;
    }

    @Override
    public int getCount() {
        if (mList == null)
            return 0;

        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;

        if (view == null) {
            view = mInflater.inflate(R.layout.mj6_item_myhouse, parent, false);
            holder = new ViewHolder();

            ViewUtils.getInstance().viewInject(activity, holder);
            holder.ly_ly = (RelativeLayout) view.findViewById(R.id.ly_ly);
            holder.img_thumb = (ImageView) view.findViewById(R.id.img_thumb);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            holder.tv_from = (TextView) view.findViewById(R.id.tv_from);
            holder.tv_tongbu = (TextView) view.findViewById(R.id.tv_tongbu);
            holder.more_selected = (TextView) view.findViewById(R.id.more_selected);
            holder.tv_ismore = (RelativeLayout) view.findViewById(R.id.tv_ismore);
            holder.tv_ismore_real = (RelativeLayout) view.findViewById(R.id.tv_ismore_real);
            holder.tv_go = (ImageView) view.findViewById(R.id.tv_go);
            // tv_tongbu is hidden once at inflation, and this adapter never shows it again.
            holder.tv_tongbu.setVisibility(View.GONE);
            view.setTag(holder);

            // Set once per inflated view. It opens the more dialog anchored on the tapped view and
            // forwards the pick to onHomeItemListener. In multi-select mode the bind below
            // replaces it with the toggle listener.
            holder.tv_ismore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MJ6HouseListMoreDialog(new CallBack<View>() {
                        @Override
                        public void execute(View mainView, View clickedView) {
                            onHomeItemListener.onHomeItemMoreClick(mainView, clickedView);
                        }
                    }, v, bShared).createAndShowDialog(activity);
                }
            });
        }

        holder = (ViewHolder) view.getTag();
        // Records which position this row's more area currently shows. It is rewritten on every
        // bind because recycled views change position.
        activity.map.put(holder.tv_ismore, position);
        // The activity passed in must be an MJ6HouseListActivity, or this cast throws.
        String optionType = ((MJ6HouseListActivity) activity).getOptionType();
        // Each branch sets tv_ismore, tv_ismore_real and tv_go, so a recycled row does not keep
        // another mode's layout.
        if (optionType.equals(MJ6HouseListActivity.SELECTED_MORE_HOUSE)) {
            holder.tv_ismore.setVisibility(View.VISIBLE);
            holder.tv_ismore_real.setVisibility(View.GONE);
            holder.tv_go.setVisibility(View.GONE);
            holder.more_selected.setVisibility(View.VISIBLE);
        } else if (optionType.equals(MJ6HouseListActivity.SELECTED_TO_MEASURE)) {
            holder.tv_ismore.setVisibility(View.VISIBLE);
            holder.tv_ismore_real.setVisibility(View.VISIBLE);
            holder.tv_go.setVisibility(View.GONE);
        } else {
            holder.tv_ismore.setVisibility(View.GONE);
            holder.tv_ismore_real.setVisibility(View.GONE);
            holder.tv_go.setVisibility(View.VISIBLE);
        }


        if (!EmptyUtils.isEmpty(mList)) {
            MJHouseBean mJHouseBean = mList.get(position);
            String thumbUrl = mJHouseBean.thumbUrl;
            // Force the thumbnail URL onto https
            if (!thumbUrl.substring(0, 5).equals("https")) {
                StringBuilder sb = new StringBuilder(thumbUrl);
                thumbUrl = sb.insert(4, "s").toString();
            }
            ViewUtils.getInstance().setContent(holder.img_thumb,
                    thumbUrl + "164/128/185386/F5F5F5",
                    R.drawable.jia_hosue_deflaut);
            // The name is the village, then the building number, separated by a space. The time is
            // the creation date after a fixed label.
            holder.tv_name.setText(String.format("%s %s", mJHouseBean
                    .getVillage(), mJHouseBean.getBuildingNo()));
            holder.tv_time.setText(String.format("日期：%s", mJHouseBean
                    .getCreatedAt()));
            Drawable d3 = activity.getResources().getDrawable(
                    R.drawable.jia_tongbu_no);

            d3.setBounds(0, 0, d3.getMinimumWidth(), d3.getMinimumHeight());
            if(optionType.equals(MJ6HouseListActivity.SELECTED_MORE_HOUSE)){
                // The check icon is chosen from selectedList on each bind, so toggling only needs
                // to change the list and redraw.
                if(selectedList != null && selectedList.contains(mJHouseBean._id)){
                    holder.more_selected.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_cases_selected, 0);
                }else{
                    holder.more_selected.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_cases_unselected, 0);
                }
                // Putting the _id on the tag lets the toggle act on the house the recycled view
                // shows now. Tapping twice adds and then removes that id.
                holder.tv_ismore.setTag(mJHouseBean._id);
                holder.tv_ismore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tag = (String) v.getTag();
                        if(selectedList.contains(tag)) selectedList.remove(tag);
                        else selectedList.add(tag);
                        notifyDataSetChanged();
                    }
                });
            }

            // tv_from is hidden when from is null, so a recycled row does not keep another house's
            // user name.
            if (mJHouseBean.from != null) {
                holder.tv_from.setText(mJHouseBean.from.userName);
                holder.tv_from.setVisibility(View.VISIBLE);
            } else {
                holder.tv_from.setVisibility(View.GONE);
            }
        }

        return view;
    }
    /**
     * Applies labels by position: index 0 goes to set_sync, 1 to set_synergy, 2 to set_shared, 3
     * to set_edite and 4 to set_copy. Labels beyond the sixth are ignored, and a shorter list
     * leaves the later entries unchanged.
     */
    public void setPopName(String... title) {
        for (int i = 0; i < title.length; i++) {
            if (i == 0)
                mainItemPopDialog.set_sync(title[0]);
            else if (i == 1)
                mainItemPopDialog.set_synergy(title[1]);
            else if (i == 2)
                mainItemPopDialog.set_shared(title[2]);
            else if (i == 3)
                mainItemPopDialog.set_edite(title[3]);
            else if (i == 4)
                mainItemPopDialog.set_copy(title[4]);
            else if (i == 5) {
                // With the text the constructor passes when bShared is false, the label goes to
                // set_delete and set_cancel gets an empty string. With the text passed when
                // bShared is true, the reverse happens. Any other text changes neither entry.
                if (title[5].equals("删除")) {
                    mainItemPopDialog.set_delete(title[5]);
                    mainItemPopDialog.set_cancel("");
                } else if(title[5].equals("撤销")){
                    mainItemPopDialog.set_cancel(title[5]);
                    mainItemPopDialog.set_delete("");
                }

            }

        }
    }

    /**
     * Must be set before any pop or more dialog entry is tapped, because both forward their clicks
     * to it.
     */
    public void setOnHomeItemListener(MJ6OnHomeItemListener onHomeItemListener) {
        this.onHomeItemListener = onHomeItemListener;
    }

    class ViewHolder implements UnMixable {
        RelativeLayout ly_ly;
        ImageView img_thumb;
        TextView tv_name;
        TextView tv_time;
        TextView tv_from;
        TextView tv_tongbu;
        RelativeLayout tv_ismore;
        RelativeLayout tv_ismore_real;
        ImageView tv_go;
        TextView more_selected;
    }
}
