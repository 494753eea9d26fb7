/*
 * Shows one row per VedioBean, with its getName() and getTime() text set as stored. Rows are
 * recycled: a new row is inflated only when convertView is null, and its two TextViews are kept in
 * a ViewHolder on the view's tag.
 */
package cn.valririo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valririo.bean.VedioBean;
import cn.valririo.toolkit.BaseActivity;

import com.jalreza.homedraw.R;

import java.util.List;

/**
 * 可恢复数据的列表，每行显示名称和时间。
 */
public class RestoreListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Kept by reference; after the caller changes it, notifyDataSetChanged() must be called before
     * the list shows the change.
     */
    private List<VedioBean> mList;

    public RestoreListAdapter(BaseActivity activity, List<VedioBean> list) {
        mList = list;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // The position serves as the id, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.jia_item_restore, parent, false);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VedioBean bean = mList.get(position);
        holder.tv_name.setText(bean.getName());
        holder.tv_time.setText(bean.getTime());
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_time;
    }
}
