/*
 * Common base for the app's activities. onCreate registers the activity with AppManager, applies
 * the status bar settings, keeps the support FragmentManager, and starts analytics and push;
 * finish, onActivityResult and the home menu item add shared behaviour. A loading dialog is built
 * lazily and shown or hidden through showProgressDialog and hideProgressDialog. Keyboard show and
 * hide requests wait 200 ms on a Timer, then run on a handler that holds the activity only weakly.
 * Subclasses hook in through intentAnim, finishAnim, onProgressDlgDismiss and onRefreshView, which
 * are empty here.
 */
package cn.valririo.toolkit;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.valririo.common.FragmentUtil;
import cn.valririo.common.LogUtil;
import cn.valririo.common.UmengPushUtil;
import cn.valririo.common.Utils;
import cn.valririo.common.manager.AppManager;
import cn.valririo.dialog.LoadingDialog;
import cn.valririo.util.StatusBarUtil;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jalreza.homedraw.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends FragmentActivity {

    /**
     * Simple name of the runtime subclass, so log lines name the concrete activity rather than
     * BaseActivity.
     */
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Set false in onCreate and true in onDestroy, and hideProgressDialog reads it before
     * dismissing.
     */
    public boolean isDestroyed;
    public FragmentManager fragmentManager;
    private View main;
    protected LoadingDialog progressDialog;
    /**
     * The same object as this, but only assigned in onCreate. Methods that use it, such as
     * initProgressDialog and the XRecyclerView setup, must run after onCreate.
     */
    protected BaseActivity activity;
    /**
     * Created during construction, so the handler binds to the looper of the thread that builds
     * the activity. The delayed keyboard work runs there rather than on the Timer thread.
     */
    private MyHandler mHandler = new MyHandler(this);
    /**
     * Static and holding a WeakReference, so queued messages keep no strong reference to the
     * activity.
     */
    private static class MyHandler extends Handler {
        private WeakReference<Context> reference;
        public MyHandler(Context context) {
            reference = new WeakReference<>(context);
        }
        @Override
        public void handleMessage(Message msg) {
            // Null once the activity has been collected, and in that case the message is dropped
            // without effect.
            BaseActivity activity = ((BaseActivity) reference.get());
            if (activity != null) {
                // what 1 shows the keyboard for the EditText in obj, and what 2 hides it. These
                // are the codes sent by showInputMethod and hintInputMethod.
                switch (msg.what) {
                    case 1:
                        // Any obj that is not an EditText ends handling of the message with no
                        // effect.
                        if (msg.obj != null && msg.obj instanceof EditText) {
                            EditText editText = (EditText) msg.obj;
                            // The field is made focusable and given focus before showSoftInput,
                            // which acts on the focused view.
                            editText.setFocusable(true);
                            editText.setFocusableInTouchMode(true);
                            editText.requestFocus();
                            InputMethodManager imm = (InputMethodManager) editText.getContext()
                                    .getSystemService(INPUT_METHOD_SERVICE);
                            imm.showSoftInput(editText, 0);
                        } else {
                            return;
                        }
                        break;
                    case 2:
                        if (msg.obj != null && msg.obj instanceof EditText) {
                            EditText editText = (EditText) msg.obj;
                            InputMethodManager imm = (InputMethodManager) editText.getContext()
                                    .getSystemService(INPUT_METHOD_SERVICE);
                            // HIDE_NOT_ALWAYS leaves in place a keyboard that was forced open with
                            // SHOW_FORCED.
                            imm.hideSoftInputFromWindow(editText.getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        } else {
                            return;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so an override acts ahead of all other setup here. The base
        // version is empty.
        intentAnim();
        super.onCreate(savedInstanceState);
        LogUtil.trace(TAG, "# onCreate() invoked!!");
        // Applies the status bar mode with the white colour resource for every subclass. A
        // subclass that needs another colour must change it after this call.
        StatusBarUtil.getInstance(this).setStatusBarMode(true, R.color.jia_white);
        isDestroyed = false;
        activity = this;
        AppManager.addActivity(this);
        fragmentManager = getSupportFragmentManager();
        // Sets the analytics session continuation interval to 30000 ms (30 seconds) on every
        // activity creation.
        MobclickAgent.setSessionContinueMillis(30000);
        MobclickAgent.reportError(this, "");
        UmengPushUtil.getInstance().initPushOnAppStart(activity);
    }
    protected void intentAnim() {}
    /**
     * Sets up an XRecyclerView as a vertical list, with the pull arrow and a hidden footer at
     * least as wide as the screen. It must run after onCreate because it inflates with activity,
     * which is assigned there.
     */
    protected void initXRecyclerView(XRecyclerView mXRecyclerView) {
        mXRecyclerView.setArrowImageView(R.drawable.ic_pull_arrow);
        // Inflated with a null parent, so the layout params of the XML root are not applied.
        // setMinimumWidth then gives the footer the full screen width instead.
        View footView = LayoutInflater.from(activity).inflate(R.layout.footer_more_loading, null);
        footView.setVisibility(View.GONE);
        footView.setMinimumWidth(Utils.initScreenSize(activity).widthPixels);
        mXRecyclerView.setFootView(footView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mXRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Same setup as initXRecyclerView, but with a GridLayoutManager of spanCount columns.
     * spanCount must be at least 1, or GridLayoutManager rejects it.
     */
    protected void initGridXRecyclerView(XRecyclerView xRecyclerView,int spanCount) {
        xRecyclerView.setArrowImageView(R.drawable.ic_pull_arrow);
        View footView = LayoutInflater.from(activity).inflate(R.layout.footer_more_loading, null);
        footView.setVisibility(View.GONE);
        footView.setMinimumWidth(Utils.initScreenSize(activity).widthPixels);
        xRecyclerView.setFootView(footView);
        GridLayoutManager layoutManager = new GridLayoutManager(this,spanCount);
        xRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Does nothing below API 21. statusColor is a colour resource id resolved with getColor, not
     * an ARGB value, so passing a raw colour fails the resource lookup.
     */
    public static void setStatusBarColor(Activity activity, int statusColor) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            // The translucent status flag has to be cleared, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            // set, for the window to paint the bar in the colour given to setStatusBarColor.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(statusColor));
        }
    }

    /**
     * Built on first use and then reused. setCancelable(false) stops the default Back cancel, so
     * the key listener below is what lets Back dismiss it. Every dismissal reaches
     * onProgressDlgDismiss.
     */
    private void initProgressDialog() {
        progressDialog = new LoadingDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                onProgressDlgDismiss();
            }
        });
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    progressDialog.dismiss();
                }
                // Returns false so the key event is not consumed. The dismiss call above is what
                // closes the dialog on Back.
                return false;
            }
        });
    }

    public void onProgressDlgDismiss() {}

    /**
     * Creates the dialog if needed, resets the message to the default text, and shows it only if
     * it is hidden. Repeated calls therefore keep a single dialog on screen.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            initProgressDialog();
        }
        progressDialog.setMessage("请稍候...");
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Same as the no-argument form with a caller-chosen message. Calling it while the dialog is
     * shown only updates the text.
     */
    public void showProgressDialog(String title) {
        if (progressDialog == null) {
            initProgressDialog();
        }
        progressDialog.setMessage(title);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Dismisses only when the dialog is showing and the activity is not marked destroyed. Any
     * exception from dismiss is caught and printed, so a late call does not propagate an error to
     * the caller.
     */
    public void hideProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                if (activity != null && !isDestroyed) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the cursor to the end of any existing text, then sends message 1 after 200 ms. The
     * Timer thread only builds and sends the message; the focus and keyboard calls run in
     * MyHandler on the handler's thread.
     */
    protected void showInputMethod(final EditText editText) {
        String text = editText.getText().toString();
        if (text.length() > 0) {
            editText.setSelection(text.length());
        }
        // Each call creates a new Timer, with its own thread, to fire the single delayed task.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = mHandler.obtainMessage();
                message.what = 1;
                message.obj = editText;
                mHandler.sendMessage(message);
            }
        }, 200);
    }

    /*** 隐藏键盘 ***/
    protected void hintInputMethod(final EditText editText) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = mHandler.obtainMessage();
                message.what = 2;
                message.obj = editText;
                mHandler.sendMessage(message);
            }
        }, 200);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        LogUtil.trace(TAG, "# onDestroy() invoked!!");
    }

    @Override
    public void finish() {
        // Hides the keyboard before super.finish, and finishAnim runs last; the base finishAnim is
        // empty.
        Utils.hideInputMethod(this);
        super.finish();
        LogUtil.trace(TAG, "# finish() invoked!!");
        finishAnim();
    }

    protected void finishAnim() {}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        LogUtil.trace(TAG, "# onPrepareOptionsMenu() invoked!!");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.trace(TAG, "# onStop() invoked!!");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.trace(TAG, "# onStart() invoked!!");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item first pops the fragment back stack, and only when there is nothing to pop
        // does the activity finish. Every item returns true, so all items are reported as handled,
        // not just home.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (!fragmentManager.popBackStackImmediate()) {
                finish();
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the default handling, the result is passed on to fragments through FragmentUtil.
        FragmentUtil.onActivityResultInFragment(this, requestCode, resultCode, data);
    }

    public void onRefreshView() {}

    public Map<View, Integer> map = new HashMap<>();
}
