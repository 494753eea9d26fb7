/*
 * Lists saved house backups in a ListView, one row per bean, showing the village with building
 * number and the creation date. Rows are recycled through a ViewHolder kept in each row's tag, and
 * the holder also keeps the bound bean and its house id.
 */
package cn.valririo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.bean.MJHouseBean;
import cn.valririo.common.UnMixable;
import cn.valririo.common.ViewUtils;
import cn.valririo.toolkit.BaseActivity;
import cn.valririo.util.EmptyUtils;

import com.jalreza.homedraw.R;

import java.util.List;

public class HouseBackupListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<MJHouseBean> mList;
    private BaseActivity activity;

    /**
     * The list is kept by reference and must be non-null, because getCount and getView read it
     * without a null check.
     */
    public HouseBackupListAdapter(BaseActivity c, List<MJHouseBean> list) {
        super();
        activity = c;
        mList = list;
        mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // The position is used as the id, so ids follow row order rather than the house.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is passed in; otherwise the holder saved in
        // its tag is reused and only the text is rebound.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.jia_housebackup_item, parent, false);
            holder = new ViewHolder();
            ViewUtils.getInstance().viewInject(activity, holder);

            holder.housebackup_name = (TextView) convertView.findViewById(R.id.housebackup_name);
            holder.housebackup_time = (TextView) convertView.findViewById(R.id.housebackup_time);
            holder.housebackup_restore = (TextView) convertView.findViewById(R.id.housebackup_restore);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (!EmptyUtils.isEmpty(mList)) {
            MJHouseBean bean = mList.get(position);

            holder.id = bean.getHouseId();
            // String.format prints a null village or building number as "null".
            holder.housebackup_name.setText(String.format("%s %s", bean.getVillage(), bean.getBuildingNo()));
            holder.housebackup_time.setText(String.format("日期：%s", bean.getCreatedAt()));
            holder.mHouseBean = bean;
        }
        return convertView;
    }


    class ViewHolder implements UnMixable {
        // @formatter:off
        String id;
        LinearLayout housebackup_item;
        TextView housebackup_name;
        TextView housebackup_time;
        TextView housebackup_restore;
        MJHouseBean mHouseBean;
        // @formatter:on

    }

}
