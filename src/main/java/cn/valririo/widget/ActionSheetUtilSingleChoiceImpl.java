/*
 * A shared, single-choice bottom action sheet built on ActionSheetUtils. A caller passes a title,
 * a list adapter and an item click listener to createAndShowDialog, which stores them in fields
 * and then hands off to the base class. When the base class first builds the dialog, it runs the
 * handler from initDialogView, and that handler reads those fields to fill in the title, the list
 * and a cancel footer. The base class builds the dialog only once and reuses it, so views wired on
 * the first call keep the adapter and listener they were given then.
 */
package cn.valririo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.adapter.ActionSheetListAdapter;
import cn.valririo.common.ViewUtils;

import com.jalreza.homedraw.R;
import com.jalreza.utils.StringUtils;

public class ActionSheetUtilSingleChoiceImpl extends ActionSheetUtils {

    /**
     * Created lazily by getInstance and then reused, so the stored activity, title, adapter and
     * listener carry over from one call to the next.
     */
    private static ActionSheetUtilSingleChoiceImpl instance = null;
    
    private Activity activity;
    
    private String title;
    
    private ActionSheetListAdapter listAdapter;
    
    private AdapterView.OnItemClickListener onItemClickListener;
    
    public static ActionSheetUtilSingleChoiceImpl getInstance() {
        if (instance == null) {
            instance = new ActionSheetUtilSingleChoiceImpl();
        }
        return instance;
    }
    
    public Dialog createAndShowDialog(Activity activity, String title, ActionSheetListAdapter listAdapter, 
            AdapterView.OnItemClickListener onItemClickListener) {
        // These fields must be assigned before the base call, because the handler returned by
        // initDialogView reads them when the dialog is first built.
        this.activity = activity;
        this.title = title;
        this.listAdapter = listAdapter;
        this.onItemClickListener = onItemClickListener;
        
        return this.createAndShowDialog(activity);
    }
    
    /**
     * 一句代码设置 ActionSheet 样式
     * 
     * @param dialog
     * @param layout
     * @param title
     * @param listAdapter
     * @param onItemClickListener
     */
    public void initActionSheetView(Dialog dialog, View layout, String title, ActionSheetListAdapter listAdapter, 
            AdapterView.OnItemClickListener onItemClickListener) {
        // The view ids must exist in the layout returned by geDialogLayout. The inflater below
        // comes from the activity field rather than a parameter, so createAndShowDialog must have
        // set that field first.
        TextView tvTitle = (TextView)layout.findViewById(R.id.tv_dialog_title);
        ListView listView = (ListView)layout.findViewById(R.id.list_view);
        
        // 加入底部取消按钮
        LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = layoutInflater.inflate(R.layout.widget_action_sheet_cancel, null);
        TextView tvFinish = (TextView)footerView.findViewById(R.id.tv_finish);
        // The footer is added before setAdapter, which older ListView versions require. The
        // footer's own cancel text closes the sheet.
        listView.addFooterView(footerView);
        
        // 设置标题
        ViewUtils.getInstance().setContent(tvTitle, StringUtils.getString(title, "请选择操作"));
        // 设置列表
        listView.setAdapter(listAdapter);
        // 设置点击事件
        listView.setOnItemClickListener(onItemClickListener);
        // Dismissing goes through the base dismiss, which does nothing if the dialog is no longer
        // showing.
        tvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(dialog);
            }
        });
    }

    @Override
    protected int geDialogLayout() {
        return R.layout.layout_dialog_action_sheet;
    }

    /**
     * view加载函数
     */
    @Override
    protected ViewInitHandler initDialogView(final Activity activity, 
            final Dialog dialog, final View layout) {
        // View setup is deferred into a handler, so the base createDialog controls when it runs:
        // after inflation and before setContentView.
        return new ViewInitHandler() {
            @Override
            public void execute() {
                initActionSheetView(dialog, layout, title,
                        listAdapter, onItemClickListener);
            }
        };
    }
}
