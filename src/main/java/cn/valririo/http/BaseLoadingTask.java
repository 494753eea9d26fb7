/*
 * Extends the simple task so the given activity shows a progress dialog before the work starts and
 * hides it once the result arrives. The dialog shows the custom tip text when one was given.
 */
package cn.valririo.http;

import cn.valririo.toolkit.BaseActivity;

import com.jalreza.utils.EmptyUtils;

public abstract class BaseLoadingTask<T> extends BaseSimpleTask<T> {

    private BaseActivity activity;
    private String tips;

    public BaseLoadingTask(BaseActivity activity) {
        this.activity = activity;
    }

    public BaseLoadingTask(BaseActivity activity, String tips) {
        this.activity = activity;
        this.tips = tips;
    }

    @Override
    protected void myOnPreExecute() {
        super.myOnPreExecute();
        // The superclass hook has already run, so a null activity only skips the dialog.
        if (activity == null)
            return;
        if (EmptyUtils.isEmpty(tips)) {
            activity.showProgressDialog();
        } else {
            activity.showProgressDialog(tips);
        }
    }

    @Override
    protected void myOnPostExecute(T result) {
        super.myOnPostExecute(result);
        // The dialog is hidden after the superclass post-execute hook, so any UI work done there
        // happens while the dialog is still visible.
        if (activity != null) {
            activity.hideProgressDialog();
        }
    }
}
