/*
 * Adds a title bar to the template screen. initViewDisplay is final: it always wires the nav
 * views, then runs initViewDisplayHead and initViewDisplayBody. The left nav view calls
 * onBackClick, which finishes the activity by default. The right icon and right text views get
 * listeners that do nothing, and any of the three views missing from the layout is skipped.
 * initViewHolder must return a TitleViewHolder.
 */
package cn.valririo.toolkit;

import android.os.Bundle;
import android.view.View;

import cn.valririo.common.NavClickListener;
import cn.valririo.holder.TitleViewHolder;

import com.jalreza.homedraw.R;

public abstract class BaseTitleActivity extends BaseTemplateActivity implements NavClickListener {

    @Override
    public final void initViewDisplay(Bundle savedInstanceState) {
        initNavListener();
        initViewDisplayHead(savedInstanceState);
        initViewDisplayBody(savedInstanceState);
    }
    protected abstract void initViewDisplayHead(Bundle savedInstanceState);

    protected void initViewDisplayBody(Bundle savedInstanceState) {}

    @Override
    protected abstract int getLayoutResId();

    @Override
    protected abstract TitleViewHolder initViewHolder();

    @Override
    protected void initDataAfterView(Bundle savedInstanceState) {}

    /**
     * Each call sets new listeners, replacing any listener set earlier on those views.
     */
    public void initNavListener() {
        initNavListenerLeft();
        initNavListenerTvRight();
        initNavListenerRight();
    }

    /**
     * The empty listener still makes the view clickable, so taps are consumed with no action.
     * Override this method to give the right icon a behaviour; initNavListenerTvRight works the
     * same way for the right text.
     */
    public void initNavListenerRight() {
        View view = findViewById(R.id.mjsdk_nav_right);
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // no action by default
            }
        });
    }

    public void initNavListenerTvRight() {
        View view = findViewById(R.id.mjsdk_nav_right_txt);
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // no action by default
            }
        });
    }

    public void initNavListenerLeft() {
        View view = findViewById(R.id.mjsdk_nav_left);
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick(v);
            }
        });
    }

    /**
     * The default back action finishes the activity, and an override replaces it for the left nav
     * button.
     */
    @Override
    public void onBackClick(View v) {
        finish();
    }
}
