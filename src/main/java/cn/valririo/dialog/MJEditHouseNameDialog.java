/*
 * Shows a bottom sheet for editing a house's community and building number. The constructor copies
 * both values from the house bean. The handler returned by initDialogView prefills the two edit
 * boxes and wires the buttons. Confirm sends both texts to the callback as one comma-joined
 * string, and cancel only closes the sheet.
 */
package cn.valririo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.valririo.bean.MJHouseBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.UnMixable;
import cn.valririo.common.ViewUtils;
import cn.valririo.widget.ActionSheetUtils;

import com.jalreza.homedraw.R;
import com.jalreza.utils.StringUtils;

public class MJEditHouseNameDialog extends ActionSheetUtils implements
        View.OnClickListener {

    private Activity activity;
    private CallBack callBack;
    private HouseViewHolder holder;
    private MJHouseBean mHouseBean;
    private String cummnity;
    private String building;

    /**
     * houseBean must be non-null; only its village and building number are read, at construction,
     * so later changes to the bean do not reach the sheet.
     */
    public MJEditHouseNameDialog(CallBack<String> callBack,
                                 MJHouseBean houseBean) {
        this.mHouseBean = houseBean;
        this.callBack = callBack;
        cummnity = houseBean.getVillage();
        building = houseBean.getBuildingNo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss(dialog);
                break;
            case R.id.tv_confirm:
                // Joins the two fields with a comma, for example "Green Park" and "3" become
                // "Green Park,3". The callback must be non-null here, since it is called without a
                // check.
                callBack.execute(StringUtils.getString(holder.edt_community) + "," + StringUtils.getString(holder.edt_building));
                dismiss(dialog);
                break;
        }
    }

    @Override
    protected ViewInitHandler initDialogView(Activity activity, final Dialog dialog, final View layout) {
        this.activity = activity;
        // view初始化
        ViewInitHandler viewInitHandler = new ViewInitHandler() {
            @Override
            public void execute() {
                // 初始化Holder
                holder = new HouseViewHolder();
                ViewUtils.getInstance().viewInject(layout, holder);
                // Prefills happen when the view handler runs, after injection, so the edit boxes
                // exist.
                holder.edt_community.setText(cummnity);
                holder.edt_building.setText(building);
                setUpListener();
            }
        };
        return viewInitHandler;
    }

    private void setUpListener() {
        holder.tv_cancel.setOnClickListener(this);
        holder.tv_confirm.setOnClickListener(this);

    }

    private class HouseViewHolder implements UnMixable {
        TextView tv_cancel, tv_confirm;
        EditText edt_community, edt_building;

    }

    @Override
    protected int geDialogLayout() {
        return R.layout.jia_edtihousename_dialog;
    }
}
