/*
 * Screen for drawing arrow and text notes on one photo and handing them back. onCreate reads the
 * JiaPhotoBean, builds the views, gives the existing note JSON to JMMPictureNoteViewGroup and
 * loads the photo, downloading web URLs into a local cache first. The note view reports selection
 * and magnifier changes through its listener, which drive the edit bar and magnifier. saveNotes
 * exports the notes into bean.note and returns the bean with RESULT_OK, and only once the photo
 * has been displayed.
 */
package com.jalreza.imagenote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalreza.lib.MJSdk;
import cn.valririo.bean.JiaPhotoBean;

import com.jalreza.utils.CommonUtil;
import com.jalreza.utils.MJSdkImageDownLoader;
import com.jalreza.utils.ToastUtil;

import java.io.File;

/**
 * 照片备注：在一张照片上加箭头（distance）和文字（text）备注。
 * 照片和已有备注来自 "bean_extra" 的 JiaPhotoBean（url 可以是网址或本地路径，note 为备注 JSON）；
 * 保存时把 JMMPictureNoteViewGroup 导出的备注写回 bean.note，以 RESULT_OK 带回 "bean_extra"。
 */
public class JMMImgNoteActivity extends Activity implements View.OnClickListener {

    /**
     * Changed in place on save and sent back under the same "bean_extra" key it arrived with.
     */
    private JiaPhotoBean bean;

    private ImageButton mjsdk_nav_left;
    private TextView mjsdk_head_title;
    private TextView mjsdk_nav_right_txt;// 保存
    private JMMPictureNoteViewGroup mjsdk_img_note_view;
    private ImageView mjsdk_img_note_magnifier;// 拖动箭头端点时的放大镜
    private View mjsdk_note_edit_bar;
    private EditText mjsdk_note_value;
    private TextView mjsdk_note_value_ok;
    private TextView mjsdk_note_select;
    private TextView mjsdk_note_add_arrow;
    private TextView mjsdk_note_add_text;
    private TextView mjsdk_note_delete;

    // 当前选中备注的类型，没有选中时为 null
    private String sSelectedType;
    /**
     * Set in onDestroy; a download finishing later checks it before touching views.
     */
    private boolean bDestroyed = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 布局和 id 按名字查找，同 JMMPhotoGridActivity
        setContentView(CommonUtil.getIdByName(getApplicationContext(), "layout", "mjsdk_img_note_activity"));
        ToastUtil.init(this);

        bean = (JiaPhotoBean) getIntent().getSerializableExtra("bean_extra");
        // Without a URL there is nothing to annotate, so the SDK listener is told and the screen
        // closes before any view is set up.
        if (bean == null || TextUtils.isEmpty(bean.url)) {
            // 没有照片时通知 SDK 监听并关闭
            MJSdk.getInstance().callMessageListener("{\"cmd\":\"event_activity_data_error\",\"activity\":\"JMMImgNoteActivity\"}");
            finish();
            return;
        }

        initViews();
        initNoteView();
        loadPhoto(bean.url);
    }

    private View findViewByName(String name) {
        return findViewById(CommonUtil.getIdByName(getApplicationContext(), "id", name));
    }

    private void initViews() {
        mjsdk_nav_left = (ImageButton) findViewByName("mjsdk_nav_left");
        mjsdk_head_title = (TextView) findViewByName("mjsdk_head_title");
        mjsdk_nav_right_txt = (TextView) findViewByName("mjsdk_nav_right_txt");
        mjsdk_img_note_view = (JMMPictureNoteViewGroup) findViewByName("mjsdk_img_note_view");
        mjsdk_img_note_magnifier = (ImageView) findViewByName("mjsdk_img_note_magnifier");
        mjsdk_note_edit_bar = findViewByName("mjsdk_note_edit_bar");
        mjsdk_note_value = (EditText) findViewByName("mjsdk_note_value");
        mjsdk_note_value_ok = (TextView) findViewByName("mjsdk_note_value_ok");
        mjsdk_note_select = (TextView) findViewByName("mjsdk_note_select");
        mjsdk_note_add_arrow = (TextView) findViewByName("mjsdk_note_add_arrow");
        mjsdk_note_add_text = (TextView) findViewByName("mjsdk_note_add_text");
        mjsdk_note_delete = (TextView) findViewByName("mjsdk_note_delete");

        mjsdk_head_title.setText("照片备注");
        mjsdk_nav_right_txt.setVisibility(View.VISIBLE);
        mjsdk_nav_right_txt.setText("保存");

        mjsdk_nav_left.setOnClickListener(this);
        mjsdk_nav_right_txt.setOnClickListener(this);
        mjsdk_note_value_ok.setOnClickListener(this);
        mjsdk_note_select.setOnClickListener(this);
        mjsdk_note_add_arrow.setOnClickListener(this);
        mjsdk_note_add_text.setOnClickListener(this);
        mjsdk_note_delete.setOnClickListener(this);

        mjsdk_note_edit_bar.setVisibility(View.GONE);
        mjsdk_img_note_magnifier.setVisibility(View.GONE);
    }

    private void initNoteView() {
        // Notes on this screen can be edited, not only viewed.
        mjsdk_img_note_view.SetEditEnable(true);
        // 放大镜取手指周围 60dp 见方的区域
        int region = (int) (60 * getResources().getDisplayMetrics().density);
        mjsdk_img_note_view.SetRegionSize(region, region);
        // 已有备注在照片第一次排版后导入
        mjsdk_img_note_view.SetNoteInfo(bean.note);
        // The listener links the note view to this screen: selection drives the edit bar, clips
        // and zones drive the magnifier.
        mjsdk_img_note_view.SetImgNoteListener(new JMMPictureNoteViewGroup.ImgNoteEventListener() {
            @Override
            public void onSelectedChange(String selNoteType, String selNoteValue) {
                showEditBar(selNoteType, selNoteValue);
            }

            @Override
            public void onImgClip(Bitmap aBmp) {
                // A null clip keeps the previous magnifier image.
                if (aBmp != null) {
                    mjsdk_img_note_magnifier.setImageBitmap(aBmp);
                }
            }

            @Override
            public void onScaleRegionChange(int mCurrScaleZone) {
                showMagnifier(mCurrScaleZone);
            }
        });
    }

    /**
     * 网址先下载到本地缓存（已下载过的直接用），本地路径直接显示
     */
    private void loadPhoto(String url) {
        // Only http and https URLs are downloaded; anything else is treated as a local path.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            File cacheRoot = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
            final String cacheDir = new File(cacheRoot, "mjsdk_photo").getPath();
            // The name comes from the URL's hash, so opening the same URL again finds the earlier
            // download.
            final String fileName = "note_" + Integer.toHexString(url.hashCode()) + ".png";
            final String localPath = new File(cacheDir, fileName).getPath();
            // An existing file is shown at once with no network request.
            if (CommonUtil.isFileExists(new File(cacheDir), fileName)) {
                showPhoto(localPath);
                return;
            }
            ToastUtil.showMessage("正在加载照片...");
            // 长边不超过屏幕长边，避免图片过大
            int maxWidth = Math.max(getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels);
            new MJSdkImageDownLoader(this, cacheDir).loadImage(0, url, localPath, fileName, maxWidth,
                    new MJSdkImageDownLoader.AsyncImageLoaderListener() {
                        @Override
                        public void onImageLoader(int tag, Bitmap bitmap) {
                            // The download may finish after the screen is gone.
                            if (bDestroyed)
                                return;
                            if (bitmap == null) {
                                ToastUtil.showMessage("照片加载失败");
                                return;
                            }
                            // The downloaded file is shown by path, not from the returned bitmap.
                            showPhoto(localPath);
                        }
                    });
        } else {
            showPhoto(url.startsWith("file://") ? url.substring("file://".length()) : url);
        }
    }

    private void showPhoto(String path) {
        mjsdk_img_note_view.SetBGFile(path);
        // 下一次排版时读入照片并导入备注
        mjsdk_img_note_view.requestLayout();
    }

    /**
     * 照片显示出来后备注才已导入，之前不能导出（否则会把原有备注存成空的）
     */
    private boolean isPhotoReady() {
        // The background drawable is used as the sign that the photo, and with it the imported
        // notes, are on screen.
        return mjsdk_img_note_view.GetBgImageView().getDrawable() != null;
    }

    private void showEditBar(String type, String value) {
        // Stored before the null check so a deselection clears it and the delete button then
        // refuses.
        sSelectedType = type;
        if (type == null) {
            mjsdk_note_edit_bar.setVisibility(View.GONE);
            hideKeyboard();
            return;
        }
        mjsdk_note_edit_bar.setVisibility(View.VISIBLE);
        // Only the hint differs by type; the same field edits both arrow and text values.
        if (JMMImgNoteBaseGroup.NOTE_TYPE_TEXT.equals(type)) {
            mjsdk_note_value.setHint("输入文字备注");
        } else {
            mjsdk_note_value.setHint("输入箭头标注，如尺寸");
        }
        mjsdk_note_value.setText(value == null ? "" : value);
        // Puts the cursor after the existing text so typing appends.
        mjsdk_note_value.setSelection(mjsdk_note_value.getText().length());
    }

    private void showMagnifier(int zone) {
        // The magnifier hides when the note view reports no active zone.
        if (zone == JMMPictureNoteViewGroup.IMGSCALE_AREA_GONE) {
            mjsdk_img_note_magnifier.setVisibility(View.GONE);
            return;
        }
        // 手指靠近左上角时放大镜换到右边
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mjsdk_img_note_magnifier.getLayoutParams();
        // The magnifier keeps to the top and sits right for the right zone and left for any other
        // zone.
        lp.gravity = Gravity.TOP | (zone == JMMPictureNoteViewGroup.IMGSCALE_AREA_RIGHT ? Gravity.RIGHT : Gravity.LEFT);
        mjsdk_img_note_magnifier.setLayoutParams(lp);
        mjsdk_img_note_magnifier.setVisibility(View.VISIBLE);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mjsdk_note_value.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mjsdk_nav_left) {
            onBackPressed();
        } else if (v == mjsdk_nav_right_txt) {
            saveNotes();
        } else if (v == mjsdk_note_value_ok) {
            // The trimmed text is applied to the note currently selected in the view.
            mjsdk_img_note_view.SetNoteValue(mjsdk_note_value.getText().toString().trim());
            hideKeyboard();
        } else if (v == mjsdk_note_select) {
            // 再点一次回到拖动、缩放照片
            mjsdk_img_note_view.SetMode(JMMPictureNoteViewGroup.IMGNOTE_MODE_MOVE);
            // The branch follows the mode the view reports after SetMode, not the mode requested;
            // when it is not move mode the selection is also cleared.
            if (mjsdk_img_note_view.GetMode() == JMMPictureNoteViewGroup.IMGNOTE_MODE_MOVE) {
                ToastUtil.showMessage("点击备注可选中并拖动");
            } else {
                mjsdk_img_note_view.SetSelectedView(null);
                ToastUtil.showMessage("可拖动、缩放照片");
            }
        } else if (v == mjsdk_note_add_arrow) {
            mjsdk_img_note_view.SetMode(JMMPictureNoteViewGroup.IMGNOTE_MODE_DRAW_LINE);
            ToastUtil.showMessage("在照片上拖动画出箭头");
        } else if (v == mjsdk_note_add_text) {
            mjsdk_img_note_view.SetMode(JMMPictureNoteViewGroup.IMGNOTE_MODE_DRAW_TEXT);
            ToastUtil.showMessage("点击照片放置文字");
        } else if (v == mjsdk_note_delete) {
            // Deleting needs a selected note, tracked through sSelectedType.
            if (sSelectedType == null) {
                ToastUtil.showMessage("请先选中一个备注");
                return;
            }
            mjsdk_img_note_view.DeleteSelectedNote();
            // Hides the edit bar and keyboard and clears sSelectedType, since the selected note no
            // longer exists.
            showEditBar(null, null);
        }
    }

    /**
     * 备注写回 bean.note，带回给打开本页的界面
     */
    private void saveNotes() {
        // Exporting before the photo is shown could store the notes as empty and overwrite the
        // existing ones.
        if (!isPhotoReady()) {
            ToastUtil.showMessage("照片还没有加载完成");
            return;
        }
        // The exported note string replaces whatever note the bean arrived with.
        bean.note = mjsdk_img_note_view.ExportNote();
        Intent data = new Intent();
        data.putExtra("bean_extra", bean);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // 照片没加载出来时没有可保存的内容，直接退出
        if (!isPhotoReady()) {
            super.onBackPressed();
            return;
        }
        // Leaving with a shown photo always asks first; saving from here goes through the same
        // readiness check.
        new AlertDialog.Builder(this)
                .setMessage("是否保存照片备注？")
                .setNegativeButton("不保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any result other than RESULT_OK makes JMMPhotoGridGroup keep the photo's
                        // old note.
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                })
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveNotes();
                    }
                }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 之后到达的下载结果不再更新界面
        bDestroyed = true;
    }
}
