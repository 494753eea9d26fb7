/*
 * Fills each row with a MeasureBean's name and distance, reusing row views through a ViewHolder
 * kept in the view's tag. The anim flag is used up on the first bind of position 0: it is cleared
 * before the fade starts. Only the constructor sets it, so animating a later new record needs a
 * new adapter.
 */
package cn.valririo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valririo.bean.MeasureBean;
import cn.valririo.toolkit.BaseActivity;

import com.jalreza.homedraw.R;

import java.util.List;

/**
 * 测距记录列表：名称和距离。anim 为 true 时，第一行（刚记录的一条）淡入一次。
 */
public class MeasuereListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Used only to load the fade animation.
     */
    private BaseActivity activity;
    private List<MeasureBean> mList;
    private boolean anim;

    public MeasuereListAdapter(BaseActivity activity, List<MeasureBean> list, boolean anim) {
        this.activity = activity;
        this.mList = list;
        this.anim = anim;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without attaching to parent, because the list view adds the row itself.
            convertView = mInflater.inflate(R.layout.jia_item_measure, parent, false);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MeasureBean bean = mList.get(position);
        holder.tv_name.setText(bean.getName());
        // getDistance() is a String and is shown exactly as stored.
        holder.tv_distance.setText(bean.getDistance());
        // 只动画一次，滚动回来不再重复
        if (anim && position == 0) {
            anim = false;
            convertView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_in));
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_distance;
    }
}
