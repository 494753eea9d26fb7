/*
 * A full-width picker dialog, anchored to the bottom of the screen, for choosing one string from a
 * list shown in a DatePickerView. setContent loads the options and preselects the first one, and
 * each scroll that reports a selection replaces selectedContent. show(view) remembers the target
 * TextView, and the select button passes that view and the current selection to the handler before
 * closing. setContent should run before the user confirms; otherwise the handler receives a null
 * selection.
 */
package cn.valririo.widget;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalreza.homedraw.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomTextPicker {
    private Context context;
    private Dialog textPickerDialog;
    private boolean isSystemAlert;
    private ResultHandler handler;

    public interface ResultHandler {
        /**
         * view is the TextView given to show, and content is the selected string.
         */
        void handle(TextView view, String content);
    }

    private TextView tv_cancle,tv_select,tv_title;
    private DatePickerView pv_content;

    /**
     * Starts as null. setContent sets it to the first item, and each onSelect callback updates it.
     */
    private String selectedContent;
    private TextView parent_view;

    public CustomTextPicker(Context context,ResultHandler handler) {
       this(context,false,handler);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public CustomTextPicker(Context context,boolean isSystemAlert,ResultHandler handler) {
        this.context = context;
        this.handler = handler;
        this.isSystemAlert = isSystemAlert;

        //初始化Dialog
        initDialog();

        initView();
    }

    private void initDialog() {
        if (textPickerDialog == null)
        {
            textPickerDialog = new Dialog(context, R.style.DateDialog);
            //无标题
            textPickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //设置Dialog内容为自定义布局
            textPickerDialog.setContentView(R.layout.custom_text_picker);
            //设置Dialog大小、位置
            Window window = textPickerDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = dm.widthPixels;
            window.setAttributes(params);
        }
    }

    private void initView()
    {
        tv_cancle = (TextView) textPickerDialog.findViewById(R.id.tv_cancle);
        tv_select = (TextView) textPickerDialog.findViewById(R.id.tv_select);
        tv_title = (TextView) textPickerDialog.findViewById(R.id.tv_title);
        pv_content = (DatePickerView) textPickerDialog.findViewById(R.id.pv_content);

        tv_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                textPickerDialog.dismiss();
            }
        });
        tv_select.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (handler!=null)
                    handler.handle(parent_view, selectedContent);
                textPickerDialog.dismiss();
            }
        });

        pv_content.setOnSelectListener(new DatePickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                selectedContent = text;
            }
        });

    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        // The title is prefixed; for example, setTitle("颜色") shows "请选择颜色".
        tv_title.setText("请选择" + title);
    }

    /**
     * 设置内容
     */
    public void setContent(String[] arr) {
        // A null array throws from Arrays.asList here, whereas the List overload ignores null. The
        // copy into an ArrayList hands the picker a list that can grow.
        setContent(new ArrayList<String>(Arrays.asList(arr)));
    }

    public void setTag() {

    }

    /**
     * 设置内容
     */
    public void setContent(List<String> data) {
        // A null or empty list leaves the previous options and selection unchanged.
        if (data!=null && data.size()>0)
        {
            pv_content.setData(data);
            pv_content.setSelected(0);
            // Scrolling is enabled only for two or more items; a one-item list stays fixed.
            pv_content.setCanScroll(data.size()>1);
            // Matches setSelected(0), so confirming without scrolling returns the first item.
            selectedContent = data.get(0);
        }
    }

    /**
     * 显示对话框
     */
    public void show(TextView view)
    {
        this.parent_view = view;
        try {
            textPickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show(TextView view, String content)
    {
        // This method does not itself assign selectedContent; that changes only through setContent
        // or the onSelect callback.
        pv_content.setSelected(content);
        show(view);
    }

    /**
     * 是否循环滚动
     * @param isLoop 是否循环
     */
    public void setIsLoop(boolean isLoop)
    {
        // Passed straight to the picker view.
        pv_content.setIsLoop(isLoop);
    }
}
