/*
 * Builds a shareable poster for the current user and lets them save it or send it to WeChat. Once
 * the screen starts, it loads the selected poster's background image and then the user's QR code
 * image, in that order. It then draws both onto a 1080×1920 bitmap, adding the user's name,
 * company and a caption at positions and colours taken from the poster bean. The bitmap is shown
 * on screen and kept in a field. The save and share actions write that bitmap to a JPEG file once
 * and reuse the file afterwards.
 */
package com.jalreza.homedraw.activity.get_net_customer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.valririo.bean.JiaPosterBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.GPActionCode;
import cn.valririo.common.ImageLoaderUtil;
import cn.valririo.common.Utils;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.dialog.JiaBaseDialog2;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.util.FormatUtil;
import cn.valririo.util.GPValues;
import cn.valririo.dialog.CustomShareDialog;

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

public class PosterGetCustomerInfoActivity extends BaseTitleActivity {
    private ActivityViewHolder viewHolder = new ActivityViewHolder();
    /**
     * Composited 1080×1920 poster; stays null until both image loads have succeeded, which is why
     * download() checks it first.
     */
    private Bitmap bitmap;
    private JiaPosterBean selectedPoster;
    private IWXAPI wxapi;

    /**
     * JPEG written from bitmap the first time download() or share() runs; both methods reuse it
     * afterwards instead of saving again.
     */
    private File file;

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        // The WeChat API handle is created here so that shareWX() and shareWXCircle() can send
        // requests with it later.
        wxapi = WXAPIFactory.createWXAPI(activity, GPActionCode.WeiXin_AppId);
        viewHolder.mjsdk_head_title.setText("海报详情");

        // The caller must put a JiaPosterBean under "bean_extra"; every later step reads image,
        // layout and id values from it.
        selectedPoster = (JiaPosterBean) getIntent().getSerializableExtra("bean_extra");

        // The preview keeps the canvas's 9:16 shape (1920/1080 ≈ 1.777778). For example, a 1080 px
        // wide screen at density 3 gives 1080 − 384 = 696 px wide and (int)(696 × 1.777778) = 1237
        // px high.
        int targetWidth = Utils.initScreenSize(activity).widthPixels - Utils.dip2px(activity, 128);
        viewHolder.img_poster.getLayoutParams().width = targetWidth;
        viewHolder.img_poster.getLayoutParams().height = (int) (targetWidth * 1.777778F);

        getPosterImage();
    }

    private void getPosterImage() {
        // First of two chained loads; the progress dialog shown here stays up until the QR load in
        // getCodeImage finishes or fails.
        ImageLoaderUtil.getInstance().loadImage(selectedPoster.imgSrc, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showProgressDialog();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                hideProgressDialog();
                ToastUtil.showMessage("海报加载失败");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The poster bitmap is passed along so both images are available together when the
                // QR load completes.
                getCodeImage(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    private void getCodeImage(final Bitmap posterBitmap) {
        // The QR image URL is built by formatting the current user's id into
        // GPValues.WXXCX_QR_CODE_URL, so each user gets their own code.
        String url = String.format(GPValues.WXXCX_QR_CODE_URL, AccountManager.getInstance().getUser().id);
        ImageLoaderUtil.getInstance().loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                hideProgressDialog();
                ToastUtil.showMessage("二维码加载失败");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // 隐藏加载图
                hideProgressDialog();
                // 初始化海报
                initPoster(posterBitmap, loadedImage,
                        selectedPoster.companyNameX,
                        selectedPoster.companyNameY,
                        selectedPoster.qrCodeX,
                        selectedPoster.qrCodeY,
                        selectedPoster.qrCodeSize,
                        selectedPoster.companyNameSize,
                        selectedPoster.companyNameColor,
                        selectedPoster.qrCodeColor,
                        selectedPoster.qrCodeDesc);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    private void initPoster(Bitmap poster, Bitmap qrCode,
                            int companyNameX, int companyNameY, int qrCodeX, int qrCodeY,
                            int qrCodeSize, int companyNameSize,
                            String companyNameColor, String qrCodeColor, String qrCodeDesc) {
        // The whole poster source image is scaled into the fixed target below, whatever its own
        // size or aspect ratio.
        final Rect posterSrc = new Rect(0, 0, poster.getWidth(), poster.getHeight());
        Rect target = new Rect(0, 0, 1080, 1920);

        // The source rectangle is fixed at 480×480, so that top-left region of the QR bitmap is
        // scaled into the qrCodeSize square at (qrCodeX, qrCodeY).
        Rect qrCodeSrc = new Rect(0, 0, 480, 480);
        Rect qrCodeTarget = new Rect(qrCodeX,
                qrCodeY,
                qrCodeX + qrCodeSize,
                qrCodeY + qrCodeSize);
        
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        paint.setDither(true);


        Paint qrCodeCanvasPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        qrCodeCanvasPaint.setFilterBitmap(true);
        qrCodeCanvasPaint.setDither(true);

        Paint qrCodeDescCanvasPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        qrCodeDescCanvasPaint.setFilterBitmap(true);
        qrCodeDescCanvasPaint.setDither(true);

        // An empty or null colour falls back to white; Color.parseColor throws
        // IllegalArgumentException on any other string it cannot parse.
        if (TextUtils.isEmpty(qrCodeColor)) {
            qrCodeColor = "#FFFFFF";
        }
        qrCodeDescCanvasPaint.setColor(Color.parseColor(qrCodeColor));
        // Caption size is one eighth of the QR side, using integer division: a size of 250 gives
        // 31.
        qrCodeDescCanvasPaint.setTextSize(qrCodeSize / 8);

        Paint companyNameCanvasPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        companyNameCanvasPaint.setFilterBitmap(true);
        companyNameCanvasPaint.setDither(true);

        if (TextUtils.isEmpty(companyNameColor)) {
            companyNameColor = "#FFFFFF";
        }
        companyNameCanvasPaint.setColor(Color.parseColor(companyNameColor));
        companyNameCanvasPaint.setTextSize(companyNameSize);

        // The output size matches target, so the poster fills the canvas exactly.
        bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);//建立一个空的Bitmap
        Canvas canvas = new Canvas(bitmap);//初始化画布绘制的图像到Bitmap中

        String userName = AccountManager.getInstance().getUser().name;
        String companyName = AccountManager.getInstance().getUser().corporation;

        // Draw order matters: the background goes first, so the text and the QR code are painted
        // on top of it.
        canvas.drawBitmap(poster, posterSrc, target, paint);
        if (TextUtils.isEmpty(userName)) {
            userName = "";
        }
        // The user name is drawn with its baseline at (companyNameX, companyNameY); an empty
        // string draws nothing visible.
        canvas.drawText(userName, companyNameX, companyNameY, companyNameCanvasPaint);
        if (TextUtils.isEmpty(companyName)) {
            companyName = "";
        }
        // The company line uses the same paint, with its baseline 70 px below the name line.
        canvas.drawText(companyName, companyNameX, companyNameY + 70, companyNameCanvasPaint);
        canvas.drawBitmap(qrCode, qrCodeSrc, qrCodeTarget, qrCodeCanvasPaint);
        if (TextUtils.isEmpty(qrCodeDesc)) {
            qrCodeDesc = "";
        }

        float descTextWidth = qrCodeDescCanvasPaint.measureText(qrCodeDesc);
        // This centres the caption under the QR square. With qrCodeX 700, qrCodeSize 240 and a
        // text 100 px wide, the start is 700 + 120 − 50 = 770.
        float descStartX = qrCodeX + qrCodeSize / 2 - descTextWidth / 2;

        // The caption baseline sits one eighth of the QR size below the square's bottom edge: 240
        // / 8 = 30 px.
        canvas.drawText(qrCodeDesc, descStartX, qrCodeY + qrCodeSize + qrCodeSize / 8, qrCodeDescCanvasPaint);
        canvas.save();

        canvas.restore();

        viewHolder.img_poster.setImageBitmap(bitmap);
        // FIT_XY stretches the 1080×1920 bitmap into the 16:9-sized view set up in
        // initViewDisplayHead.
        viewHolder.img_poster.setScaleType(ImageView.ScaleType.FIT_XY);



    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        viewHolder.btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
        viewHolder.btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });
    }

    /**
     * Does nothing until the poster has been composed. After the first save, later taps skip
     * writing and only show the dialog again.
     */
    private void download() {
        if (bitmap != null) {
            if (file == null) {
                String imageName = "my_poster_" + selectedPoster.id + ".jpg";
                file = FormatUtil.getInstance(activity).saveImage(bitmap, imageName);
            }
            // The result dialog only appears if the saved file exists on disk.
            if (file.exists()){
                ToastUtil.showMessage("下载成功");
                JiaBaseDialog2<File> dialog = new JiaBaseDialog2<>(new CallBack<File>() {
                    @Override
                    public void execute(final File file) {
                        // The File received here is the one handed to the dialog through setData
                        // below.
                        super.execute(file);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        // The authority string must match the FileProvider declared for the app;
                        // the read-grant flag lets the viewer app open the returned content URI.
                        Uri uri = FileProvider.getUriForFile(activity, "com.jalreza.homedraw.fileprovider", file);
                        intent.setDataAndType(uri, "image/*");

                        startActivity(intent);
                    }
                }, "下载成功，路径：" + file.getAbsolutePath(), true);
                dialog.createAndShowDialog(activity);
                dialog.setData(file);
                dialog.setCancelText("取消");
                dialog.setConfirmText("打开文件");
            }
        }
    }

    private void share() {
        // Shares the same lazily saved file as download(), so a poster saved earlier is not
        // written again.
        if (file == null) {
            String imageName = "my_poster_" + selectedPoster.id + ".jpg";
            file = FormatUtil.getInstance(activity).saveImage(bitmap, imageName);
        }
        new CustomShareDialog(activity, new CustomShareDialog.ResultHandler() {
            @Override
            public void handle(View view) {
                // The icon and the label of each option lead to the same action: chat for WeChat,
                // timeline for the circle.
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

    private void shareWX() {
        WXImageObject wxImageObject = new WXImageObject();
        // The request only carries the local file path of the saved JPEG, not the image bytes.
        wxImageObject.imagePath = file.getAbsolutePath();

        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = wxImageObject;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = mediaMessage;
        // WXSceneSession sends the poster to a chat; shareWXCircle differs only in using
        // WXSceneTimeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxapi.sendReq((req));
    }

    private void shareWXCircle() {
        WXImageObject wxImageObject = new WXImageObject();
        wxImageObject.imagePath = file.getAbsolutePath();

        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = wxImageObject;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = mediaMessage;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        wxapi.sendReq((req));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.poster_get_customer_info_activity;
    }

    class ActivityViewHolder extends TitleViewHolder {
        ImageView img_poster;
        Button btn_save;
        Button btn_share;
    }
}
