/*
 * Sets the order in which a screen is built. onCreate sets the layout from getLayoutResId and
 * calls toInit, which by default calls init. init runs initDataBeforeView (whose default calls
 * isToken), initView, initDataAfterView, initListener and doSomeOthers in that order. initView
 * takes the holder from initViewHolder and passes it, with the activity, to ViewUtils.viewInject
 * before initViewDisplay runs.
 */
package cn.valririo.toolkit;

import android.os.Bundle;

import cn.valririo.common.UnMixable;
import cn.valririo.common.ViewUtils;

public abstract class BaseTemplateActivity extends SwipeBackActivity {
    protected UnMixable unMixable;

    protected abstract int getLayoutResId();

    protected abstract UnMixable initViewHolder();

    /**
     * An override that does not call super skips isToken.
     */
    protected void initDataBeforeView(Bundle savedInstanceState) {
        isToken();
    }

    protected void initViewDisplay(Bundle savedInstanceState) {}

    protected void initDataAfterView(Bundle savedInstanceState) {}

    protected void initListener(Bundle savedInstanceState) {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before toInit, so every hook runs against an inflated view tree.
        setContentView(getLayoutResId());
        toInit(savedInstanceState);
    }

    /**
     * Overriding this replaces or delays the whole init sequence; the default runs it at once.
     */
    protected void toInit(Bundle savedInstanceState) {init(savedInstanceState);}

    protected void init(Bundle savedInstanceState) {
        initDataBeforeView(savedInstanceState);
        initView(savedInstanceState);
        initDataAfterView(savedInstanceState);
        initListener(savedInstanceState);
        doSomeOthers(savedInstanceState);
    }

    private void initView(Bundle savedInstanceState) {
        unMixable = initViewHolder();
        ViewUtils.getInstance().viewInject(activity, unMixable);
        initViewDisplay(savedInstanceState);
    }

    protected void doSomeOthers(Bundle savedInstanceState) {}

    protected void isToken() {}


}
