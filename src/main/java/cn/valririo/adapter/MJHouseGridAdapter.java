/*
 * Shows a grid of house entries, each with a name built from village and building number, an
 * update time, an example or default picture, a delete icon shown only on the selected cell, and
 * an edit icon. setList and getView run under one write lock that is static, so every instance of
 * this adapter shares it, and getLock hands it out so callers can hold it around their own list
 * work. Tapping the edit icon reads the cell position from the icon's tag and opens a rename
 * dialog. Its callback sends a rename request through MJSdk, and only a reply whose errorCode is 0
 * updates the bean and refreshes the grid.
 */
package cn.valririo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalreza.lib.MJSdk;
import cn.valririo.bean.MJHouseBean;
import cn.valririo.bean.MJSdkReqBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.UnMixable;
import cn.valririo.common.ViewUtils;
import cn.valririo.dialog.MJEditHouseNameDialog;
import cn.valririo.toolkit.BaseActivity;

import com.jalreza.homedraw.R;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONException;
import org.json.JSONObject;

public class MJHouseGridAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Static, so the lock is shared by all instances of this adapter, not held per grid; because
     * it is reentrant, a thread that already holds it through getLock can still enter setList or
     * getView.
     */
    private static final ReadWriteLock rwl = new ReentrantReadWriteLock();
    private static final Lock writeLock = rwl.writeLock();
    private List<MJHouseBean> mList;
    private LayoutInflater mInflater;
    private int width;
    private BaseActivity activity;
    /**
     * Position of the cell that shows the delete icon; -1 means no cell, since positions start at
     * 0.
     */
    private int mSelected = -1;


    public MJHouseGridAdapter(BaseActivity activity, List<MJHouseBean> list) {
        this.activity = activity;
        this.mList = list;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth()
                / 2 - activity.getResources().getDimensionPixelSize(R.dimen.mjsdk_base_blank_40);
    }

    /**
     * Swapping the list also clears the selection, so a position chosen in the old list doesn't
     * put a delete icon on an unrelated entry.
     */
    public void setList(List<MJHouseBean> list) {
        writeLock.lock();
        mSelected = -1;
        this.mList = list;
        notifyDataSetChanged();
        writeLock.unlock();
    }

    public Lock getLock() {
        return writeLock;
    }

    /**
     * Redraws the grid so only the cell at select shows its delete icon; passing -1 hides it
     * everywhere.
     */
    public void setSelected(int select) {
        this.mSelected = select;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Held for the whole binding so setList cannot replace mList between the size check and
        // the get below; both return paths release it.
        writeLock.lock();
        // Covers a position past the end, which can happen when the list shrank after the grid
        // asked for its count.
        if (position >= mList.size()) {
            writeLock.unlock();
            return null;
        }
        HouseViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.mj_house_grid_item, parent, false);
            holder = new HouseViewHolder();
            ViewUtils.getInstance().viewInject(activity, holder);
            holder.image = (ImageView) convertView.findViewById(cn.jiguang.imui.R.id.image);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.house_del = (ImageView) convertView.findViewById(R.id.house_del);

            holder.tv_edithouse = (ImageView) convertView.findViewById(R.id.tv_edithouse);

            convertView.setTag(holder);
        } else {
            holder = (HouseViewHolder) convertView.getTag();
        }
        // Set again on every call because recycled views move between positions; onClick reads
        // this tag to find which bean to rename.
        holder.tv_edithouse.setTag(position);
        MJHouseBean bean = mList.get(position);
        if (bean.village != null && holder.tv_name != null) {
            String name = String.format("%s%s",
                    bean.village, bean.buildingNo);
            holder.tv_name.setText(name);
        }
        if (bean.updatedAt != null && holder.tv_time != null) {
            holder.tv_time.setText(bean.updatedAt);
        }

        // Only the selected cell shows the delete icon, with this adapter as its listener; the
        // rest hide it with GONE so it takes no space.
        if (position == mSelected) {
            holder.house_del.setVisibility(View.VISIBLE);
            //监听删除
            holder.house_del.setOnClickListener(this);
        } else {
            holder.house_del.setVisibility(View.GONE);
        }

        holder.tv_edithouse.setOnClickListener(this);

        // Maps the example name to a built-in picture: "twoHouse" gives mj_example_02, while an
        // unknown name such as "fourHouse" leaves imgId at 0 and falls back to default_paper.
        // Every path sets an image, so a recycled cell never keeps the previous entry's picture.
        if (bean.getExampleHouse() != null && !bean.getExampleHouse().isEmpty()) {
            int imgId = 0;
            if (bean.exampleHouse.equals("oneHouse")) {
                imgId = R.drawable.mj_example_01;
            } else if (bean.exampleHouse.equals("twoHouse")) {
                imgId = R.drawable.mj_example_02;
            } else if (bean.exampleHouse.equals("threeHouse")) {
                imgId = R.drawable.mj_example_03;
            }
            if (imgId != 0) {
                holder.image.setImageResource(imgId);
            } else {
                holder.image.setImageResource(R.drawable.default_paper);
            }
        } else {
            holder.image.setImageResource(R.drawable.default_paper);
        }

        writeLock.unlock();
        return convertView;
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        // Acts only on the edit icon; other views that use this listener, such as the delete icon,
        // do nothing here.
        if (viewID == R.id.tv_edithouse) {
            // The tag is the position stored in getView, which indexes the current list.
            int index = (int) v.getTag();
            editHouseName(mList.get(index));
        }
    }

    class HouseViewHolder implements UnMixable {
        ImageView image, house_del;
        TextView tv_name, tv_time, house_iseasy;
        ImageView tv_edithouse;
    }


    /**
     * 编辑户型名称
     */
    private void editHouseName(final MJHouseBean bean) {
        // The dialog gets the bean to show its current name and returns the new name as one
        // comma-joined string, which is split and passed on.
        MJEditHouseNameDialog dialog = new MJEditHouseNameDialog(new CallBack<String>() {
            @Override
            public void execute(String msg) {
                super.execute(msg);
                // For "Garden,12" this gives {"Garden", "12"}; toEditHouseName reads two parts, so
                // a string with no comma makes names[1] throw.
                String names[] = msg.split(",");
                toEditHouseName(bean, names);
            }
        }, bean);
        dialog.createAndShowDialog(activity);
    }

    /**
     * 发送修改户数名称请求
     */
    private void toEditHouseName(final MJHouseBean bean, String[] names) {
        // Builds the request from the bean's id and the new village and building number, then runs
        // it through MJSdk, which returns the reply as a JSON string.
        MJSdkReqBean.SdkModeifHouseName sdk = new MJSdkReqBean.SdkModeifHouseName();
        sdk.id = bean.getId();
        sdk.village = names[0];
        sdk.buildingNo = names[1];
        String modifyHouseNameReq = sdk.getString();
        String modifyHouseNameRes = MJSdk.getInstance().Execute(modifyHouseNameReq);
        try {
            JSONObject json = new JSONObject(modifyHouseNameRes);
            // org.json's optInt gives 0 when the key is missing, so a reply without errorCode also
            // counts as success.
            int code = json.optInt("errorCode");
            if (0 == code) {
                // The bean changes only after the reply reports success, so a rejected rename
                // leaves the shown name as it was.
                bean.setVillage(names[0]);
                bean.setBuildingNo(names[1]);
                notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
