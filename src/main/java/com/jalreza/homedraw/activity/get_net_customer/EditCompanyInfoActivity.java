/*
 * Edits the company name, introduction and logo of the signed-in user, starting from the values in
 * the cached user. A picked photo arrives through the photo manager's callback, which shrinks the
 * image in place and records its path for upload. On submit, a newly picked logo is first posted
 * as a multipart upload over OkHttp, and only a successful upload goes on to the profile request;
 * without a new logo the profile request runs at once. A successful profile request writes the
 * edited text to the cached user, saves it, broadcasts a user-info update and closes with
 * RESULT_OK.
 */
package com.jalreza.homedraw.activity.get_net_customer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import cn.valririo.bean.UserInfoBean;
import cn.valririo.common.GPActionCode;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaModifyUserInfoRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.widget.MyCircleImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalreza.bean.PhotoType;
import com.jalreza.homedraw.MyDataCenter;
import com.jalreza.homedraw.R;
import com.jalreza.imagenote.JMMPhotoManager;
import com.jalreza.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class EditCompanyInfoActivity extends BaseTitleActivity implements View.OnClickListener {
    private JMMPhotoManager photoManager = new JMMPhotoManager();
    private JMMPhotoCallback mPhotoCallback = new JMMPhotoCallback();
    private UserInfoBean user;
    /**
     * Local file of a newly picked logo; empty means no new logo, so submit skips the upload.
     */
    private String logoPath;
    private String logImg;//logo的url地址

    class ActivityViewHolder extends TitleViewHolder {
        LinearLayout layout_logo;
        MyCircleImageView img_logo;
        EditText txt_name;
        EditText edit_introduction;
        Button btn_submit;
    }

    private ActivityViewHolder viewHolder;

    public EditCompanyInfoActivity() {
        viewHolder = new ActivityViewHolder();
    }

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        photoManager.setPhotoReturn(mPhotoCallback);
        viewHolder.mjsdk_head_title.setText("编辑公司信息");

        user = AccountManager.getInstance().getUser();
        // Null company fields are shown as empty text.
        viewHolder.edit_introduction.setText(user.corporationDesc != null ? user.corporationDesc : "");
        viewHolder.txt_name.setText(user.corporation != null ? user.corporation : "");
        // The placeholder image shows while the current logo loads.
        Glide.with(activity).load(user.corporationLogo).apply(new RequestOptions().placeholder(R.drawable.jia_add_img)).into(viewHolder.img_logo);
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        viewHolder.layout_logo.setOnClickListener(this);
        viewHolder.btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_logo:
                photoManager.showCameraDialog(activity, PhotoType.PROFILE, false);
                break;
            case R.id.btn_submit:
                // A blank or whitespace-only name stops the submit before any dialog or request.
                if (viewHolder.txt_name.getText().toString().trim().isEmpty()) {
                    ToastUtil.showMessage("请填写公司名称");
                    return;
                }

                // This dialog is hidden in submit's onFinish, or when the logo upload fails.
                showProgressDialog();
                // Uploads only when a logo was picked and has no uploaded URL yet. For example, if
                // a picked logo uploads but the profile request then fails, logImg is already set
                // and the next press goes straight to submit.
                if (TextUtils.isEmpty(logoPath) || !TextUtils.isEmpty(logImg)) {
                    submit();
                } else {
                    updataLogoImg();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The photo manager handles the result and reports the chosen file through
        // JMMPhotoCallback.
        photoManager.onActivityResult(PhotoType.PROFILE, requestCode, resultCode, data, this);
    }

    private class JMMPhotoCallback implements JMMPhotoManager.PhotoReturnInterface {
        @Override
        public void onNewPhotoReturn(String result) {
            // 缩放图片并写回原文件
            Bitmap temp = BitmapFactory.decodeFile(result);
            // A file that cannot be decoded is left unchanged, yet it still becomes the logo path
            // below.
            if (temp != null) {
                MyDataCenter.getInstance().SetHeaderBitmap(temp);
                // The image is scaled to 600 by 600 and written back over the original file as
                // PNG, so the later upload sends the reduced file.
                Bitmap zoomTemp = MyDataCenter.zoomImage(temp, 600, 600);
                FileOutputStream fos;
                try {
                    fos = new FileOutputStream(result);
                    zoomTemp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Clears Glide's memory cache so it cannot show a cached image for this path now that
            // the file content has changed.
            Glide.get(activity).clearMemory();
            // A set logoPath marks that a new logo needs uploading on submit.
            logoPath = result;
            Glide.with(activity).load("file://" + result).apply(new RequestOptions().placeholder(R.drawable.jia_add_img)).into(viewHolder.img_logo);
        }
    }

    private void updataLogoImg() {
        MediaType MEDIA_TYPE_OCTET_STREAM = MediaType.parse("application/octet-stream");
        // The file goes out as a form part named corporationLogo, with the user's token in a
        // Bearer header and 10-second connect, read and write timeouts.
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_OCTET_STREAM, new File(logoPath));
        MultipartBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("corporationLogo", "corporationLogo.png", requestBody).build();
        Request request = new Request.Builder()
                .url(GPActionCode.IP + "/user/update")
                .addHeader("Authorization", "Bearer " + AccountManager.getInstance().getToken())
                .post(multipartBody)
                .build();
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure hides the dialog and appends the exception message to the
                // toast when there is one.
                Log.e("ff", "uploadMultiFile() e=" + e);
                hideProgressDialog();
                ToastUtil.showMessage("logo上传失败" + (TextUtils.isEmpty(e.getMessage()) ? "" : "，" + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The new URL is read from result.corporationLogo. A body that is not JSON or has
                // no result (an error reply) fails the upload, and nothing is submitted.
                String string = response.body().string();
                JSONObject obj = null;
                try {
                    obj = new JSONObject(string);
                    JSONObject o = obj.getJSONObject("result");
                    // optString returns an empty string when the key is missing, which leaves
                    // logImg empty, so a later press uploads again.
                    logImg = o.optString("corporationLogo");
                    user.corporationLogo = logImg;
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressDialog();
                    String reason = obj == null ? "" : obj.optString("errorMessage");
                    ToastUtil.showMessage("logo上传失败" + (TextUtils.isEmpty(reason) ? "" : "，" + reason));
                    return;
                }
                ToastUtil.showMessage("logo上传成功");
                submit();
            }
        });
    }

    /**
     * Sends only the name and introduction text; the logo URL was already stored on the cached
     * user by the upload.
     */
    private void submit() {
        JiaModifyUserInfoRequest request = new JiaModifyUserInfoRequest();
        request.setCorporation(viewHolder.txt_name.getText().toString());
        request.setCorporationDesc(viewHolder.edit_introduction.getText().toString());
        new JiaBaseAsyncHttpTask(activity, request) {
            @Override
            public void onNormal(JiaBaseResponse response, String msg, String data) {
                super.onNormal(response, msg, data);
                // The cached user takes the edited text only after the server accepts it.
                user.corporation = viewHolder.txt_name.getText().toString();
                user.corporationDesc = viewHolder.edit_introduction.getText().toString();
                AccountManager.getInstance().save(user);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_update_userinfo"));
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideProgressDialog();
            }
        };
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_edit_company_info_activity;
    }
}
