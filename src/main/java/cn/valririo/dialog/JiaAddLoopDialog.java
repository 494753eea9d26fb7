/*
 * Bottom-sheet dialog for describing one electrical circuit. Four text fields each open one shared
 * text picker over a list given through setData, and each picked value is written both to the
 * tapped view and to a route bean. Confirm dismisses the sheet and hands that bean to the
 * registered listener; cancel dismisses and notifies the listener without data. The option lists
 * are read at tap time, so setData can be called any time before a field is tapped.
 */
package cn.valririo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import cn.valririo.bean.JiaDistributionBoxBean;
import cn.valririo.common.UnMixable;
import cn.valririo.common.ViewUtils;
import cn.valririo.listener.OnDialogClickListener;
import cn.valririo.widget.ActionSheetUtils;
import cn.valririo.widget.CustomTextPicker;

import com.jalreza.homedraw.R;

import java.util.List;

public class JiaAddLoopDialog extends ActionSheetUtils implements View.OnClickListener {

    private Activity activity;

    /**
     * Optional; when it is null, both buttons only dismiss.
     */
    private OnDialogClickListener<JiaDistributionBoxBean.EletricCurrentRoutes> listener;
    private DialogViewHolder holder;
    private JiaDistributionBoxBean.EletricCurrentRoutes routes;
    /**
     * Set by setData; each list supplies the options for one field, matched in onClick.
     */
    private List<String> eletricAvaliableRoutesList,voltageSpecList,pipeSpecList,wireSpecList;
    private CustomTextPicker customTextPicker;

    @Override
    protected ViewInitHandler initDialogView(final Activity activity, final Dialog dialog, final View layout) {
        this.activity=activity;
        routes=new JiaDistributionBoxBean.EletricCurrentRoutes();
        return new ViewInitHandler() {
            @Override
            public void execute() {
                holder = new DialogViewHolder();
                ViewUtils.getInstance().viewInject(layout, holder);
                initTextPicker();
                initListener();
            }
        };
    }

    /**
     * Returns this so the listener can be set in a call chain.
     */
    public ActionSheetUtils setDialogListener(OnDialogClickListener<JiaDistributionBoxBean.EletricCurrentRoutes> listener) {
        this.listener = listener;
        return this;
    }

    public void setData(List<String> eletricAvaliableRoutesList,
                        List<String> voltageSpecList,
                        List<String> pipeSpecList,
                        List<String> wireSpecList) {
        this.eletricAvaliableRoutesList = eletricAvaliableRoutesList;
        this.voltageSpecList = voltageSpecList;
        this.pipeSpecList = pipeSpecList;
        this.wireSpecList = wireSpecList;
    }

    private void initTextPicker() {
        // One picker is shared by all four fields. The tapped TextView's id decides which route
        // field gets the chosen text: breaker goes to
        // voltage_spec, spool to pipe_spec, cable to wire_spec and position to name.
        customTextPicker = new CustomTextPicker(activity, new CustomTextPicker.ResultHandler() {
            @Override
            public void handle(TextView textView, String selectedText) {
                textView.setText(selectedText);

                switch (textView.getId()){
                    case R.id.txt_select_position:
                        routes.name=selectedText;
                        break;
                    case R.id.txt_select_spool:
                        routes.pipe_spec=selectedText;
                        break;
                    case R.id.txt_select_cable:
                        routes.wire_spec=selectedText;
                        break;
                    case R.id.txt_select_breaker:
                        routes.voltage_spec=selectedText;
                        break;
                    default:
                        break;

                }
            }
        });
        customTextPicker.setIsLoop(false);
    }

    private void initListener() {
        holder.txt_select_position.setOnClickListener(this);
        holder.txt_select_breaker.setOnClickListener(this);
        holder.txt_select_spool.setOnClickListener(this);
        holder.txt_select_cable.setOnClickListener(this);
        holder.tv_cancel.setOnClickListener(this);
        holder.tv_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.txt_select_position:
                // The content is replaced before every show because the one picker serves all four
                // fields.
                customTextPicker.setContent(eletricAvaliableRoutesList);
                customTextPicker.show((TextView) v);
                break;
            case R.id.txt_select_breaker:
                customTextPicker.setContent(voltageSpecList);
                customTextPicker.show((TextView) v);
                break;
            case R.id.txt_select_spool:
                customTextPicker.setContent(pipeSpecList);
                customTextPicker.show((TextView) v);
                break;
            case R.id.txt_select_cable:
                customTextPicker.setContent(wireSpecList);
                customTextPicker.show((TextView) v);
                break;
            case R.id.tv_cancel:
                dismiss(dialog);
                // Dismiss runs before the listener is told about the cancel.
                if(listener!=null) {
                    listener.onCancelClick(dialog);
                }
                break;
            case R.id.tv_confirm:
                dismiss(dialog);
                if(listener!=null)
                    listener.onConfirmClick(dialog,routes);
                break;
        }
    }

    @Override
    protected int geDialogLayout() {
        return R.layout.jia_addloop_dialog;
    }

    /**
     * Filled by ViewUtils.viewInject from the inflated layout inside initDialogView.
     */
    private class DialogViewHolder implements UnMixable {
        TextView txt_select_position, txt_select_breaker,txt_select_spool,txt_select_cable,tv_confirm,tv_cancel;
    }
}
