/*
 * A modal dialog for adding an extra item to a quotation. Tapping the name field opens a selection
 * activity, and the chosen entry comes back through setData. The user then types a quantity, and
 * confirm checks the name, selection and quantity before passing a filled JiaBaoJiaItemBean to the
 * listener. Entry and exit animations play on the window's content view. dismissWithAnimation only
 * starts the exit animation, and the real dismiss happens once that animation ends.
 */
package cn.valririo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.bean.JiaBaoJiaItemBean;
import cn.valririo.bean.JiaBaoJiaTemplateBean;
import cn.valririo.listener.OnDialogClickListener;
import cn.valririo.listener.OptAnimationLoader;
import cn.valririo.toolkit.IntentUtil;

import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;

public class AddOtherBaoJiaDialog extends Dialog implements View.OnClickListener{

    private Context context;
    /**
     * Both animations are loaded in the constructor and cast to AnimationSet, so the modal_in and
     * modal_out resources must be animation sets.
     */
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    private View mDialogView;
    private  OnDialogClickListener<JiaBaoJiaItemBean> mClickListener;
    private JiaBaoJiaTemplateBean.Quotation selectedData;

    Button cancelButton;
    Button confirmButton;
    LinearLayout layoutButton;
    LinearLayout loading;
    TextView titleText;
    TextView editName;
    EditText editNumber;
    View viewButtonLine;
    View viewButtonLineHorizontal;

    public AddOtherBaoJiaDialog(@NonNull Context context) {
        super(context,R.style.alert_dialog);
        this.context=context;
        setCancelable(true);
        // The back key closes the dialog, but a touch outside it does not.
        setCanceledOnTouchOutside(false);

        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);//加载动画
        mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);

        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //当退出动画播放完毕后,就真正执行dismiss
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        AddOtherBaoJiaDialog.super.dismiss();
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_other_baojia_dialog);
        titleText = (TextView)findViewById(R.id.title_text);
        editName = (TextView) findViewById(R.id.edit_name);
        editNumber = (EditText)findViewById(R.id.edit_number);
        viewButtonLineHorizontal = findViewById(R.id.view_button_line_horizontal);
        confirmButton = (Button)findViewById(R.id.confirm_button);
        viewButtonLine = findViewById(R.id.view_button_line);
        cancelButton = (Button)findViewById(R.id.cancel_button);
        layoutButton = (LinearLayout)findViewById(R.id.layout_button);
        loading = (LinearLayout)findViewById(R.id.loading);

        // mDialogView is null until onCreate runs. onStart and dismissWithAnimation use it, so
        // both depend on show having created the dialog first.
        mDialogView = getWindow().getDecorView()
                .findViewById(android.R.id.content);

        editName.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
    }


    public AddOtherBaoJiaDialog setClickListener(OnDialogClickListener<JiaBaoJiaItemBean> mClickListener) {
        this.mClickListener=mClickListener;
        return this;
    }


    @Override
    protected void onStart() {
        // The entry animation replays every time the dialog starts.
        mDialogView.startAnimation(mModalInAnim);
    }


    public void dismissWithAnimation() {
        mDialogView.startAnimation(mModalOutAnim);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel_button:
                // The exit animation starts before the listener is told, so the dialog is still on
                // screen while onCancelClick runs.
                dismissWithAnimation();
                if(mClickListener!=null){
                    mClickListener.onCancelClick(this);
                }
                break;
            case R.id.confirm_button:
                // With no listener set, confirm skips every check and simply closes the dialog.
                if(mClickListener!=null){
                    // Both the name text and a selected entry are required. The field's hint is
                    // shown as the prompt.
                    if(editName.getText().toString().trim().isEmpty() || selectedData == null ){
                        ToastUtil.showMessage(editName.getHint().toString());
                        return;
                    }
                    if(editNumber.getText().toString().trim().isEmpty()){
                        ToastUtil.showMessage("请输入增项的数量");
                        return;
                    }
                    // parseDouble throws NumberFormatException on text it cannot read, and nothing
                    // here catches it.
                    double num = Double.parseDouble(editNumber.getText().toString().trim().isEmpty()?"0" : editNumber.getText().toString().trim());
                    // Only an exact zero is rejected; for example, -2 passes this check.
                    if(num == 0){
                        ToastUtil.showMessage("数量必须大于0");
                        return;
                    }
                    // The same bean is reused across confirms, so each onConfirmClick receives the
                    // same object with its fields overwritten.
                    if(baoJiaItemModel == null){
                        baoJiaItemModel = new JiaBaoJiaItemBean();
                    }
                    baoJiaItemModel.name = selectedData.name;
                    baoJiaItemModel.price = selectedData.price;
                    // The quantity is stored as trimmed text; for example, " 3.5 " becomes "3.5".
                    baoJiaItemModel.num = editNumber.getText().toString().trim().isEmpty() ? "0" : editNumber.getText().toString().trim();
                    baoJiaItemModel.isCount = true;
                    mClickListener.onConfirmClick(this,baoJiaItemModel);
                }
                // Reached only when the checks pass or no listener is set; failed checks return
                // above and leave the dialog open.
                dismissWithAnimation();
                break;
            case R.id.edit_name:
                //选择增项
                IntentUtil.getInstance().toJiaSelectNeedItemActivity((Activity) context, -1, true,null,3);
                break;
        }
    }

    private JiaBaoJiaItemBean baoJiaItemModel;
    /**
     * editName is assigned in onCreate, so setData must come after the dialog has been shown, and
     * data must not be null.
     */
    public void setData(JiaBaoJiaTemplateBean.Quotation data) {
        this.selectedData = data;
        editName.setText(selectedData.name);
    }
}
