/*
 * Shows an upgrade prompt for a newer app version. When the user starts it, the code downloads the
 * APK to external storage with PRDownloader and hands it to the system package installer. The
 * version response sets the label, the release notes and whether the update is forced. A forced
 * update greys out and disables both cancel buttons and swallows the back key until a download
 * fails. The download callbacks swap the button pane for the progress pane, pass percent values
 * through a Handler to the indicator, and on success launch the installer and end the process; the
 * shared bDownloadFailed flag reopens the ways out after an error.
 */
package cn.valririo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.valririo.common.UnMixable;
import cn.valririo.common.ViewUtils;
import cn.valririo.response.JiaVersionUpdateResponse;
import cn.valririo.widget.ActionSheetUtils;
import cn.valririo.widget.SeekBarIndicated;

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.jalreza.homedraw.MyApplication;
import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class JiaVerUpdateDialog extends ActionSheetUtils  implements  View.OnClickListener {

    /**
     * One file name is used for deleting a leftover APK and for building the installer URI, so the
     * download and the install step always point at the same path under the external storage root.
     */
    private static String sApkName = "MJLFApp.apk";

    private Activity activity;

    /**
     * The server response drives the dialog: versionNote fills the text, downLoadUrl is fetched,
     * and forceUpdate blocks dismissal.
     */
    private JiaVersionUpdateResponse verRes;
    private ViewHolder holder;
    private AsyncHttpClient httpClient;
    private RequestHandle httpRequest;
    /**
     * Download errors set this to true, and a download that starts or resumes sets it back to
     * false; while it is true, a forced update can still be closed with the cancel buttons or the
     * back key.
     */
    private boolean bDownloadFailed = false;

    /**
     * Holds the id PRDownloader returns for the current download, which is used to cancel it; the
     * cancel and error callbacks reset it to 0.
     */
    private int downloadId;

    public JiaVerUpdateDialog(JiaVersionUpdateResponse response)
    {
        this.verRes = response;
    }

    /**
     * ViewUtils.viewInject fills these fields from the inflated layout in initDialogView; every
     * other method reaches the views through this holder, so none of them may run before that
     * injection.
     */
    private class ViewHolder implements UnMixable {
        /*升级按钮 **/
        TextView update_start;
        /* 取消功能按钮**/
        TextView update_cancel;
        /* 升级内容 */
        EditText update_context;
        /** 版本控制 */
        TextView update_label;
        /** 进度 */
        SeekBarIndicated update_progress;
        /* 升级/取消按钮面板，下载时隐藏**/
        LinearLayout update_ctlpane;
        /** 下载时的进度条 **/
        LinearLayout update_progress_pane;
        /** 进度条停止按钮 **/
        TextView update_progress_cancel;
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.update_cancel:
            case R.id.update_progress_cancel:
                // Both cancel buttons close the dialog only when the update is optional or the
                // last download failed; with forceUpdate true and bDownloadFailed false the click
                // does nothing.
                if(!verRes.forceUpdate || this.bDownloadFailed) {
                    // Cancels the download by its id before dismissing, so a transfer shown in the
                    // progress pane stops along with the dialog.
                    PRDownloader.cancel(this.downloadId);
                    dismiss(dialog);
                    MyApplication.getInstance().setUpdateConfirm(true);
                }
                break;
            case R.id.update_start:
                // The confirm flag is set on each way the user leaves the prompt: here, on cancel,
                // and on the back key during a forced update.
                MyApplication.getInstance().setUpdateConfirm(true);
                ToDownloadNewestApk2();
                break;
        }
    }

    @Override
    protected int geDialogLayout() {
        return R.layout.jia_update_dialog;
    }


    @Override
    protected ViewInitHandler initDialogView(final Activity activity, final Dialog dialog,final View layout) {
        this.activity = activity;
        return new ViewInitHandler() {
            public void execute() {
                // 1、初始化控件
                holder = new ViewHolder();
                ViewUtils.getInstance().viewInject(layout, holder);

                // Builds the heading from the version number; for example, a version number of 2.1
                // gives a label ending in (V2.1).
                String versionLabel = "有新版本了(V" + verRes.getVersionNo() + ")";
                holder.update_label.setText(versionLabel);
                holder.update_context.setText(verRes.versionNote);
                // The release notes sit in an EditText that is disabled so they can't be edited.
                holder.update_context.setEnabled(false);

                // The dialog starts in the button state; the progress pane appears only once the
                // download's start callback fires.
                holder.update_ctlpane.setVisibility(View.VISIBLE);
                holder.update_progress_pane.setVisibility(View.GONE);

                // A forced update disables and greys both cancel buttons; onClick checks
                // forceUpdate again, and onError re-enables the buttons after a failure.
                if(verRes.forceUpdate) {
                    holder.update_cancel.setEnabled(false);
                    holder.update_progress_cancel.setEnabled(false);
                    holder.update_cancel.setTextColor(holder.update_progress_cancel.getContext().getResources().getColor(R.color.jia_grey_3));
                    holder.update_progress_cancel.setTextColor(holder.update_progress_cancel.getContext().getResources().getColor(R.color.jia_grey_3));
                }

                // Listeners are attached last, after the holder is filled, because the start click
                // leads into download code that reads holder views.
                setListener();
            }

        };
    }


    @Override
    public void initActionSheetLocation(Dialog dia) {
        // Keeps the base sheet positioning and only adds back-key handling on top of it.
        super.initActionSheetLocation(dia);
        dia.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Returning true consumes the back key so the dialog stays open, and false lets
                // the dialog handle it normally; only a forced update without a failed download is
                // blocked.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (verRes.forceUpdate && !bDownloadFailed) {
                        MyApplication.getInstance().setUpdateConfirm(true);
                        return true;
                    } else
                        return false;
                } else
                    return false;
            }
        });
    }

    private void setListener() {
        holder.update_start.setOnClickListener(this);
        holder.update_cancel.setOnClickListener(this);
        holder.update_progress_cancel.setOnClickListener(this);
    }
    private static final int UIMSG_DOWNLOAD_PROGRESS = 0;
    /**
     * Holds the last percentage pushed to the indicator; a new value is sent only when it exceeds
     * this plus mProgressStep, so while mProgressStep is 0 every rise of at least one percent is
     * sent.
     */
    private int mCurrProgress;
    private int mProgressStep;
    /**
     * The no-argument constructor ties this Handler to the looper of the thread that builds the
     * dialog; progress values reach the SeekBarIndicated through it rather than straight from the
     * download listener.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UIMSG_DOWNLOAD_PROGRESS: {
                    // Reads the percent that the progress listener stored under the progress key.
                    int progress = msg.getData().getInt("progress");
                    holder.update_progress.setValue(progress);
                    System.out.printf("curr progressbar view progress:%d.\n", progress);
                }
                break;
                default:
                    ;
            }
        }
    };

    /**
     * Downloads the APK from downLoadUrl into the external storage root with PRDownloader and
     * routes every stage of the transfer back to the dialog's views and flags.
     */
    private void ToDownloadNewestApk2()
    {
        String url = verRes.downLoadUrl;
        System.out.printf("download the newest apk:%s\n", url);

        String dirPath = Environment.getExternalStorageDirectory().getPath();
        String fullPathName = dirPath + "/" + sApkName;
        File apkFile = new File(fullPathName);
        // Removes any file left at the target path so no older APK remains under that name when
        // the download begins.
        if(apkFile.exists())
        {
            apkFile.delete();
        }

        // The returned id is kept so onClick can pass it to PRDownloader.cancel.
        downloadId = PRDownloader.download(url, dirPath, sApkName)
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                        // Hides the start and cancel buttons and shows the progress pane; it also
                        // clears an earlier failure, so a retried forced update is locked again.
                        holder.update_ctlpane.setVisibility(View.GONE);
                        holder.update_progress_pane.setVisibility(View.VISIBLE);
                        JiaVerUpdateDialog.this.bDownloadFailed = false;
                    }
                })
                .setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {

                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        downloadId = 0;
                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // Computes the integer percent of bytes received; for example, 300 of 1200
                        // bytes gives 30000 / 1200 = 25.
                        int curPercent = (int)((progress.currentBytes*100)/progress.totalBytes);
                        // Throttles updates: with mCurrProgress at 25 and mProgressStep at 0, a
                        // reading of 25 is dropped and 26 is sent.
                        if((curPercent > (mCurrProgress + mProgressStep))) {
                            System.out.printf("curr progress:%d.\n", curPercent);
                            // Values above 100 are logged but never stored or shown.
                            if(curPercent > 100) {
                                return;
                            }

                            mCurrProgress = curPercent;
                            Bundle args = new Bundle();
                            args.putInt("progress", curPercent);
                            // obtainMessage takes a Message from the pool; the percent travels in
                            // its Bundle, and what tags it for handleMessage.
                            Message msg = mHandler.obtainMessage();
                            msg.what = UIMSG_DOWNLOAD_PROGRESS;
                            msg.setData(args);
                            mHandler.sendMessage(msg);
                        }

                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        String dirPath = Environment.getExternalStorageDirectory().getPath();
                        String fullPathName = dirPath + "/" + sApkName;
                        File apkFile = new File(fullPathName);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if(Build.VERSION.SDK_INT>=24) //判读版本是否在7.0以上
                        {
                            Uri apkUri = FileProvider.getUriForFile(activity, "com.jalreza.homedraw.fileprovider", apkFile);//在AndroidManifest中的android:authorities值
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        }
                        else {
                            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                        }
                        activity.startActivity(intent);
                        // Ends the app's own process right after the installer is launched;
                        // nothing after this call runs.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        // After an error the failure flag becomes true and the cancel buttons are
                        // enabled again, so even a forced update can be closed by button or back
                        // key; showing the control pane again lets the user press start to retry.
                        downloadId = 0;
                        System.out.printf("download the newest apk failed.\n");
                        ToastUtil.showMessage("网络不稳定，升级包下载失败，请稍后重试！", Toast.LENGTH_LONG);
                        JiaVerUpdateDialog.this.bDownloadFailed = true;
                        holder.update_cancel.setEnabled(true);
                        holder.update_progress_cancel.setEnabled(true);
                        holder.update_ctlpane.setVisibility(View.VISIBLE);
                        holder.update_progress_pane.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * This second download path uses AsyncHttpClient, loads the whole APK into memory as a byte
     * array, writes it to the same file and launches the installer the same way.
     */
    private void ToDownloadNewestApk()
    {
        String url = verRes.downLoadUrl;
        System.out.printf("download the newest apk:%s\n", url);
        httpClient = new AsyncHttpClient();
        // Only responses whose content type matches one of these reach onSuccess;
        // BinaryHttpResponseHandler reports any other type as a failure.
        String[] allowedTypes = new String[]{"application/vnd.android.package-archive","text/html; charset=UTF-8"};
        this.httpRequest = httpClient.get(url, new BinaryHttpResponseHandler(allowedTypes){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData)
            {
                System.out.printf("download the newest apk ok.statusCode:" + statusCode);
                System.out.printf("apk package size:" + binaryData.length);

                File sdcard = Environment.getExternalStorageDirectory();
                File fileName = new File(sdcard,sApkName);

                try {
                    FileOutputStream fos;
                    // Overwrites any earlier file at that path with the full response body.
                    fos = new FileOutputStream(fileName);
                    fos.write(binaryData);
                    fos.flush();
                    fos.close();

                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    String dirPath = Environment.getExternalStorageDirectory().getPath();
                    String fullPathName = dirPath + "/" + sApkName;
                    File apkFile = new File(fullPathName);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if(Build.VERSION.SDK_INT>=24) //判读版本是否在7.0以上
                    {
                        Uri apkUri = FileProvider.getUriForFile(activity, "com.jalreza.homedraw.fileprovider", apkFile);//在AndroidManifest中的android:authorities值
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    }
                    else {
                        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                    }

                    activity.startActivity(intent);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                catch(FileNotFoundException ex)
                {
                    // Write failures are only logged, so the installer is not launched and the
                    // dialog stays as it is.
                    ex.printStackTrace();
                }
                catch(IOException ex)
                {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                System.out.printf("download the newest apk failed.\n");
                ToastUtil.showMessage("网络不稳定，升级包下载失败，请稍后重试！");
                // Unlike onError in the PRDownloader path, this sets only the failure flag and
                // leaves the buttons and panes unchanged.
                JiaVerUpdateDialog.this.bDownloadFailed = true;
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Uses the same percent and throttle logic as the PRDownloader progress listener
                // and shares mCurrProgress with it.
                int curPercent = (int)((bytesWritten*100)/totalSize);
                if((curPercent > (mCurrProgress + mProgressStep))) {
                    System.out.printf("curr progress:%d.\n", curPercent);
                    if(curPercent > 100) {
                        return;
                    }

                    mCurrProgress = curPercent;
                    Bundle args = new Bundle();
                    args.putInt("progress", curPercent);
                    Message msg = mHandler.obtainMessage();
                    msg.what = UIMSG_DOWNLOAD_PROGRESS;
                    msg.setData(args);
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onStart() {
                // Does the same pane switch and flag reset as onStartOrResume.
                super.onStart();
                holder.update_ctlpane.setVisibility(View.GONE);
                holder.update_progress_pane.setVisibility(View.VISIBLE);
                JiaVerUpdateDialog.this.bDownloadFailed = false;
            }

        });
        return;
    }
}
