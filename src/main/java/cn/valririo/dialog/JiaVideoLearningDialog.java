/*
 * Bottom-sheet dialog that offers the user an instructions video. The agree and ignore images work
 * as a two-state toggle: exactly one is visible, and clicking either image, the title or the
 * header swaps them. Play calls callBack.execute() and then dismisses; if the agree image is
 * showing at that moment, it also sets the account's video pop flag to false. Close dismisses and
 * then calls callBack.execute(1). Views come from DialogViewHolder, which is injected in
 * initDialogView.
 */
package cn.valririo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.common.CallBack;
import cn.valririo.common.UnMixable;
import cn.valririo.common.ViewUtils;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.widget.ActionSheetUtils;

import com.jalreza.homedraw.R;

/**
 * 跳转到操作说明
 */
public class JiaVideoLearningDialog extends ActionSheetUtils implements View.OnClickListener {
    private CallBack callBack;
    private String content;
    private DialogViewHolder holder;
    private boolean show;
    private Activity activity;

    /**
     * The one-argument constructor leaves content null and show false.
     */
    public JiaVideoLearningDialog(CallBack callBack,String content,boolean show) {
        this.callBack = callBack;
        this.content = content;
        this.show = show;
    }

    public JiaVideoLearningDialog(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected int geDialogLayout() {
        return R.layout.jia_video_learning_dialog;
    }

    @Override
    protected ViewInitHandler initDialogView(final Activity activity, final Dialog dialog, final View layout) {
        this.activity = activity;
        return new ViewInitHandler() {
            public void execute() {
                holder = new DialogViewHolder();
                ViewUtils.getInstance().viewInject(layout, holder);
                setUpListener();
            }
        };
    }

    @Override
    public void initActionSheetLocation(Dialog dialog) {
        // Replaces the base positioning entirely, since super is not called; only the window
        // animation style is set.
        dialog.getWindow().setWindowAnimations(R.style.myDialogAnim);
    }

    private void setUpListener() {
        holder.video_agree.setOnClickListener(this);
        holder.video_ignore.setOnClickListener(this);
        holder.video_close.setOnClickListener(this);
        holder.video_play.setOnClickListener(this);
        holder.txt_title.setOnClickListener(this);
        holder.layout_head.setOnClickListener(this);
    }

    /**
     * Needs the holder, so it works only after initDialogView's execute has run; before that,
     * holder is still null.
     */
    public  void setTitleText(String content)
    {
        holder.txt_title.setText(content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_head:
            case R.id.txt_title:
                // Swaps whichever image is showing: if agree is visible it switches to ignore,
                // otherwise to agree; the agree and ignore cases below each force one fixed state.
                if(holder.video_agree.getVisibility()==View.VISIBLE){
                    holder.video_ignore.setVisibility(View.VISIBLE);
                    holder.video_agree.setVisibility(View.GONE);
                }else {
                    holder.video_ignore.setVisibility(View.GONE);
                    holder.video_agree.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.video_agree:
                holder.video_ignore.setVisibility(View.VISIBLE);
                holder.video_agree.setVisibility(View.GONE);
                break;
            case R.id.video_ignore:
                holder.video_ignore.setVisibility(View.GONE);
                holder.video_agree.setVisibility(View.VISIBLE);
                break;
            case R.id.video_close:
                // Close dismisses first and then calls execute(1), while play calls execute() with
                // no argument.
                dismiss(dialog);
                if(null != callBack)
                    callBack.execute(1);
                break;
            case R.id.video_play:
                if (null != callBack) {
                    // The flag is cleared only when agree is visible at play time; with ignore
                    // showing it stays as it was, and the dialog is dismissed even when callBack
                    // is null.
                    if(holder.video_agree.getVisibility()==View.VISIBLE)
                        AccountManager.getInstance().setVideoPopFlag(false);
                    callBack.execute();
                }
                dismiss(dialog);
                break;
        }
    }

    /**
     * ViewUtils.viewInject fills these fields from the inflated layout; setUpListener and onClick
     * reach the views through them.
     */
    private class DialogViewHolder implements UnMixable {

        LinearLayout layout_head;
        ImageView video_play;
        ImageView video_ignore;
        ImageView video_agree;
        ImageView video_close;
        TextView txt_title;

    }


}
