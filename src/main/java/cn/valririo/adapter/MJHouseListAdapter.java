/*
 * Lists houses in rows showing a thumbnail, the village and building number, a creation date and,
 * when present, the name of the user the house came from. setList swaps the list under a static
 * write lock that every instance of this adapter shares and that getLock hands out; getView binds
 * without taking it. Until setList is first called the list is null and the adapter reports no
 * rows.
 */
package cn.valririo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.bean.MJHouseBean;
import cn.valririo.common.UnMixable;
import cn.valririo.common.ViewUtils;
import cn.valririo.toolkit.BaseActivity;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.util.EmptyUtils;

import com.jalreza.homedraw.R;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MJHouseListAdapter extends BaseAdapter {
    private static final ReadWriteLock rwl = new ReentrantReadWriteLock();
    private static final Lock writeLock = rwl.writeLock();
    private List<MJHouseBean> mList;
    private int mSelected = -1;
    private LayoutInflater mInflater;
    private BaseActivity activity;

    public MJHouseListAdapter(BaseTitleActivity activity) {
        this.activity = activity;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Resets the selection and calls notifyDataSetInvalidated rather than notifyDataSetChanged, so
     * the attached view treats the old data as no longer valid instead of just redrawing it.
     */
    public void setList(List<MJHouseBean> list) {
        writeLock.lock();
        mSelected = -1;
        this.mList = list;
        notifyDataSetInvalidated();
        writeLock.unlock();
    }

    public Lock getLock() {
        return writeLock;
    }

    @Override
    public int getCount() {
        // mList stays null until setList runs, so the count is 0 then instead of throwing.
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.jia_item_myhouse, parent, false);
            viewHolder = new ViewHolder();
            ViewUtils.getInstance().viewInject(activity, viewHolder);
            viewHolder.img_thumb = (ImageView) convertView.findViewById(R.id.img_thumb);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_from = (TextView) convertView.findViewById(R.id.tv_from);
            viewHolder.tv_tongbu = (TextView) convertView.findViewById(R.id.tv_tongbu);
            // The sync label is hidden once, when the row is created, and getView never shows it,
            // so it stays hidden in recycled rows too.
            viewHolder.tv_tongbu.setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (!EmptyUtils.isEmpty(mList)) {
            MJHouseBean bean = mList.get(position);
            // The thumbnail address is thumbUrl with a fixed suffix appended, and
            // jia_hosue_deflaut is handed to ViewUtils along with it.
            ViewUtils.getInstance().setContent(viewHolder.img_thumb,
                    bean.thumbUrl + "164/128/185386/F5F5F5",
                    R.drawable.jia_hosue_deflaut);
            // Village and building number are joined by a space, so "Garden" and "12" give "Garden
            // 12"; String.format prints a null part as "null".
            viewHolder.tv_name.setText(String.format("%s %s", bean.getVillage(), bean.getBuildingNo()));
            viewHolder.tv_time.setText(String.format("日期：%s", bean.getCreatedAt()));
            Drawable drawable = activity.getResources().getDrawable(R.drawable.jia_tongbu_no);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

            // The source label is shown only for houses with a from entry and hidden with GONE
            // otherwise, which also clears it on recycled rows.
            if (bean.from != null) {
                viewHolder.tv_from.setText(bean.from.userName);
                viewHolder.tv_from.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_from.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    class ViewHolder implements UnMixable {
        ImageView img_thumb;
        TextView tv_name;
        TextView tv_time;
        TextView tv_tongbu;
        TextView tv_from;
        LinearLayout ly_ly;
    }
}
