/*
 * Shows a bottom-anchored, full-width picker window for choosing one string from a list passed in
 * the launching Intent, and reports the choice through a local broadcast. onCreate first sets up
 * the window, then initView looks up the views, and only then are the Intent extras applied,
 * because setContent writes into the picker view that initView finds. The picker's select listener
 * and setContent both write selectedContent. The confirm button sends that value as "string_extra"
 * of an "action_update_freedom_material" broadcast. finish() is overridden so both cancel and
 * confirm close with the close animations read from the theme.
 */
package com.jalreza.homedraw.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.valririo.common.Utils;
import cn.valririo.widget.DatePickerView;

import com.jalreza.homedraw.R;

import java.util.List;

/**
 * 自由材质选择窗
 */
public class CustomTextPickerDialogActivity extends Activity
{
    private TextView tv_cancle, tv_select, tv_title;
    private DatePickerView pv_content;
    /**
     * Current choice; stays null when setContent gets a null or empty list and the picker never
     * reports a selection.
     */
    private String selectedContent;
    /**
     * Reference to this instance, used as the Context inside the anonymous click listeners.
     */
    private CustomTextPickerDialogActivity activity;
    /**
     * Resource ids of the theme's close animations, filled by setDialogActivityAnimation and
     * applied in finish(); each is 0 if the theme does not define it.
     */
    protected int activityCloseEnterAnimation;
    protected int activityCloseExitAnimation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_text_picker);
        activity = this;
        setDialogActivityAnimation();
        initView();
        // Extras: boolean_extra switches looping scroll, string_extra is appended to the title
        // prefix, and bean_extra is the string list to choose from.
        boolean isLoop = getIntent().getBooleanExtra("boolean_extra", false);
        pv_content.setIsLoop(isLoop);
        String text_title = getIntent().getStringExtra("string_extra");
        tv_title.setText("请选择" + text_title);
        setContent(getIntent().getStringArrayListExtra("bean_extra"));
    }

    /**
     * Sets up navigation bar hiding when the device has one, reads the close animations from the
     * theme, then docks the window to the bottom at full width.
     */
    private void setDialogActivityAnimation()
    {
        //标记，确保悬浮下方虚拟菜单消失后，一直处于“全面屏”状态
        if (Utils.checkDeviceHasNavigationBar(this))
        {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            // Whenever the system UI visibility changes, the flags are replaced with layout-stable
            // and layout-hide-navigation, plus immersive-sticky on KitKat and later or low-profile
            // before it.
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
            {
                @Override
                public void onSystemUiVisibilityChange(int visibility)
                {
                    //标记，确保悬浮下方虚拟菜单消失后，一直处于“全面屏”状态
                    int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    {
                        uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    }
                    else
                    {
                        uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
                    }
                    getWindow().getDecorView().setSystemUiVisibility(uiOptions);
                }
            });
        }

        //读取主题中的窗口关闭动画
        int animWindowDialog = 0;
        // Two-step lookup: first the window animation style resource of the current theme, then
        // the close enter and exit attributes inside that style; each TypedArray is recycled after
        // reading.
        TypedArray a = getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowAnimationStyle});
        animWindowDialog = a.getResourceId(0, 0);
        a.recycle();
        a = null;
        final int[] attrs = {android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation};
        a = getTheme().obtainStyledAttributes(animWindowDialog, attrs);
        activityCloseEnterAnimation = a.getResourceId(0, 0);
        activityCloseExitAnimation = a.getResourceId(1, 0);
        a.recycle();

        // Bottom gravity together with a MATCH_PARENT width makes the activity sit as a sheet
        // along the bottom edge.
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    private void initView()
    {
        tv_cancle = findViewById(R.id.tv_cancle);
        tv_select = findViewById(R.id.tv_select);
        tv_title = findViewById(R.id.tv_title);

        pv_content = findViewById(R.id.pv_content);

        tv_cancle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        tv_select.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent("action_update_freedom_material");
                intent.putExtra("string_extra", selectedContent);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                finish();
            }
        });

        // Keeps selectedContent in step with whatever the picker reports as selected.
        pv_content.setOnSelectListener(new DatePickerView.onSelectListener()
        {
            @Override
            public void onSelect(String text)
            {
                selectedContent = text;
            }
        });
    }

    /**
     * 设置底部数据
     */
    public void setContent(List<String> content)
    {
        // A null or empty list leaves the picker untouched. Otherwise the first item is
        // preselected and stored, and scrolling is enabled only for two or more items, so a
        // one-item list stays fixed.
        if (content != null && content.size() > 0)
        {
            pv_content.setData(content);
            pv_content.setSelected(0);
            pv_content.setCanScroll(content.size() > 1);
            selectedContent = content.get(0);
        }
    }

    @Override
    public void finish()
    {
        super.finish();
        // Called right after super.finish() so that the theme's close animations play for this
        // exit.
        overridePendingTransition(activityCloseEnterAnimation, activityCloseExitAnimation);
    }
}
