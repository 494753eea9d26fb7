/*
 * Web view screen that loads a fixed article page and uses the title bar's right text as a share
 * button. The base class's shareArticleStart and shareArticleEnd hooks set and clear its label,
 * and a tap runs shareArticleDone, which hands sharedWx an optional thumbnail bitmap.
 */
package com.jalreza.homedraw.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.jalreza.homedraw.MyApplication;
import com.jalreza.utils.CommonUtil;
import com.jalreza.utils.MJSdkImageDownLoader;

import java.io.File;

public class JiaMarketingGuestActivity extends JiaBaseWebViewActivity{

	/**
	 * The img value whose thumbnail was last downloaded here, compared with img to decide whether
	 * the cached file can be reused.
	 */
	private String thumbImg;

	@Override
	@SuppressLint("JavascriptInterface")
	protected void initViewDisplayHead(Bundle savedInstanceState) {
		pageType = "marketingGuest";
		viewHolder.mjsdk_nav_right_txt.setVisibility(View.VISIBLE);
		// The label starts empty, so the button shows no text until shareArticleStart sets it.
		viewHolder.mjsdk_nav_right_txt.setText("");
		viewHolder.mjsdk_nav_right_txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				shareArticleDone();
			}
		});
		super.initViewDisplayHead(savedInstanceState);
		viewHolder.jia_web.loadUrl("http://server.example/files/h5/artical/index.html");
	}

	@Override
	protected void changeColor(Bundle mSkinbundle) {
		super.changeColor(mSkinbundle);
		// Applies the skin's txt_color_int to the right text, which the base class skin change
		// does not cover here.
		int txt_color_int = mSkinbundle.getInt("txt_color_int");
		viewHolder.mjsdk_nav_right_txt.setTextColor(txt_color_int);;
	}

	@Override
	protected void shareArticleStart() {
		viewHolder.mjsdk_nav_right_txt.setText("分享");
	}

	@Override
	protected void shareArticleEnd() {
		viewHolder.mjsdk_nav_right_txt.setText("");
	}
	/**
	 * With no image it shares without a thumbnail. Otherwise it reuses jmm/cache/shareArticleThumb
	 * on external storage, or downloads it at size 200 first. An existing file is reused only
	 * for the image it was downloaded from in this screen.
	 */
	public void shareArticleDone() {
		if (TextUtils.isEmpty(img)){
			sharedWx(null);
		}else{
			String imgCacheDir =  Environment.getExternalStorageDirectory() +"/jmm/cache" ;
			String file = imgCacheDir +"/shareArticleThumb";
			File dir = new File(imgCacheDir);
			if (!dir.exists()) {
				dir.mkdirs();
			} 
			boolean isExistFile = img.equals(thumbImg) && CommonUtil.isFileExists(dir, "shareArticleThumb");
			if (isExistFile){
				Bitmap bitmap = CommonUtil.getBitmapFromPath(file);
				sharedWx(bitmap);
			}else{
				// Deletes any old thumbnail and records img before the download, so a later tap
				// for the same image reuses the file.
				new File(file).delete();
				thumbImg = img;
				MJSdkImageDownLoader downLoader = new MJSdkImageDownLoader(MyApplication.mActivity, imgCacheDir);
				downLoader.loadImage(0, img, file, "shareArticleThumb", 200,
						new MJSdkImageDownLoader.AsyncImageLoaderListener() {

							@Override
							public void onImageLoader(int postion, Bitmap bitmap) {
								sharedWx(bitmap);
							}
						});
			}
		}
	}
}
