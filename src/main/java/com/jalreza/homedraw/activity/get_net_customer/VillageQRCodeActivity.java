/*
 * Lets the user pick a residential village, shows the QR code image for it, and shares or saves a
 * snapshot of that code. getData loads the user's saved village codes and shows the first one. Two
 * child screens can replace the current village, and onActivityResult routes their results by
 * request code into one of the two showQRCode overloads. The loaded image goes into qrCodeBitmap,
 * which gates sharing and saving, while share and download capture the whole layout_qrcode view
 * into bitmap before using it. userModel and wxapi are set in initViewDisplayHead, and both
 * bitmaps are recycled in onDestroy.
 */
package com.jalreza.homedraw.activity.get_net_customer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.bean.UserInfoBean;
import cn.valririo.bean.VillageQRCodeBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.GPActionCode;
import cn.valririo.common.ImageLoaderUtil;
import cn.valririo.common.Utils;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.dialog.CustomShareDialog;
import cn.valririo.dialog.JiaBaseDialog;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaVillageQRCodeRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;

import com.alibaba.fastjson.JSONArray;
import com.jalreza.homedraw.R;
import com.jalreza.homedraw.activity.CommunityListActivity;
import com.jalreza.utils.ToastUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.List;


public class VillageQRCodeActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * Request codes that let onActivityResult tell a picked village (100) from one chosen in the
     * saved-code list (110).
     */
    private final int GET_VILLAGE_REQUEST_CODE = 100;
    private final int GET_VILLAGE_QRCODE_REQUEST_CODE = 110;
    ActivityViewHolder viewHolder = new ActivityViewHolder();
    /**
     * WeChat API handle, created with the app id in initViewDisplayHead. Both share methods send
     * through it.
     */
    private IWXAPI wxapi;
    /**
     * Image from the last completed load. share and download refuse to run while it is null.
     */
    private Bitmap qrCodeBitmap;
    /**
     * Drawing-cache snapshot of layout_qrcode taken by share or download, so what is sent or saved
     * is the whole layout and not only the raw code image.
     */
    private Bitmap bitmap;
    private UserInfoBean userModel;
    /**
     * Current village. It is the first saved entry from getData, a bean returned by the list
     * screen, or a new bean holding only the picked name.
     */
    private VillageQRCodeBean villageQRCodeBean;

    class ActivityViewHolder extends TitleViewHolder {
        TextView txt_village_qrcode_list;
        LinearLayout layout_qrcode;
        ImageView img_qrcode;
        RelativeLayout layout_village_info;
        TextView txt_name;
        TextView txt_hint;
        TextView txt_no_qrcode;
        Button btn_download;
        Button btn_set_other_village_qrcode;
        Button btn_share;
    }

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_village_qr_code_activity;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        wxapi = WXAPIFactory.createWXAPI(activity, GPActionCode.WeiXin_AppId);
        viewHolder.mjsdk_head_title.setText("小区二维码获客");
        // The user must be loaded before a picker result arrives, because the three-argument
        // showQRCode reads its id.
        userModel= AccountManager.getInstance().getUser();
        getData();
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        viewHolder.txt_village_qrcode_list.setOnClickListener(this);
        viewHolder.txt_no_qrcode.setOnClickListener(this);
        viewHolder.btn_set_other_village_qrcode.setOnClickListener(this);
        viewHolder.btn_share.setOnClickListener(this);
        viewHolder.btn_download.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the empty-state text and the button open the village picker with int_extra 2,
            // and wait for a result under request code 100.
            case R.id.txt_no_qrcode:
            case R.id.btn_set_other_village_qrcode: {
                Intent intent = new Intent(activity, CommunityListActivity.class);
                intent.putExtra("int_extra", 2);
                startActivityForResult(intent, GET_VILLAGE_REQUEST_CODE);
            }
            break;
            case R.id.txt_village_qrcode_list: {
                Intent intent = new Intent(activity, VillageQRCodeListActivity.class);
                // The current village is passed only when one exists. The list screen's choice
                // comes back under request code 110.
                if (villageQRCodeBean != null) {
                    intent.putExtra("bean_extra", villageQRCodeBean);
                }
                startActivityForResult(intent, GET_VILLAGE_QRCODE_REQUEST_CODE);
            }
            break;
            case R.id.btn_share:
                // qrCodeBitmap stays null until an image has loaded, so these checks stop a share
                // or save of an empty view.
                if (qrCodeBitmap == null) {
                    ToastUtil.showMessage("你还没有生成二维码，无法分享。");
                    return;
                }
                share();
                break;
            case R.id.btn_download:
                if (qrCodeBitmap == null) {
                    ToastUtil.showMessage("你还没有生成二维码，无法下载。");
                    return;
                }
                download();
                break;
        }
    }

    private void share() {
        // The snapshot is taken before the dialog opens, so the chat share and the Moments share
        // both send this same bitmap.
        viewHolder.layout_qrcode.setDrawingCacheEnabled(true);
        bitmap = viewHolder.layout_qrcode.getDrawingCache();
        new CustomShareDialog(activity, new CustomShareDialog.ResultHandler() {
            @Override
            public void handle(View view) {
                // Each share target responds to both its icon and its label.
                switch (view.getId()) {
                    case R.id.img_wechat:
                    case R.id.txt_wechat:
                        shareWX();
                        break;
                    case R.id.img_wxcircle:
                    case R.id.txt_wxcircle:
                        shareWXCircle();
                        break;
                }
            }
        }).show();
    }

    /**
     * Sends the snapshot's bytes as an image to a WeChat chat. shareWXCircle differs only in
     * posting to the Moments timeline scene.
     */
    private void shareWX() {
        WXImageObject wxImageObject = new WXImageObject();
        wxImageObject.imageData = Utils.getBitmapContent(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = wxImageObject;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxapi.sendReq(req);

    }

    private void shareWXCircle() {
        WXImageObject wxImageObject = new WXImageObject();
        wxImageObject.imageData = Utils.getBitmapContent(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = wxImageObject;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        wxapi.sendReq(req);
    }

    private void download() {
        viewHolder.layout_qrcode.setDrawingCacheEnabled(true);
        bitmap = viewHolder.layout_qrcode.getDrawingCache();
        // The file name embeds the village name. For example, village "A" gives
        // village_qrcode_A.jpg in the directory from getMySystemPath.
        Utils.savaBitmap(new File(Utils.getMySystemPath()), "village_qrcode_" + villageQRCodeBean.village + ".jpg", bitmap);
        // The save call's result is not checked, so the file's existence is the success test. The
        // path is joined by plain concatenation, so it matches the saved file only when
        // getMySystemPath() ends with a separator.
        final File file = new File(Utils.getMySystemPath() + "village_qrcode_" + villageQRCodeBean.village + ".jpg");
        if (file.exists()) {
            JiaBaseDialog jiaBaseDialog = new JiaBaseDialog(new CallBack() {
                @Override
                public void execute() {
                    super.execute();
                    Intent intent = new Intent();
                    intent.setAction(intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri contentUri = FileProvider.getUriForFile(activity, getPackageName() + ".fileprovider", file);
                        intent.setDataAndType(contentUri, "image/*");
                    } else {
                        intent.setDataAndType(Uri.fromFile(file), "image/*");
                    }
                    startActivity(intent);
                }
            }, "下载成功，路径为：" + file.getAbsolutePath(), true);
            // Confirm opens the saved image in a viewer. The button labels are set after the
            // dialog has been shown.
            jiaBaseDialog.createAndShowDialog(activity);
            jiaBaseDialog.setConfirmText("查看");
            jiaBaseDialog.setCancelText("关闭");
        } else ToastUtil.showMessage("保存失败");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without an Intent are ignored.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                switch (requestCode) {
                    case GET_VILLAGE_REQUEST_CODE:
                        // The picker returns the name in "string_extra", the province id in
                        // "string_extra2" and the city id in "string_extra3". The picked village
                        // becomes the current one, and its name is shown before its QR code loads.
                        if (data != null && data.getStringExtra("string_extra") != null) {
                            String villageName = data.getStringExtra("string_extra");
                            String province_id = data.getStringExtra("string_extra2");
                            String city_id = data.getStringExtra("string_extra3");
                            villageQRCodeBean = new VillageQRCodeBean();
                            villageQRCodeBean.village = villageName;
                            viewHolder.layout_village_info.setVisibility(View.VISIBLE);
                            viewHolder.txt_name.setText(villageName);
                            showQRCode(villageName, province_id, city_id);
                        }
                        break;
                    case GET_VILLAGE_QRCODE_REQUEST_CODE:
                        // The list screen returns a full bean, so its stored path is loaded
                        // directly without building a URL.
                        villageQRCodeBean = (VillageQRCodeBean) data.getSerializableExtra("bean_extra");
                        viewHolder.txt_name.setText(villageQRCodeBean.village);
                        showQRCode(villageQRCodeBean.path);
                        break;
                }
            }
        }
    }

    /**
     * URL segments run in this order: user id, province id, city id, village name.
     */
    private void showQRCode(String villageName, String province_id, String city_id) {
        // For user id 7, province 11, city 1101 and village X, this yields IP +
        // "/xcx/village/code/7/11/1101/X". The name is inserted as given, with no URL encoding.
        String url = String.format(GPActionCode.IP + "/xcx/village/code/%s/%s/%s/%s", userModel.getId(), province_id, city_id, villageName);
        // The progress dialog opens on start and closes on failure or completion. A failure shows
        // the no-code text, and a success shows the image and records it in qrCodeBitmap.
        ImageLoaderUtil.getInstance().loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                showProgressDialog();
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                hideProgressDialog();
                viewHolder.txt_no_qrcode.setVisibility(View.VISIBLE);
                viewHolder.img_qrcode.setVisibility(View.GONE);
                ToastUtil.showMessage("二维码加载失败，请稍候重试。");
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                hideProgressDialog();
                // A null bitmap is still stored, and that keeps share and download blocked.
                qrCodeBitmap = bitmap;
                if (bitmap != null) {
                    viewHolder.img_qrcode.setImageBitmap(bitmap);
                    viewHolder.img_qrcode.setVisibility(View.VISIBLE);
                    viewHolder.txt_no_qrcode.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }

    /**
     * Same display handling as the overload above, but it loads a stored image path, such as a
     * saved bean's path field.
     */
    private void showQRCode(String url) {
        ImageLoaderUtil.getInstance().loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                showProgressDialog();
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                hideProgressDialog();
                viewHolder.txt_no_qrcode.setVisibility(View.VISIBLE);
                viewHolder.img_qrcode.setVisibility(View.GONE);
                ToastUtil.showMessage("二维码加载失败，请稍候重试。");
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                hideProgressDialog();
                qrCodeBitmap = bitmap;
                if (bitmap != null) {
                    viewHolder.img_qrcode.setImageBitmap(bitmap);
                    viewHolder.img_qrcode.setVisibility(View.VISIBLE);
                    viewHolder.txt_no_qrcode.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }

    private void getData() {
        JiaVillageQRCodeRequest request = new JiaVillageQRCodeRequest();
        // No request fields are set here. The response is parsed as a JSON array of the user's
        // saved village codes.
        new JiaBaseAsyncHttpTask(activity, request) {
            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg, String data) {
                super.onNormal(response, errorMsg, data);
                if (!TextUtils.isEmpty(data)) {
                    List<VillageQRCodeBean> list = JSONArray.parseArray(data, VillageQRCodeBean.class);
                    // A non-empty list makes its first entry current and labels the button for
                    // adding another village. An empty list hides the village info and offers to
                    // set the user's own village. Empty data changes nothing.
                    if (list != null && list.size() > 0) {
                        viewHolder.layout_village_info.setVisibility(View.VISIBLE);
                        viewHolder.txt_hint.setVisibility(View.VISIBLE);
                        viewHolder.btn_set_other_village_qrcode.setText("设置其他小区二维码");
                        villageQRCodeBean = list.get(0);
                        viewHolder.txt_name.setText(villageQRCodeBean.village);
                        showQRCode(villageQRCodeBean.path);
                    } else {
                        viewHolder.layout_village_info.setVisibility(View.GONE);
                        viewHolder.txt_hint.setVisibility(View.GONE);
                        viewHolder.btn_set_other_village_qrcode.setText("设置我的小区二维码");
                    }
                }

            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both bitmaps are recycled and cleared when the screen is destroyed, which releases their
        // pixel memory.
        if (qrCodeBitmap != null) {
            qrCodeBitmap.recycle();
            qrCodeBitmap = null;
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
