/*
 * Shows the signed-in designer's business card (name, company, avatar and a QR code image fetched
 * by user id) and lets them share or save a picture of the card. initViewDisplayHead fills the
 * views and starts the asynchronous QR load, whose callback sets qrcodeBitmap; both buttons refuse
 * to act until it is non-null. share and download each snapshot layout_qrcode into bitmap. share
 * opens a dialog that sends bitmap to a WeChat chat or the timeline, and download writes it to a
 * file and offers to open it. onDestroy recycles both bitmaps.
 */
package com.jalreza.homedraw.activity.get_net_customer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.bean.UserInfoBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.GPActionCode;
import cn.valririo.common.ImageLoaderUtil;
import cn.valririo.common.Utils;
import cn.valririo.common.ViewUtils;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.dialog.CustomShareDialog;
import cn.valririo.dialog.JiaBaseDialog;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.widget.MyCircleImageView;

import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * 二维码获客：获取设计师二维码名片
 */

public class MyBusinessCardActivity extends BaseTitleActivity {

    /**
     * Created with the activity so initViewHolder can give the base class this same instance; all
     * later code reaches the views through it.
     */
    ActivityViewHolder viewHolder = new ActivityViewHolder();

    private UserInfoBean userModel;
    private IWXAPI wxapi;
    /**
     * Stays null until a load completes with a real image, and the button handlers read null as
     * "not ready yet".
     */
    private Bitmap qrcodeBitmap;//二维码
    /**
     * Holds the last snapshot of the card layout taken by share or download; shareWX and
     * shareWXCircle read it, so share must run first.
     */
    private Bitmap bitmap;

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        // Read once here; the displayed text, the QR address and the saved file name all come from
        // this object.
        userModel = AccountManager.getInstance().getUser();
        viewHolder.mjsdk_head_title.setText("个人名片二维码获客");

        wxapi = WXAPIFactory.createWXAPI(activity, GPActionCode.WeiXin_AppId);

        viewHolder.txt_name.setText(userModel.getName());
        viewHolder.txt_company.setText(userModel.getCorporation());
        ViewUtils.getInstance().setContent(viewHolder.img_avatar, userModel.getAvatarUrl());

        // The %s is replaced by the user id, so an id of 42 gives IP + "/xcx/cLogo/code/42".
        String qrcodeUrl = GPActionCode.IP + "/xcx/cLogo/code/%s";
        qrcodeUrl = String.format(qrcodeUrl, userModel.getId());
        // Loading is asynchronous; every finishing callback hides the progress dialog that
        // onLoadingStarted showed.
        ImageLoaderUtil.getInstance().loadImage(qrcodeUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showProgressDialog();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                hideProgressDialog();
                ToastUtil.showMessage("二维码加载失败，请稍候重试。");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                hideProgressDialog();
                // Assigned before the null check, so a null result leaves qrcodeBitmap null and
                // both buttons keep showing the toast.
                qrcodeBitmap = loadedImage;
                if (loadedImage != null) {
                    viewHolder.img_qrcode.setImageBitmap(loadedImage);
                } else {
                    ToastUtil.showMessage("二维码加载失败，请稍候重试。");
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                hideProgressDialog();
            }
        });
    }

    class ActivityViewHolder extends TitleViewHolder {
        Button btn_share;
        Button btn_download;
        LinearLayout layout_qrcode;
        MyCircleImageView img_avatar;
        TextView txt_name;
        TextView txt_company;
        ImageView img_qrcode;
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        // Keeps the listeners the base class sets up before adding this screen's buttons.
        super.initListener(savedInstanceState);
        viewHolder.btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qrcodeBitmap == null) {
                    ToastUtil.showMessage("你还没有生成二维码，无法分享。");
                    return;
                }
                share();
            }
        });

        viewHolder.btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (qrcodeBitmap == null) {
                    ToastUtil.showMessage("你还没有生成二维码，无法分享。");
                    return;
                }
                //   把布局中二维码合成图片保存
                download();
            }
        });
    }

    private void share() {
        // The drawing cache turns the whole card layout (avatar, name, company and QR) into one
        // bitmap, so what is shared is this composite and not the bare QR image.
        viewHolder.layout_qrcode.setDrawingCacheEnabled(true);
        bitmap = viewHolder.layout_qrcode.getDrawingCache();
        // The text and the icon of each option lead to the same share call; clicks on any other id
        // do nothing.
        CustomShareDialog customShareDialog = new CustomShareDialog(activity, new CustomShareDialog.ResultHandler() {
            @Override
            public void handle(View v) {
                switch (v.getId()) {
                    case R.id.txt_wechat:
                    case R.id.img_wechat:
                        shareWX();
                        break;
                    case R.id.txt_wxcircle:
                    case R.id.img_wxcircle:
                        shareWXCircle();
                        break;
                }

            }
        });
        customShareDialog.show();
    }

    private void download() {
        viewHolder.layout_qrcode.setDrawingCacheEnabled(true);
        bitmap = viewHolder.layout_qrcode.getDrawingCache();
        // The file name comes from the phone number, so phone 13800000000 gives
        // "my_qrcode_13800000000.jpg"; each save for a given user uses that same name.
        Utils.savaBitmap(new File(Utils.getMySystemPath()), "my_qrcode_" + userModel.getPhone() + ".jpg", bitmap);

        final File targetFile = new File(Utils.getMySystemPath() + "my_qrcode_" + userModel.getPhone() + ".jpg");

        // The file's existence is the only success check, because the result of savaBitmap is not
        // examined.
        if (targetFile.exists()) {
            JiaBaseDialog dialog = new JiaBaseDialog(new CallBack() {
                @Override
                public void execute() {
                    super.execute();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri photoURI = FileProvider.getUriForFile(activity, getPackageName() + ".fileprovider", targetFile);
                        intent.setDataAndType(photoURI, "image/*");
                    } else {
                        intent.setDataAndType(Uri.fromFile(targetFile), "image/*");
                    }
                    startActivity(intent);
                }
            }, "下载成功，路径为：" + targetFile.getAbsolutePath(), true);
            // Confirming ("查看") runs execute above and opens the saved image in an external
            // viewer.
            dialog.createAndShowDialog(activity);
            dialog.setConfirmText("查看");
            dialog.setCancelText("关闭");
        } else {
            ToastUtil.showMessage("保存失败");
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_my_business_card;
    }

    @Override
    public void onDestroy() {
        // Both bitmaps are recycled and nulled when the screen closes, so no handler may touch
        // them afterwards.
        super.onDestroy();
        if (qrcodeBitmap != null) {
            qrcodeBitmap.recycle();
            qrcodeBitmap = null;
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    private void shareWX() {
        //初始化WXMediaMessage 对象
        WXImageObject imgObj = new WXImageObject();
        // The card snapshot is converted to bytes by Utils.getBitmapContent; this method differs
        // from shareWXCircle only in the scene.
        imgObj.imageData = Utils.getBitmapContent(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        //构造Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // WXSceneSession sends the image to a single chat that the user picks.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        //调用api接口，发送数据到微信
        wxapi.sendReq(req);
    }

    private void shareWXCircle() {
        //初始化WXMediaMessage 对象
        WXImageObject imgObj = new WXImageObject();
        imgObj.imageData = Utils.getBitmapContent(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        //构造Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // WXSceneTimeline posts the image to the user's Moments feed.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        //调用api接口，发送数据到微信
        wxapi.sendReq(req);
    }
}
