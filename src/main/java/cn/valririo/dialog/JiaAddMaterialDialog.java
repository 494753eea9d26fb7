/*
 * Shows a bottom-sheet grid of the material entries passed in at construction and reports the
 * index of the tapped entry to the callback. The superclass asks for the layout through
 * geDialogLayout and for the window animation through initActionSheetLocation, then runs the
 * handler from initDialogView. That handler binds the holder views, installs MyGridAdapter and
 * attaches the item click listener. Each grid position maps directly to the same index in
 * materialCalculateList, so the caller can look the entry up in its own list.
 */
package cn.valririo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.bean.JiaMaterialCalculate;
import cn.valririo.common.CallBack;
import cn.valririo.common.UnMixable;
import cn.valririo.common.Utils;
import cn.valririo.common.ViewUtils;
import cn.valririo.widget.ActionSheetUtils;

import com.jalreza.homedraw.R;

import java.util.List;

/**
 * 选择要添加的材料类型
 */
public class JiaAddMaterialDialog extends ActionSheetUtils {
    /**
     * Backing data for the grid; the adapter reads it on every getCount and getView call, and its
     * order defines the indices sent to the callback.
     */
    private List<JiaMaterialCalculate> materialCalculateList;
    private DialogViewHolder holder;
    private CallBack<Integer> callBack;
    private Activity activity;

    public JiaAddMaterialDialog(CallBack<Integer> callBack, List<JiaMaterialCalculate> materialCalculateList) {
        this.callBack = callBack;
        this.materialCalculateList = materialCalculateList;
    }

    @Override
    protected ViewInitHandler initDialogView(final Activity activity, final Dialog dialog, final View layout) {
        // Stored here before the returned handler runs, because the adapter's constructor and
        // getView both need it as a context.
        this.activity = activity;
        return new ViewInitHandler() {
            @Override
            public void execute() {
                holder = new DialogViewHolder();
                ViewUtils.getInstance().viewInject(layout, holder);
                holder.grid_view.setAdapter(new MyGridAdapter());
                setUpListener();
            }
        };
    }

    @Override
    public void initActionSheetLocation(Dialog dialog) {
        // 设置Dialog 动画
        dialog.getWindow().setWindowAnimations(R.style.myDialogAnim);
    }

    /**
     * 设置监听器
     */
    private void setUpListener() {
        holder.grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position equals the index in materialCalculateList. After reporting it, the
                // dialog is closed through the dialog field inherited from the superclass.
                callBack.execute(position);
                dialog.dismiss();
            }
        });
    }

    @Override
    protected int geDialogLayout() {
        return R.layout.jia_add_material_dialog;
    }

    // 材料类型网格，每行 4 个正方形条目
    class MyGridAdapter extends BaseAdapter {
        int width = 0;

        public MyGridAdapter() {
            // Cell side length is the screen width minus the pixel value dip2px gives for 120,
            // split over 4 columns. For example, a 1080 px screen with 360 px taken off gives
            // (1080 − 360) / 4 = 180 px.
            width = (Utils.initScreenSize(activity).widthPixels - Utils.dip2px(activity, 120.0F)) / 4;
        }

        @Override
        public int getCount() {
            return materialCalculateList.size();
        }

        @Override
        public JiaMaterialCalculate getItem(int position) {
            return materialCalculateList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_add_material_dialog, null);
            LinearLayout layout_item = (LinearLayout) convertView.findViewById(R.id.layout_item);
            TextView txt_name = (TextView) convertView.findViewById(R.id.txt_name);
            ImageView img_icon = (ImageView) convertView.findViewById(R.id.img_icon);

            // Width and height both get the computed size, so every cell is square whatever the
            // item layout declares.
            layout_item.getLayoutParams().height = width;
            layout_item.getLayoutParams().width = width;

            JiaMaterialCalculate materialCalculate = materialCalculateList.get(position);
            txt_name.setText(materialCalculate.name);
            ViewUtils.getInstance().setContent(img_icon, materialCalculate.icon);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Filled by viewInject inside the init handler; setUpListener and the adapter setup read
     * grid_view, so they must run after that injection.
     */
    private class DialogViewHolder implements UnMixable {


        GridView grid_view;

    }
}
