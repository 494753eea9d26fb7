/*
 * Picks or shoots a photo through system intents, optionally crops it, and reports the resulting
 * file path to a PhotoReturnInterface callback. showCameraDialog or selectPhoto compute a target
 * file under external storage, store its Uri in the static outputUri, and launch the camera
 * (request 1) or gallery (request 2) via SystemIntentUtils. The host Activity must then forward
 * its results to onActivityResult. That method either reports a path directly or starts a crop
 * (request 3) that rewrites outputUri, whose path is reported when that result comes back. Because
 * outputUri and noCrop are static, every instance shares them, and a later pick overwrites the
 * target of an earlier one.
 */
package com.jalreza.imagenote;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.jalreza.bean.PhotoType;
import com.jalreza.fragment.JMMNewPhotoDialogFragment;
import com.jalreza.utils.SystemIntentUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 调用系统图片选择框，实现以下功能<br />
 * 1. 拍照保存成文件<br />
 * 2. 选择文件<br />
 * 3. 拍照或选择之后根据目标，裁剪图片<br />
 * <br />
 * <b>使用方法如下：</b><br />
 * <pre>
 * 1.调用setPhotoReturn设置回调，再调用showCameraDialog或selectPhoto<br />
 * 2.在Activity的onActivityResult中调用本类的onActivityResult()<br />
 * 3.在onNewPhotoReturn(String photoPath)中处理返回的图片路径
 * </pre>
 * @see PhotoType
 */
public class JMMPhotoManager {

    /**
     * Directory name of the type last chosen in the dialog; written only by the dialog's click
     * handler.
     */
    public static String tempCachePath; //图片缓存路径
    /**
     * Target file of the pending capture or crop; SystemIntentUtils reads it when building the
     * camera and crop intents, and onActivityResult reports it for codes 1 and 3.
     */
    public static Uri outputUri;        //保存图片的出口地址Uri
    /**
     * Set only by showCameraDialog, so selectPhoto runs with whatever value that call last left,
     * or false if it never ran.
     */
    private static boolean noCrop;                 //是否不要裁剪
    private PhotoReturnInterface mPhotoCallback;

    String[] photoSources = {"拍摄新照片", "从相册选取"};

    /**
     * Must be set before results arrive; without a callback, the paths for codes 1 and 2 without
     * crop and for code 3 are dropped.
     */
    public void setPhotoReturn(PhotoReturnInterface mPhotoCallback) {
        this.mPhotoCallback = mPhotoCallback;
    }

    private static List<String> dialogSelectionItems = new ArrayList<String>(2) {
        {
            add("拍摄新照片");
            add("从相册选取");
        }
    };

    /**
     * 显示拍照对话框，可选择“拍摄新照片”或“从相册选取”
     *
     * @param host    当前Activity
     * @param type    区分照片的类型，比如用户头像、故障图片、设备图片等
     * @param noCrop  为true时不裁剪图片
     */
    public void showCameraDialog(Activity host, PhotoType type, Boolean noCrop) {
        // The Boolean is unboxed into the static flag here, so a null argument throws; the flag
        // decides at result time whether codes 1 and 2 go through a crop.
        JMMPhotoManager.noCrop = noCrop;
        buildCameraDialog(host, type);
    }

    /**
     * Shows the two-choice dialog; the click computes a fresh target from photoType before
     * launching. which 0 opens the camera and 1 the gallery; any other value only dismisses the
     * dialog.
     */
    public void buildCameraDialog(final Activity activity, final PhotoType photoType) {
        final JMMNewPhotoDialogFragment itemsDialogFragment = new JMMNewPhotoDialogFragment();

        itemsDialogFragment
                .show(activity.getFragmentManager(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tempCachePath = generateDirName(photoType);
                                String cachePath = getFilePath(tempCachePath, generateFileName(photoType));
                                // Must be assigned before toCamera runs, because toCamera passes
                                // outputUri to the camera as its EXTRA_OUTPUT.
                                outputUri = Uri.fromFile(new File(cachePath));

                                switch (which) {
                                    case 0:
                                        SystemIntentUtils.getInstance().toCamera(activity);
                                        break;
                                    case 1:
                                        SystemIntentUtils.getInstance().toPhotoAlbum(activity);
                                        break;
                                }
                                itemsDialogFragment.dismiss();
                            }
                        });
    }


    /**
     * 使用系统相册或者拍照功能，开始选择照片
     *
     * @param activity    当前Activity
     * @param type        区分照片的类型，比如用户头像、故障图片、设备图片等
     * @param photoSource 照片来源，1:调用系统拍照功能</br>
     *                    2:从相册选取</br>
     *                    其他值不调用系统功能</br>
     */
    public void selectPhoto(final Activity activity, final PhotoType type, int photoSource) {
        // Same target computation as the dialog, so case 1 hands the camera a new file;
        // photoSource 0 or any value other than 1 and 2 only updates outputUri.
        final String dirName = generateDirName(type); //文件夹名
        final String fileName = generateFileName(type); //文件名
        String cachePath = getFilePath(dirName, fileName); //照片保存路径
        outputUri = Uri.fromFile(new File(cachePath)); //保存图片的出口uri
        switch (photoSource) {
            case 0:
                break;
            case 1:
                SystemIntentUtils.getInstance().toCamera(activity);
                break;
            case 2:
                SystemIntentUtils.getInstance().toPhotoAlbum(activity);
                break;
        }
    }

    /**生成文件路径*/
    public static String generateDirName(PhotoType type) {
        // The type's own name serves both as the directory name and as the file-name prefix in
        // generateFileName.
        return type.getFileName();
    }

    public static String generateFileName(PhotoType type) {
        String dirName = generateDirName(type);

        // PROFILE always maps to one fixed name, so each new profile photo replaces the previous
        // file; other types add the current milliseconds, e.g. prefix "x" at 12345 ms gives
        // "x_12345.png".
        if (PhotoType.PROFILE == type) {
            return String.format("%s.png", dirName);
        } else {
            return String.format("%s_%s.png", dirName, System.currentTimeMillis());
        }
    }

    public static String getFilePath(String dirName, String fileName) {
        // dirName is appended straight after "/mjzx" under the external storage root, with no
        // separator added; missing directories are created.
        File dir = new File(Environment.getExternalStorageDirectory() + "/mjzx" + dirName); //生成文件夹
        // Returns null when the directory is absent and mkdirs fails; an existing directory is
        // reused as is.
        if (!dir.exists() && !dir.mkdirs()) return null;
        File file = new File(dir, fileName); //生成文件
        return file.getPath();
    }

    /**
     * 拍照之后，需要在Activity的onActivityResult中调用此方法
     *
     * @param type        区分照片的类型，比如用户头像、故障图片、设备图片等
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(PhotoType type, int requestCode, int resultCode, Intent data, Activity activity) {
        // Cancelled or failed results report nothing and leave outputUri unchanged.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case 1: //新拍照之后，裁剪图片
                // Camera result: the photo is already in outputUri's file, so with noCrop its path
                // is reported; otherwise that file becomes the crop source and toCrop points
                // outputUri at a new target.
                if (noCrop) {
                    if (mPhotoCallback != null) {
                        mPhotoCallback.onNewPhotoReturn(outputUri.getPath());
                    }
                }else {
                    toCrop(activity, outputUri, type);
                }
                break;
            case 2:
                // Gallery result: the chosen image arrives as data's Uri, not in outputUri, so
                // both the lookup and the crop work from data, which must be non-null here.
                if (noCrop) {
                    Uri uri = data.getData();
                    String mimeType = data.getType();
                    String path = "";
                    // A file URI whose MIME type is an image or missing already holds the path,
                    // which is passed on decoded. Other URIs are resolved through the media
                    // store.
                    if (uri.getScheme().equals("file") && (mimeType == null || mimeType.contains("image/"))) {
                        path = uri.getPath();
                    } else {
                        path = getFilePathByFileUri(activity, data.getData());
                    }
                    if (mPhotoCallback != null) {
                        mPhotoCallback.onNewPhotoReturn(path);
                    }
                } else {
                    toCrop(activity, data.getData(), type);
                }
                break;
            case 3:
                // Result of toCropPhoto or toCameraNoCrop; outputUri was set to the saved file
                // before that intent started, so its path is what gets reported.
                if (mPhotoCallback == null) return;
                mPhotoCallback.onNewPhotoReturn(outputUri.getPath());
                break;
            default:
                break;
        }
    }
    /**
     * Queries the Uri with no projection and reads the media DATA column of the first row; returns
     * null when the cursor has no rows.
     */
    public static String getFilePathByFileUri(Context context, Uri uri) {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(uri, null, null, null, null);
        String filePath = null;
        if (cursor.moveToFirst()) {
            filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        }
        cursor.close();
        return filePath;
    }

    /**
     * Builds a new target from type and hands it to toCropPhoto, which stores it in outputUri and
     * launches with request 3; after a PROFILE camera shot the target path equals the source path.
     */
    private static void toCrop(Activity host, Uri uri, PhotoType type) {
        final String dirName = generateDirName(type);   //文件夹名
        final String fileName = generateFileName(type); //文件名
        String cachePath = getFilePath(dirName, fileName); //照片保存路径
        SystemIntentUtils.getInstance().toCropPhoto(host, uri, cachePath);
    }

    /**
     * Turns a file Uri for an image into its media-store content Uri by finding the row whose DATA
     * equals the decoded path; any other Uri, or a file with no matching row, is returned
     * unchanged.
     */
    public static Uri getUri(Context context, Intent data)
    {
        android.net.Uri uri = data.getData();
        String mimeType = data.getType();
        Uri destUri = uri;
        if (uri.getScheme().equals("file")
                && (mimeType == null || mimeType.contains("image/"))) {
            String uriPath = uri.getEncodedPath();
            if (uriPath != null) {
                // Decoded so the path can match the unescaped DATA column, e.g. "%20" becomes a
                // space.
                uriPath = Uri.decode(uriPath);
                ContentResolver cr = context.getContentResolver();
                StringBuffer buff = new StringBuffer();
                // Builds the selection "(DATA=?)", with the path bound as a selection argument
                // rather than inlined.
                buff.append("(")
                        .append(MediaStore.Images.ImageColumns.DATA)
                        .append("=")
                        .append("?")
                        .append(")");
                Cursor cur = cr.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] { MediaStore.Images.ImageColumns._ID },
                        buff.toString(), new String[] { uriPath }, null);
                // 0 means no match was found; when several rows match, the loop keeps the last ID.
                int index = 0;
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    // 获取图片ID
                    index = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                }
                if (index != 0) {
                    destUri = Uri.parse("content://media/external/images/media/"
                            + index);
                    if (destUri != null) {
                        return destUri;
                    }
                }
            }
        }
        return destUri;
    }
    /**
     * Receives a filesystem path, which is null when the media lookup finds no row.
     */
    public interface PhotoReturnInterface {
        void onNewPhotoReturn(String photoPath);
    }

}
