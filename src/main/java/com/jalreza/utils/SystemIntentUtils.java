/*
 * Launches system activities for the photo flow with fixed request codes: camera 1, gallery 2,
 * crop and camera without crop 3, photo grid 4; JMMPhotoManager.onActivityResult switches on codes
 * 1 to 3. The camera and crop intents share the static JMMPhotoManager.outputUri, so it must hold
 * the target file before they run. A SecurityException at launch is swallowed, so nothing starts
 * and no result follows.
 */
package com.jalreza.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalreza.imagenote.JMMPhotoGridActivity;
import com.jalreza.imagenote.JMMPhotoManager;

import java.io.File;

/**
 * 打开系统数据
 */
public class SystemIntentUtils {

    private static SystemIntentUtils instance;

    /**
     * Created on the first call and reused afterwards; the class keeps no other state.
     */
    public static SystemIntentUtils getInstance() {
        if (null == instance) {
            instance = new SystemIntentUtils();
        }
        return instance;
    }

    /**
     * 打开系统相机功能
     */
    public void toCamera(Activity activity) {
        try{
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes its image to the file in outputUri, which onActivityResult later
            // reports or crops.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, JMMPhotoManager.outputUri);
            activity.startActivityForResult(intent, 1);
        }catch (SecurityException e) {

        }
    }

    /**
     * 打开系统相机功能，不裁剪
     */
    public void toCameraNoCrop(Activity activity) {
        try{
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, JMMPhotoManager.outputUri);
            // Reads JMMPhotoManager.outputUri. Code 3 makes the path get reported without cropping.
            activity.startActivityForResult(intent, 3);
        }catch (SecurityException e) {

        }
    }

    /**
     * 打开系统图库
     */
    public void toPhotoAlbum(Activity activity) {
        try{
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            // Limits the picker to images in external media; the chosen item comes back as the
            // result intent's Uri.
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(intent, 2);
        }catch (SecurityException e) {

        }
    }

    /**
     * 打开系统裁剪图片
     */
    public void toCropPhoto(Activity act, Uri uri, String cachePath) {
        try{
            // Replaced first so the crop output and the path reported for code 3 are the same
            // file.
            JMMPhotoManager.outputUri = Uri.fromFile(new File(cachePath));
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            // 设置裁剪
            intent.putExtra("crop", "true");
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX outputY 是裁剪图片宽高
            intent.putExtra("outputX", 500);
            intent.putExtra("outputY", 500);
            // With return-data false the crop writes to EXTRA_OUTPUT instead of returning a bitmap
            // inside the intent.
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, JMMPhotoManager.outputUri);
            act.startActivityForResult(intent, 3);
        }catch (SecurityException e) {

        }
    }

    /**
     * JMMPhotoManager.onActivityResult does not handle code 4; the grid activity must read the
     * same extra keys, spelled exactly as here.
     */
    public void toOpenPhotoList(Activity act, String houseId, String idType, String elementIdentifier) {
        Intent intent = new Intent(act, JMMPhotoGridActivity.class);
        intent.putExtra("house_id", houseId);
        intent.putExtra("element_identifer", elementIdentifier);
        intent.putExtra("idType", idType);
        act.startActivityForResult(intent, 4);
    }
}
