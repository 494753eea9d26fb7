/*
 * Extends ImageView with fields for a photo bean, a readiness flag and an image downloader, while
 * both constructors only forward their arguments to ImageView.
 */
package com.jalreza.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalreza.bean.MJSdkPhotoBean;
import com.jalreza.utils.MJSdkImageDownLoader;

public class JMMPhotoView extends ImageView {


    public JMMPhotoView(Context context) {
        super(context);
    }

    /**
     * The annotation permits null attrs.
     */
    public JMMPhotoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private MJSdkPhotoBean mBean;

    private boolean bReady;

    private MJSdkImageDownLoader mjImageDownloader;

}
