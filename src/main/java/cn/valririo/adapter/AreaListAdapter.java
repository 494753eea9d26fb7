/*
 * Lists room measurements from JiaAreaBean rows, one jia_item_area view per room. getView reuses a
 * ViewHolder kept in the row's tag, trims each numeric string with getFloatString and appends a
 * square-metre or metre suffix. The last row hides the three fields inside last_3items.
 */
package cn.valririo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.bean.JiaAreaBean;
import cn.valririo.common.UnMixable;
import cn.valririo.common.ViewUtils;
import cn.valririo.toolkit.BaseActivity;
import cn.valririo.util.EmptyUtils;

import com.jalreza.homedraw.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AreaListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private BaseActivity activity;
    /**
     * Must be non-null: the constructor stores it unchanged and getCount reads its size directly.
     */
    private List<JiaAreaBean> mList;

    //呈现数据
    public AreaListAdapter(BaseActivity activity, List<JiaAreaBean> mList) {
        this.activity = activity;
        this.mList = mList;
        this.mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Delegates to List.get, so an out-of-range position throws, unlike
        // AbstractAdapter.getItem.
        return mList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View v, ViewGroup arg2) {
        ViewHolder holder = null;
        if (v == null) {
            // Inflating against the parent with attachToRoot false gives the row the parent's
            // layout params without adding it to the list.
            v = mInflater.inflate(R.layout.jia_item_area, arg2,
                    false);

            holder = new ViewHolder();
            ViewUtils.getInstance().viewInject(activity, holder);
            holder.tv_1 = (TextView) v.findViewById(R.id.tv_1);
            holder.tv_2 = (TextView) v.findViewById(R.id.tv_2);
            holder.tv_3 = (TextView) v.findViewById(R.id.tv_3);
            holder.tv_4 = (TextView) v.findViewById(R.id.tv_4);
            holder.tv_5 = (TextView) v.findViewById(R.id.tv_5);
            holder.tv_6 = (TextView) v.findViewById(R.id.tv_6);
            holder.tv_7 = (TextView) v.findViewById(R.id.tv_7);
            holder.tv_8 = (TextView) v.findViewById(R.id.tv_8);
            holder.tv_9 = (TextView) v.findViewById(R.id.tv_9);
            holder.tv_name = (TextView) v.findViewById(R.id.tv_name);

            holder.last_3items = (LinearLayout) v.findViewById(R.id.last_3items);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        if (!EmptyUtils.isEmpty(mList)) {
            JiaAreaBean group = mList.get(position);
            holder.tv_name.setText(group.name);
            // tv_1, tv_4, tv_5 and tv_6 get a square-metre suffix and tv_2 and tv_3 a metre
            // suffix; a null field comes back null from getFloatString and shows as "null m".
            String area = getFloatString(group.area);
            holder.tv_1.setText(area + " m\u00B2");
            String ceillingRound = getFloatString(group.ceillingRound);
            holder.tv_2.setText(ceillingRound + " m");
            String floorRound = getFloatString(group.floorRound);
            holder.tv_3.setText(floorRound + " m");
            String wallfaceArea = getFloatString(group.wallfaceArea);
            holder.tv_4.setText(wallfaceArea + " m\u00B2");
            String windoorArea = getFloatString(group.windoorArea);
            holder.tv_5.setText(windoorArea + " m\u00B2");
            String beamArea = getFloatString(group.beamArea);
            holder.tv_6.setText(beamArea + " m\u00B2");
            // Visibility is set on both branches, so a recycled view that last showed the final
            // row shows the three values again when it is reused for another row.
            if (position < (mList.size() - 1)) {//最后一项不展示
                holder.last_3items.setVisibility(View.VISIBLE);
                String ceillingHeight = getFloatString(group.ceillingHeight);
                holder.tv_7.setText(ceillingHeight + " m");
                String floorHeight = getFloatString(group.floorHeight);
                holder.tv_8.setText(floorHeight + " m");
                String skirtingHeight = getFloatString(group.skirtingHeight);
                holder.tv_9.setText(skirtingHeight + " m");
            } else {
                holder.last_3items.setVisibility(View.GONE);
            }
        }
        return v;
    }

    class ViewHolder implements UnMixable {

        TextView tv_1;
        TextView tv_2;
        TextView tv_3;
        TextView tv_4;
        TextView tv_5;
        TextView tv_6;
        TextView tv_7;
        TextView tv_8;
        TextView tv_9;
        TextView tv_name;
        TextView tv_distance;

        LinearLayout last_3items;

    }

    /**
     * Truncates rather than rounds: it returns the first run of digits, a dot and exactly two
     * digits found anywhere in the string, otherwise the input unchanged. For example "12.345"
     * gives "12.34", "7.5" and "12" are returned as they are, and null, empty or "null" come back
     * unchanged through the early return.
     */
    public static String getFloatString(String input) {
        if (input == null || input.isEmpty() || input.equals("null")) return input;
        String regex = "[0-9]*\\.[0-9]{2}";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(input);
        String value = null;
        if (m.find()) {
            value = m.group();
        } else {
            value = input;
        }
        return value;
    }
}
