/*
 * Photo wall view for one element: a title bar, a status tip and a three-column grid of photos
 * with names. Every read or change goes through buildCommand and execute, which run an MJSdk
 * command on a worker thread and report on the main thread; mPhotos holds the photo JSON objects
 * and is changed only after a command succeeds. New photos come from the camera or album through
 * the host's onActivityResult, are shrunk and Base64-encoded off the main thread, then uploaded.
 * Thumbnails are looked up in JMMImageCache by URL, then in a local file, then downloaded.
 * initData must run before any command, and doDestroy stops late results from touching the views.
 */
package com.jalreza.imagenote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalreza.lib.MJSdk;
import cn.valririo.bean.JiaPhotoBean;

import com.jalreza.fragment.JMMNewPhotoDialogFragment;
import com.jalreza.fragment.JMMRenamePhotoDialogFragment;
import com.jalreza.utils.CommonUtil;
import com.jalreza.utils.MJSdkImageDownLoader;
import com.jalreza.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个元素（房屋 house_xxx、随手量 user_xxx 等）的照片墙：标题栏加三列照片网格。
 * 照片通过 SDK 命令读写（ns "house"）：query_house_photo_list 列出，add_house_photo 上传新照片，
 * rename_house_photo 改名，delete_house_photo 删除，save_house_photo_note 保存备注；每张照片为 {"_id","name","url","note"}。
 * 右上角“拍照”拍照或从相册选取后上传；点照片打开照片备注，长按可重命名或删除。
 * 宿主 Activity 要把 onActivityResult 转给本控件（只处理本控件发出的请求码）。
 */
public class JMMPhotoGridGroup extends LinearLayout {
    /**
     * Request codes start through the host Activity, so the host must pass its onActivityResult
     * here; other codes are ignored.
     */
    private static final int REQUEST_CAMERA = 201;// 拍照
    private static final int REQUEST_ALBUM = 202;// 相册
    private static final int REQUEST_NOTE = 203;// 照片备注
    private static final int THUMB_WIDTH = 320;// 缩略图宽度
    /**
     * Upload images are halved until the long side would drop below this, so they end up under
     * twice this size.
     */
    private static final int UPLOAD_MAX_SIZE = 1600;// 上传前长边最大像素

    private Activity mActivity;
    protected ImageButton mjsdk_nav_left;// 标题栏左按钮，默认关闭当前页
    private TextView mjsdk_head_title;
    private TextView mjsdk_nav_right_txt;// 拍照
    private View mHeader;
    private GridView mGridView;
    private TextView mTipView;// 加载中 / 无照片提示

    private String sHouseId, sIdType, sElementIdentifer;
    /**
     * The JSON objects from the list reply; rename and note saves change these objects in place,
     * and deletePhoto removes by the same instance.
     */
    private List<JSONObject> mPhotos = new ArrayList<JSONObject>();
    private PhotoAdapter mAdapter;
    /**
     * Downloads save files under sCacheDir.
     */
    private MJSdkImageDownLoader mImageDownloader;
    private String sCacheDir;// 下载图片的本地目录
    /**
     * Keys being downloaded, so repeated getView calls for a cell do not start a second download
     * of the same URL.
     */
    private Set<String> mLoadingUrls = new HashSet<String>();
    /**
     * Set just before the camera starts and read when REQUEST_CAMERA returns.
     */
    private String sCameraPath;// 拍照保存路径
    private boolean bDestroyed = false;
    /**
     * Main-thread handler used to bring command and encode results back to the UI; doDestroy
     * clears its queue.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public JMMPhotoGridGroup(Context context) {
        super(context);
        init(context);
    }

    public JMMPhotoGridGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * context 须是 Activity（或包着 Activity 的 ContextWrapper），拍照、选图和弹框都从它发起
     */
    private void init(Context context) {
        Context base = context;
        // Unwraps wrappers until an Activity is found; a context chain with no Activity makes the
        // cast below throw ClassCastException.
        while (!(base instanceof Activity) && base instanceof ContextWrapper) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        mActivity = (Activity) base;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#F4F5F7"));

        File cacheRoot = mActivity.getExternalCacheDir() != null ? mActivity.getExternalCacheDir() : mActivity.getCacheDir();
        // Same "mjsdk_photo" folder that JMMImgNoteActivity downloads into.
        sCacheDir = new File(cacheRoot, "mjsdk_photo").getPath();
        mImageDownloader = new MJSdkImageDownLoader(mActivity, sCacheDir);

        initHeader(mActivity);
        initGrid(mActivity);
    }

    private void initHeader(final Activity activity) {
        mHeader = LayoutInflater.from(activity).inflate(CommonUtil.getIdByName(activity, "layout", "mjsdk_common_header"), this, false);
        addView(mHeader);
        mjsdk_nav_left = (ImageButton) mHeader.findViewById(CommonUtil.getIdByName(activity, "id", "mjsdk_nav_left"));
        mjsdk_head_title = (TextView) mHeader.findViewById(CommonUtil.getIdByName(activity, "id", "mjsdk_head_title"));
        mjsdk_nav_right_txt = (TextView) mHeader.findViewById(CommonUtil.getIdByName(activity, "id", "mjsdk_nav_right_txt"));

        mjsdk_head_title.setText("现场照片");
        mjsdk_nav_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        mjsdk_nav_right_txt.setVisibility(VISIBLE);
        mjsdk_nav_right_txt.setText("拍照");
        mjsdk_nav_right_txt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewPhotoDialog();
            }
        });
    }

    private void initGrid(Context context) {
        int spacing = dp(8);
        mTipView = new TextView(context);
        mTipView.setGravity(Gravity.CENTER);
        mTipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mTipView.setTextColor(Color.parseColor("#999999"));
        mTipView.setPadding(spacing * 2, spacing * 4, spacing * 2, spacing * 4);
        // The tip sits above the grid and is shown or hidden by updateTip.
        addView(mTipView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mGridView = new GridView(context);
        mGridView.setNumColumns(3);
        mGridView.setHorizontalSpacing(spacing);
        mGridView.setVerticalSpacing(spacing);
        mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        mGridView.setPadding(spacing, spacing, spacing, spacing);
        mGridView.setClipToPadding(false);
        mAdapter = new PhotoAdapter();
        mGridView.setAdapter(mAdapter);
        // Height 0 with weight 1 lets the grid take all height left under the header and tip.
        addView(mGridView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions index mPhotos directly, since the adapter serves that list.
                openNote(mPhotos.get(position));
            }
        });
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showPhotoMenu(mPhotos.get(position));
                return true;
            }
        });
        // Shows the empty-list message until initData loads something.
        updateTip(false);
    }

    /**
     * 显示或隐藏标题栏（嵌在别的页面里时由宿主显示标题）
     */
    public void showHeader(boolean isShow) {
        mHeader.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * 读取照片。houseId 按 idType（"_id"、"contractNo" 等）放进 identifer，elementIdentifer 决定是哪一组照片
     */
    public void initData(String houseId, String idType, String elementIdentifer) {
        // A null house id is sent as "" and an empty id type defaults to "_id".
        sHouseId = houseId == null ? "" : houseId;
        sIdType = TextUtils.isEmpty(idType) ? "_id" : idType;
        sElementIdentifer = elementIdentifer;
        // Without an element identifier nothing is loaded, and showNewPhotoDialog also refuses, so
        // no command ever runs with it missing.
        if (TextUtils.isEmpty(sElementIdentifer))
            return;
        loadPhotos();
    }

    /**
     * 宿主 Activity 的 onActivityResult 转到这里，只处理拍照、相册和照片备注的结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case REQUEST_CAMERA:
                // The file path was fixed before the camera started, because the photo is written
                // there and not returned in data.
                if (!TextUtils.isEmpty(sCameraPath))
                    uploadPhoto(sCameraPath);
                break;
            case REQUEST_ALBUM:
                if (data == null || data.getData() == null)
                    return;
                Uri uri = data.getData();
                // File URIs give their path directly; other URIs are resolved by JMMPhotoManager,
                // and an empty result aborts the upload.
                String path = "file".equals(uri.getScheme()) ? uri.getPath() : JMMPhotoManager.getFilePathByFileUri(mActivity, uri);
                if (TextUtils.isEmpty(path)) {
                    ToastUtil.showMessage("无法读取所选图片");
                    return;
                }
                uploadPhoto(path);
                break;
            case REQUEST_NOTE:
                JiaPhotoBean bean = data == null ? null : (JiaPhotoBean) data.getSerializableExtra("bean_extra");
                // The note screen sends back only url and note, so the photo is found by URL;
                // every entry with that URL gets the note.
                for (int i = 0; bean != null && i < mPhotos.size(); i++) {
                    if (TextUtils.equals(bean.url, mPhotos.get(i).optString("url")))
                        saveNote(mPhotos.get(i), bean.note);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 宿主销毁时调用：之后到达的后台结果不再更新界面
     */
    public void doDestroy() {
        bDestroyed = true;
        // Pending posted results are dropped, and bDestroyed stops ones posted later.
        mHandler.removeCallbacksAndMessages(null);
    }

    // ---- SDK 命令 ----

    /**
     * 组装一条照片命令：ns house，带 identifer 和 elementIdentifer
     */
    private JSONObject buildCommand(String cmd) throws JSONException {
        JSONObject identifer = new JSONObject();
        // With idType "contractNo" and id "A1" this gives {"contractNo":"A1"}.
        identifer.put(sIdType, sHouseId);
        JSONObject req = new JSONObject();
        req.put("ns", "house");
        req.put("cmd", cmd);
        req.put("identifer", identifer);
        req.put("elementIdentifer", sElementIdentifer);
        return req;
    }

    private interface CommandResult {
        void onResult(JSONObject reply);
    }

    /**
     * 在后台线程执行命令，errorCode 为 0 时在主线程回调 reply，否则提示 failMessage
     */
    private void execute(final JSONObject req, final String failMessage, final CommandResult result) {
        // Execute runs on a worker thread; the result is always handed to the main thread through
        // mHandler.
        new Thread() {
            @Override
            public void run() {
                String replyText = MJSdk.getInstance().Execute(req.toString());
                JSONObject reply;
                try {
                    // A reply that is not valid JSON is treated as a failure.
                    reply = new JSONObject(replyText);
                } catch (JSONException e) {
                    reply = null;
                }
                final JSONObject finalReply = reply;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bDestroyed)
                            return;
                        // The default -1 makes a reply without errorCode count as a failure.
                        if (finalReply != null && finalReply.optInt("errorCode", -1) == 0) {
                            result.onResult(finalReply);
                        } else {
                            String message = finalReply == null ? "" : finalReply.optString("errorMessage");
                            ToastUtil.showMessage(failMessage + (TextUtils.isEmpty(message) ? "" : "，" + message));
                            // Callers get null on failure so they can still tidy up, such as
                            // hiding the loading tip.
                            result.onResult(null);
                        }
                    }
                });
            }
        }.start();
    }

    private void loadPhotos() {
        updateTip(true);
        try {
            execute(buildCommand("query_house_photo_list"), "读取照片失败", new CommandResult() {
                @Override
                public void onResult(JSONObject reply) {
                    // On failure the old list stays as it was.
                    if (reply != null) {
                        mPhotos.clear();
                        JSONObject result = reply.optJSONObject("result");
                        JSONArray photos = result == null ? null : result.optJSONArray("photos");
                        for (int i = 0; photos != null && i < photos.length(); i++) {
                            JSONObject photo = photos.optJSONObject(i);
                            if (photo != null)
                                mPhotos.add(photo);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    // Runs on success and failure alike, replacing the loading text.
                    updateTip(false);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 把本地图片缩小后上传，成功后加到最前面
     */
    private void uploadPhoto(final String path) {
        ToastUtil.showMessage("正在上传照片...");
        new Thread() {
            @Override
            public void run() {
                // Decoding and compressing run off the main thread; only the command is built on
                // it.
                final String imageData = encodeImage(path);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bDestroyed)
                            return;
                        if (imageData == null) {
                            ToastUtil.showMessage("无法读取照片");
                            return;
                        }
                        try {
                            JSONObject req = buildCommand("add_house_photo");
                            // The default name is "照片" followed by the current month, day and time
                            // in the pattern MMdd_HHmmss.
                            req.put("name", "照片" + new SimpleDateFormat("MMdd_HHmmss", Locale.CHINA).format(new Date()));
                            req.put("imageData", imageData);
                            execute(req, "照片上传失败", new CommandResult() {
                                @Override
                                public void onResult(JSONObject reply) {
                                    JSONObject photo = reply == null ? null : reply.optJSONObject("result");
                                    if (photo != null) {
                                        // New photos go first in the grid, without reloading the
                                        // list.
                                        mPhotos.add(0, photo);
                                        mAdapter.notifyDataSetChanged();
                                        updateTip(false);
                                        ToastUtil.showMessage("照片已上传");
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * 读入图片，长边缩到 UPLOAD_MAX_SIZE 以内，压成 JPEG 后转 Base64；读不到返回 null
     */
    private static String encodeImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first decode reads only the size; an unreadable file leaves it at 0 or below and
        // gives null.
        BitmapFactory.decodeFile(path, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        if (longSide <= 0)
            return null;
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // For 4000 by 3000: 4000/2 = 2000 is at least 1600, so the sample becomes 2; 4000/4 = 1000
        // is not, so it stops and decodes 2000 by 1500.
        while (longSide / (options.inSampleSize * 2) >= UPLOAD_MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null)
            return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The bitmap is recycled once its JPEG bytes are written.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        bitmap.recycle();
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private void renamePhoto(final JSONObject photo, final String newName) {
        // Names are trimmed, and an all-blank name is refused before any command.
        if (TextUtils.isEmpty(newName.trim())) {
            ToastUtil.showMessage("名称不能为空");
            return;
        }
        try {
            JSONObject req = buildCommand("rename_house_photo");
            req.put("photoId", photo.optString("_id"));
            req.put("name", newName.trim());
            execute(req, "重命名失败", new CommandResult() {
                @Override
                public void onResult(JSONObject reply) {
                    if (reply == null)
                        return;
                    try {
                        // The local name changes only after the SDK confirms.
                        photo.put("name", newName.trim());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mAdapter.notifyDataSetChanged();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveNote(final JSONObject photo, final String note) {
        try {
            JSONObject req = buildCommand("save_house_photo_note");
            req.put("photoId", photo.optString("_id"));
            req.put("note", note);
            execute(req, "备注保存失败", new CommandResult() {
                @Override
                public void onResult(JSONObject reply) {
                    if (reply == null)
                        return;
                    try {
                        // The stored note is updated only after a successful save, so the next
                        // openNote passes it on.
                        photo.put("note", note);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void deletePhoto(final JSONObject photo) {
        try {
            JSONObject req = buildCommand("delete_house_photo");
            req.put("photoId", photo.optString("_id"));
            execute(req, "删除失败", new CommandResult() {
                @Override
                public void onResult(JSONObject reply) {
                    if (reply == null)
                        return;
                    // Removes the same object that was long-pressed.
                    mPhotos.remove(photo);
                    mAdapter.notifyDataSetChanged();
                    updateTip(false);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ---- 界面 ----

    private void updateTip(boolean loading) {
        if (loading) {
            mTipView.setText("加载中...");
            mTipView.setVisibility(VISIBLE);
        } else if (mPhotos.isEmpty()) {
            mTipView.setText("还没有照片，点右上角“拍照”添加");
            mTipView.setVisibility(VISIBLE);
        } else {
            mTipView.setVisibility(GONE);
        }
    }

    /**
     * 选择拍照或从相册选取
     */
    private void showNewPhotoDialog() {
        if (TextUtils.isEmpty(sElementIdentifer))
            return;
        final JMMNewPhotoDialogFragment dialogFragment = new JMMNewPhotoDialogFragment();
        dialogFragment.show(mActivity.getFragmentManager(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogFragment.dismiss();
                // 0 is camera and 1 is album; any other choice only closes the dialog.
                if (which == 0)
                    toCamera();
                else if (which == 1)
                    toAlbum();
            }
        });
    }

    private void toCamera() {
        // A timestamped name gives each capture its own file.
        sCameraPath = JMMPhotoManager.getFilePath("/photo", "photo_" + System.currentTimeMillis() + ".jpg");
        if (sCameraPath == null) {
            ToastUtil.showMessage("无法创建照片文件");
            return;
        }
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write the full image to sCameraPath.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(sCameraPath)));
            mActivity.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showMessage("没有可用的相机");
        } catch (SecurityException e) {
            ToastUtil.showMessage("没有相机权限");
        }
    }

    private void toAlbum() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            mActivity.startActivityForResult(intent, REQUEST_ALBUM);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showMessage("没有可用的相册");
        } catch (SecurityException e) {
            ToastUtil.showMessage("没有读取相册的权限");
        }
    }

    /**
     * 长按照片：重命名或删除
     */
    private void showPhotoMenu(final JSONObject photo) {
        new AlertDialog.Builder(mActivity)
                .setTitle(photo.optString("name"))
                .setItems(new String[]{"重命名", "删除"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            new JMMRenamePhotoDialogFragment().show(mActivity.getFragmentManager(), photo.optString("name"),
                                    new JMMRenamePhotoDialogFragment.PhotoRenameListener() {
                                        @Override
                                        public void onConfirm(String newName) {
                                            renamePhoto(photo, newName);
                                        }
                                    });
                        } else {
                            confirmDelete(photo);
                        }
                    }
                }).show();
    }

    private void confirmDelete(final JSONObject photo) {
        new AlertDialog.Builder(mActivity)
                .setMessage("确定删除照片“" + photo.optString("name") + "”吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deletePhoto(photo);
                    }
                }).show();
    }

    /**
     * 打开照片备注（带上已有备注），保存后的备注在 onActivityResult 中存回
     */
    private void openNote(JSONObject photo) {
        if (TextUtils.isEmpty(photo.optString("url")))
            return;
        JiaPhotoBean bean = new JiaPhotoBean();
        bean.url = photo.optString("url");
        // The default null keeps a missing note as null instead of "".
        bean.note = photo.optString("note", null);
        Intent intent = new Intent(mActivity, JMMImgNoteActivity.class);
        intent.putExtra("bean_extra", bean);
        mActivity.startActivityForResult(intent, REQUEST_NOTE);
    }

    /**
     * 本地缓存文件名：照片 id，没有 id 时用 url 的 hash
     */
    private static String localName(JSONObject photo) {
        String id = photo.optString("_id");
        // An id "abc" gives "photo_abc"; getView adds ".png".
        return "photo_" + (TextUtils.isEmpty(id) ? Integer.toHexString(photo.optString("url").hashCode()) : id);
    }

    /**
     * 先查内存缓存，再查本地文件，都没有时下载（下载时存成本地文件）；结果放进内存缓存
     */
    private void loadBitmap(final String key, String url, String fileName, int width,
                            final MJSdkImageDownLoader.AsyncImageLoaderListener listener) {
        // A local file is used before any download and is also put in the memory cache.
        Bitmap local = CommonUtil.isFileExists(new File(sCacheDir), fileName)
                ? CommonUtil.getBitmapFromPath(new File(sCacheDir, fileName).getPath()) : null;
        if (local != null) {
            JMMImageCache.getInstance().addBitmapToMemoryCache(key, local);
            listener.onImageLoader(0, local);
            return;
        }
        // A key already downloading returns without calling this listener; the first request's
        // listener handles the result.
        if (mLoadingUrls.contains(key))
            return;
        mLoadingUrls.add(key);
        mImageDownloader.loadImage(0, url, new File(sCacheDir, fileName).getPath(), fileName, width,
                new MJSdkImageDownLoader.AsyncImageLoaderListener() {
                    @Override
                    public void onImageLoader(int tag, Bitmap bitmap) {
                        // Cleared before the destroyed check so the key can be loaded again.
                        mLoadingUrls.remove(key);
                        if (bDestroyed)
                            return;
                        // A null bitmap is not cached, since the cache ignores nulls.
                        JMMImageCache.getInstance().addBitmapToMemoryCache(key, bitmap);
                        listener.onImageLoader(tag, bitmap);
                    }
                });
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * 网格中的照片：方形缩略图加名称
     */
    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPhotos.size();
        }

        @Override
        public Object getItem(int position) {
            return mPhotos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CellHolder holder;
            if (convertView == null) {
                holder = new CellHolder();
                LinearLayout cell = new LinearLayout(mActivity);
                cell.setOrientation(VERTICAL);
                cell.setBackgroundColor(Color.WHITE);
                // The cell's image view measures its height from its width, giving square
                // thumbnails.
                holder.image = new ImageView(mActivity) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        // 高度等于宽度
                        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                    }
                };
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.image.setBackgroundColor(Color.parseColor("#E5E5E5"));
                cell.addView(holder.image, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder.name = new TextView(mActivity);
                holder.name.setSingleLine(true);
                holder.name.setEllipsize(TextUtils.TruncateAt.END);
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                holder.name.setTextColor(Color.parseColor("#333333"));
                holder.name.setPadding(dp(6), dp(4), dp(6), dp(4));
                cell.addView(holder.name, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                cell.setTag(holder);
                convertView = cell;
            } else {
                holder = (CellHolder) convertView.getTag();
            }

            JSONObject photo = mPhotos.get(position);
            holder.name.setText(photo.optString("name"));
            final String url = photo.optString("url");
            // Records which URL this recycled cell now shows, for the load callback to check.
            holder.url = url;
            Bitmap bitmap = JMMImageCache.getInstance().getBitmapFromMemoryCache(url);
            // Setting null also clears the previous photo from a recycled cell while loading.
            holder.image.setImageBitmap(bitmap);
            if (bitmap == null && !TextUtils.isEmpty(url)) {
                final CellHolder target = holder;
                // Thumbnails are requested at THUMB_WIDTH, and the URL is both cache key and
                // download source.
                loadBitmap(url, url, localName(photo) + ".png", THUMB_WIDTH, new MJSdkImageDownLoader.AsyncImageLoaderListener() {
                    @Override
                    public void onImageLoader(int tag, Bitmap loaded) {
                        // 行已复用给别的照片时，重新绑定网格，显示这张照片的行从缓存取图
                        if (loaded != null && url.equals(target.url))
                            target.image.setImageBitmap(loaded);
                        else if (loaded != null)
                            mAdapter.notifyDataSetChanged();
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Kept as the cell's tag so recycled cells reuse their views; url marks the photo the cell is
     * bound to.
     */
    private static class CellHolder {
        ImageView image;
        TextView name;
        String url;
    }
}
