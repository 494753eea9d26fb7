/*
 * Base for the app's fragments. It inflates the layout that a subclass names through
 * getLayoutResId, stores the host as a BaseActivity once the activity is created, and logs each
 * lifecycle callback under the subclass's simple class name. An isDestroyed flag is cleared in
 * onCreateView, set in onDestroyView and onDestroy, and gates hideProgressDialog. A lazily built,
 * non-cancelable loading dialog is shared by the show and hide methods, and empty hook methods let
 * subclasses react to visibility, refresh and dialog dismissal.
 */
package cn.valririo.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.valririo.common.CallBack;
import cn.valririo.common.LogUtil;
import cn.valririo.dialog.LoadingDialog;
import cn.valririo.toolkit.BaseActivity;

public abstract class BaseFragment extends Fragment {

    /**
     * Set only in onActivityCreated, so it is null before then; the dialog and options-menu
     * helpers read it.
     */
    public BaseActivity activity;
    public boolean isDestroyed;
    /**
     * Evaluated per instance, so it holds the concrete subclass's name, for example
     * CloudRendererFragment, rather than BaseFragment.
     */
    private final String TAG = getClass().getSimpleName();
    public View view;
    protected boolean isVisibleToUser = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        this.view = inflater.inflate(getLayoutResId(), container, false);
        isDestroyed = false;
        LogUtil.trace(TAG, "# onCreateView() invoked!!");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The cast requires the host to be a BaseActivity; any other host throws
        // ClassCastException here. The field is assigned before the superclass call.
        activity = (BaseActivity) getActivity();
        LogUtil.trace(TAG, "# onActivityCreated() invoked!!");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.trace(TAG, "# onResume() invoked!!");
        invalidateOptionsMenu();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        LogUtil.trace(TAG, "# onDestroy() invoked!!");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isDestroyed = true;
        LogUtil.trace(TAG, "# onDestroyView() invoked!!");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.trace(TAG, "# onDetach() invoked!!");
        invalidateOptionsMenu();
    }

    private void invalidateOptionsMenu() {
        // The null check covers calls that come before onActivityCreated has stored the host.
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.trace(TAG, "# onPause() invoked!!");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.trace(TAG, "# onStart() invoked!!");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.trace(TAG, "# onStop() invoked!!");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtil.trace(TAG, "# onAttach() invoked!!");
    }

    public <T> void onCallBack(CallBack<T> call, T data) {
        call.execute(data);
    }

    public void onVisibility() {
        isVisibleToUser = true;
    }

    public void onInvisibility() {

    }

    public void onRefreshView() {

    }

    protected abstract int getLayoutResId();


    /**********************加载框*************************/
    protected LoadingDialog progressDialog;
    /**
     * 初始化加载框
     */
    private void initProgressDialog() {
        // Built with the activity field, so showProgressDialog must be called after
        // onActivityCreated.
        progressDialog = new LoadingDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BaseFragment.this.onProgressDlgDismiss();
            }
        });

        // The dialog is not cancelable, so this listener dismisses it on a back-key press down,
        // and that dismissal reaches onProgressDlgDismiss through the listener above. Returning
        // false leaves the key event unconsumed.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    BaseFragment.this.progressDialog.dismiss();
                }
                return false;
            }
        });
    }


    public void onProgressDlgDismiss() {

    }

    public void showProgressDialog() {
        // Repeated calls reuse one dialog and only replace its message; show runs only when the
        // dialog is not already visible.
        if (progressDialog == null) {
            initProgressDialog();
        }
        progressDialog.setMessage("加载中...");
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void showProgressDialog(String message) {
        if (progressDialog == null) {
            initProgressDialog();
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        try {
            // Skips the dismiss when the dialog was never built or is hidden, when the host was
            // never stored, or when the view or fragment is destroyed. Any exception from dismiss
            // is printed, not thrown.
            if (progressDialog != null && progressDialog.isShowing() && activity != null && !isDestroyed) {
                progressDialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
