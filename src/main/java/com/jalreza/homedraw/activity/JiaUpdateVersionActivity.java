/*
 * Version-upgrade screen driven by a JiaVersionUpdateResponse read from the intent extra
 * "bean_extra". It shows the release-notes page in a web view. On the upgrade button, it downloads
 * the APK into memory, writes it to external storage and launches the package installer. Download
 * progress travels from the HTTP callback through mHandler to the progress bar, throttled by
 * mProgressStep. When forceUpdate is true, the back arrow is hidden and both the back key and the
 * back click are ignored.
 */
package com.jalreza.homedraw.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.valririo.holder.TitleViewHolder;
import cn.valririo.response.JiaVersionUpdateResponse;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.JiaWebViewClient;
import cn.valririo.widget.X5WebView;

import com.jalreza.homedraw.MyApplication;
import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class JiaUpdateVersionActivity extends BaseTitleActivity implements View.OnClickListener {

	class ActivityViewHolder extends TitleViewHolder {
		X5WebView ver_profile;
		LinearLayout ver_controller;
		TextView tv_updateversion;
		ProgressBar ver_progress;
	}

	private ActivityViewHolder viewHolder = new ActivityViewHolder();

	@Override
	protected TitleViewHolder initViewHolder() {
		return viewHolder;
	}

	@Override
	protected void initViewDisplayHead(Bundle savedInstanceState) {
		viewHolder.mjsdk_head_title.setText("升级版本");
		viewHolder.ver_profile.setWebViewClient(new JiaWebViewClient(activity));
		// verRes must already be set by initDataBeforeView, because versionNoteUrl and forceUpdate
		// are read here.
		viewHolder.ver_profile.loadUrl(verRes.versionNoteUrl);
		// 隐藏菜单
		viewHolder.mjsdk_nav_right.setVisibility(View.INVISIBLE);
		if (verRes.forceUpdate) {
			viewHolder.mjsdk_nav_left.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.mjsdk_nav_left.setVisibility(View.VISIBLE);
		}
	}

	private static final int UIMSG_DOWNLOAD_PROGRESS = 0;
	/**
	 * Minimum jump, in percent, that the download must exceed before the bar is updated; set to 5
	 * in initDataBeforeView.
	 */
	private int mProgressStep;
	/**
	 * Last percentage sent to the bar. It is reset to 0 after a failed download or save, so a
	 * retry starts from the beginning.
	 */
	private int mCurrProgress;

	@Override
	protected void initDataBeforeView(Bundle savedInstanceState) {
		super.initDataBeforeView(savedInstanceState);
		mProgressStep = 5;
		verRes = (JiaVersionUpdateResponse) activity.getIntent().getSerializableExtra("bean_extra");
	}

	@Override
	protected void initListener(Bundle savedInstanceState) {
		super.initListener(savedInstanceState);
		viewHolder.tv_updateversion.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.tv_updateversion:
				ToDownloadNewestApk();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so a forced update cannot be dismissed with it;
		// otherwise normal handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && verRes.forceUpdate) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackClick(View v) {
		if (verRes.forceUpdate) {

		} else {
			super.onBackClick(v);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Clears the application's updating flag every time this screen finishes, whatever path
		// led to finish().
		MyApplication.getInstance().SetUpdateing(false);
	}

	private void ToUpdateNewApk() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(verRes.downLoadUrl);
		intent.setData(uri);
		startActivity(intent);
	}

	private void onSaveApkFailed() {
		mCurrProgress = 0;
		viewHolder.ver_progress.setProgress(0);
		viewHolder.ver_progress.setVisibility(View.GONE);
		viewHolder.ver_controller.setVisibility(View.VISIBLE);
		ToastUtil.showMessage("升级包保存失败，请稍后重试！");
	}

	private void ToDownloadNewestApk() {
		String downLoadUrl = verRes.downLoadUrl;
		System.out.printf("download the newest apk:%s\n", downLoadUrl);

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(downLoadUrl, new BinaryHttpResponseHandler(null) {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				super.onProgress(bytesWritten, totalSize);

				// Whole percent of bytes received: for example, 3,000,000 of 12,000,000 bytes
				// gives 25.
				int progress = (int) ((bytesWritten * 100) / totalSize);
				System.out.printf("curr progress:%d.\n", progress);
				// Sends an update only when the new value is more than 5 above the last one sent.
				// Starting from 0, a reading of 5 is skipped and 6 is sent; after that, 11 is
				// skipped and 12 is sent.
				if (progress > mCurrProgress + mProgressStep) {
					mCurrProgress = progress;

					Bundle bundle = new Bundle();
					bundle.putInt("progress", mCurrProgress);
					Message msg = mHandler.obtainMessage();
					msg.what = UIMSG_DOWNLOAD_PROGRESS;
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				// Hides the upgrade button area and shows the progress bar while the download
				// runs.
				viewHolder.ver_controller.setVisibility(View.GONE);
				viewHolder.ver_progress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] apkBytes) {
				System.out.printf("download the newest apk ok.\n");
				// The whole APK arrives as one byte array and is written to a fixed file name in
				// the external storage root, replacing any earlier file of that name.
				File apkFile = new File(Environment.getExternalStorageDirectory(), "MJLFApp.apk");
				try {
					FileOutputStream outStream = new FileOutputStream(apkFile);
					outStream.write(apkBytes);
					outStream.flush();
					outStream.close();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "MJLFApp.apk")), "application/vnd.android.package-archive");
					startActivity(intent);
					// After the installer is started, the app's own process is killed, so nothing
					// after this line runs on success.
					android.os.Process.killProcess(android.os.Process.myPid());

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// A write failure restores the button and hides the progress bar through
					// onSaveApkFailed, allowing another try.
					onSaveApkFailed();
				} catch (IOException e) {
					e.printStackTrace();
					onSaveApkFailed();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				System.out.printf("download the newest apk failed.\n");
				mCurrProgress = 0;
				viewHolder.ver_progress.setProgress(0);
				viewHolder.ver_progress.setVisibility(View.GONE);
				viewHolder.ver_controller.setVisibility(View.VISIBLE);
				ToastUtil.showMessage("升级包下载失败，请稍后重试！");
			}

		});
	}

	@Override
	protected int getLayoutResId() {

		return R.layout.jia_updateversion_activity;
	}

	/**
	 * Receives progress messages on the thread that created the activity and applies the value
	 * under the "progress" bundle key to the bar.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UIMSG_DOWNLOAD_PROGRESS:
					Bundle bundle = msg.getData();
					int progress = bundle.getInt("progress");
					viewHolder.ver_progress.setProgress(progress);
					System.out.printf("curr progressbar view progress:%d.\n", progress);
					break;

				default:
					break;
			}
		}

	};

	private JiaVersionUpdateResponse verRes;
}
