/*
 * Action sheet list of plain strings: each row shows one string in tv_item of the
 * item_action_sheet_dialog layout.
 */
package cn.valririo.adapter;

import android.content.Context;
import android.widget.TextView;

import cn.valririo.common.ViewUtils;
import cn.valririo.widget.BaseAdapterViewHolder;

import com.jalreza.homedraw.R;

import java.util.List;

//注意子父类泛型一致
public class ActionSheetListAdapter extends AbstractAdapter<String> {
    public ActionSheetListAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    protected BaseAdapterViewHolder<String> getItemViewHolder(int viewType) {
        return new AdapterViewHolder();
    }

    @Override
    protected int getItemViewLayout(int viewType) {
        return R.layout.item_action_sheet_dialog;
    }

    /**
     * tv_item is filled by AbstractAdapter's view injection, not by this class.
     */
    class AdapterViewHolder extends BaseAdapterViewHolder<String> {
        TextView tv_item;

        @Override
        public void setData(String o, int position) {
            ViewUtils.getInstance().setContent(tv_item, o);
            // Every row gets the same middle-row selector background, set again on each bind.
            tv_item.setBackgroundResource(R.drawable.actionsheet_middle_selector);
        }
    }
}
