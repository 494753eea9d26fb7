/*
 * Shows and edits the signed-in user's profile (name, industry, job, company, service region and
 * avatar), starting from the user cached in AccountManager and refreshing from a user-info
 * request. Industry and job come from reusable text pickers, and the region comes back from the
 * city selection screen through onActivityResult into the server_* fields. On confirm the form is
 * validated on the UI thread, then SaveUserInfoThread copies it into the shared user object, sends
 * a Gson-serialized modify request through MJSdk, saves locally and finishes. It posts progress
 * messages to mHandler along the way. A new avatar comes back through JMMPhotoManager into
 * JMMPhotoCallback, which rescales the file, uploads it as multipart and reloads the image.
 */
package com.jalreza.homedraw.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalreza.lib.MJSdk;
import cn.valririo.bean.JiaCityBean;
import cn.valririo.bean.UserInfoBean;
import cn.valririo.common.GPActionCode;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaGetUserInfoRequest;
import cn.valririo.request.JiaModifyUserInfoRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseActivity;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.IntentUtil;
import cn.valririo.util.EmptyUtils;
import cn.valririo.widget.CustomTextPicker;
import cn.valririo.widget.MyCircleImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.jalreza.bean.PhotoType;
import com.jalreza.homedraw.MyApplication;
import com.jalreza.homedraw.MyDataCenter;
import com.jalreza.homedraw.R;
import com.jalreza.imagenote.JMMPhotoManager;
import com.jalreza.utils.ResponseBean;
import com.jalreza.utils.StringUtils;
import com.jalreza.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class JiaMineMsgActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Read from the "boolean_extra" intent extra (default false). When true, the nav-left button
     * is hidden and dispatchKeyEvent swallows Back, so this screen can only be left by saving.
     */
    private boolean back2exit;
    /**
     * Drives the camera dialog and result handling; its return callback is registered in
     * initViewDisplayHead before any photo can come back.
     */
    private JMMPhotoManager photoManager = new JMMPhotoManager();
    // 当前用户
    private UserInfoBean user = AccountManager.getInstance().getUser();
    // 头像
    private String headImg = user.getAvatarUrl();
    /**
     * Receives the picked photo's file path from photoManager; see JMMPhotoCallback.
     */
    private JMMPhotoCallback mPhotoCallback = new JMMPhotoCallback();

    // 服务的城市
    private JiaCityBean server_province;
    private JiaCityBean server_city;
    private JiaCityBean server_county;

    /**
     * Handler message codes; all four share mHandler's switch, so their values must stay distinct.
     */
    private final int SHOW_PROGRESS = 2;
    private final int HIDE_PROGRESS = 3;

    private final int UIMSG_HEADERIMG_LOADED = 0;
    private final int UIMSG_HEADERIMG_CACHED = 1;

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_mymsg_activity;
    }

    /**
     * Response shape carrying a UserInfoBean under the field result.
     */
    public class UserInfoResultBean extends ResponseBean {
        UserInfoBean result;
    }

    @Override
    public void onClick(View v) {
        // Clicks dispatch on view id; each target is registered in initListener.
        switch (v.getId()) {
            case R.id.tv_confirm:
                if (!hasError()) {
                    // HIDE_PROGRESS is the only case in SaveUserInfoThread.run that does work.
                    // Validation runs first, on the UI thread, so an incomplete form never starts
                    // the thread.
                    new SaveUserInfoThread(HIDE_PROGRESS).start();
                }
                break;
            case R.id.txt_city:
                // The chosen province, city and county come back through onActivityResult.
                IntentUtil.getInstance().toJiaSelectCityActivity(activity, true);
                break;
            case R.id.iv_profile:
                // The picked image returns via onActivityResult to photoManager, which hands the
                // file path to mPhotoCallback.
                photoManager.showCameraDialog(activity, PhotoType.PROFILE, false);
                break;
            case R.id.edt_hangye:
                buildHangyeDialog(activity);
                break;
            case R.id.edt_job:
                buildJobDialog(activity);
                break;
        }
    }

    /**
     * 构建行业的选择对话框
     */
    private CustomTextPicker hangyeSelectDialog;
    /**
     * Static and shared by every instance of this screen; entries are shown in this order and the
     * picked text is written into the field exactly as stored, trailing spaces included.
     */
    private static List<String> hangyeSelectionItems = new ArrayList<String>(8) {
        {
            this.add("装修公司");
            this.add("材料供应商");
            this.add("工作室");
            this.add("地板 ");
            this.add("橱柜");
            this.add("壁纸");
            this.add("家具");
            this.add("网络平台");
        }
    };

    /**
     * Creates the picker once per activity and reuses it. The result handler writes the selection
     * straight into edt_hangye, where hasError later reads it.
     */
    private void buildHangyeDialog(BaseActivity mContext) {
        if (hangyeSelectDialog == null) {
            hangyeSelectDialog = new CustomTextPicker(mContext, new CustomTextPicker.ResultHandler() {
                @Override
                public void handle(TextView textView, String selectedItem) {
                    viewHolder.edt_hangye.setText(selectedItem);
                }
            });
            hangyeSelectDialog.setContent(hangyeSelectionItems);
            hangyeSelectDialog.setTitle("行业");
            hangyeSelectDialog.setIsLoop(false);
        }

        // An empty field opens the picker without preselection; otherwise the current text is
        // passed so the picker starts on that entry.
        if (viewHolder.edt_hangye.getText().toString().isEmpty()) {
            hangyeSelectDialog.show(viewHolder.edt_hangye);
        } else {
            hangyeSelectDialog.show(viewHolder.edt_hangye, viewHolder.edt_hangye.getText().toString());
        }
    }

    /**
     * 构建职位的选择对话框
     */
    private CustomTextPicker jobSelectDialog;
    /**
     * Same rules as the industry list: static, fixed order, stored text is used verbatim.
     */
    private static List<String> jobSelectionItems = new ArrayList<String>(4) {
        {

            this.add("设计师");
            this.add("管理层");
            this.add("量房员");
            this.add("工长 ");

        }
    };

    /**
     * Mirrors buildHangyeDialog for the job field: lazy one-time creation, then show with the
     * current text preselected when there is one.
     */
    private void buildJobDialog(BaseActivity mContext) {
        if (jobSelectDialog == null) {
            jobSelectDialog = new CustomTextPicker(mContext, new CustomTextPicker.ResultHandler() {
                @Override
                public void handle(TextView textView, String selectedItem) {
                    viewHolder.edt_job.setText(selectedItem);
                }
            });
            jobSelectDialog.setContent(jobSelectionItems);
            jobSelectDialog.setTitle("职业");
            jobSelectDialog.setIsLoop(false);
        }

        if (viewHolder.edt_job.getText().toString().isEmpty()) {
            jobSelectDialog.show(viewHolder.edt_job);
        } else {
            jobSelectDialog.show(viewHolder.edt_job, viewHolder.edt_job.getText().toString());
        }
    }

    /**
     * Checks fields in a fixed order, toasts only the first empty one and returns true. For
     * example, with a name filled and industry empty it shows "请填写行业" and never looks at job,
     * company or city.
     */
    private boolean hasError() {
        if (EmptyUtils.isEmpty(StringUtils.getString(viewHolder.edt_name))) {
            ToastUtil.showMessage("请填写用户姓名");
            return true;
        }
        if (EmptyUtils.isEmpty(StringUtils.getString(viewHolder.edt_hangye))) {
            ToastUtil.showMessage("请填写行业");
            return true;
        }
        if (EmptyUtils.isEmpty(StringUtils.getString(viewHolder.edt_job))) {
            ToastUtil.showMessage("请填写职业");
            return true;
        }
        if (EmptyUtils.isEmpty(StringUtils.getString(viewHolder.edt_company))) {
            ToastUtil.showMessage("请填写公司");
            return true;
        }
        // txt_city is only filled once refreshUserData finds all three region names or the city
        // screen returns, so an incomplete stored region stops the save here.
        if (EmptyUtils.isEmpty(StringUtils.getString(viewHolder.txt_city))) {
            ToastUtil.showMessage("请选择服务城市");
            return true;
        }
        return false;
    }

    /**
     * Detaches mImgLoadListener from MyApplication before finishing. Returns false for every key,
     * Back included.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MyApplication.getInstance().SetLoadListener(null);
            finish();
        }
        return false;
    }

    /**
     * Holds the views this screen uses. It is handed to the base class through initViewHolder, and
     * this class only reads its fields.
     */
    class ActivityViewHolder extends TitleViewHolder {
        TextView tv_confirm;
        MyCircleImageView iv_profile;
        TextView edt_company;
        TextView txt_city;
        TextView edt_hangye;
        TextView edt_job;
        EditText edt_name;
    }

    private ActivityViewHolder viewHolder = new ActivityViewHolder();

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    /**
     * Runs before the body setup. It registers the photo callback, picks the title and nav button
     * from back2exit, and sets AccountManager's edit-personal-info flag.
     */
    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        photoManager.setPhotoReturn(mPhotoCallback);
        back2exit = activity.getIntent().getBooleanExtra("boolean_extra", false);
        if (back2exit) {
            viewHolder.mjsdk_nav_left.setVisibility(View.GONE);
            viewHolder.mjsdk_head_title.setText("完善信息");
        } else {
            viewHolder.mjsdk_nav_left.setVisibility(View.VISIBLE);
            viewHolder.mjsdk_head_title.setText("个人信息");
        }
        AccountManager.getInstance().setEditPersonalInfo(true);
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        viewHolder.tv_confirm.setOnClickListener(this);
        viewHolder.txt_city.setOnClickListener(this);
        viewHolder.iv_profile.setOnClickListener(this);
        viewHolder.edt_hangye.setOnClickListener(this);
        viewHolder.edt_job.setOnClickListener(this);
    }

    @Override
    protected void initDataBeforeView(Bundle savedInstanceState) {
        super.initDataBeforeView(savedInstanceState);
    }

    /**
     * In back2exit mode a Back key-down is consumed before super, so onKeyDown never sees it.
     * Otherwise events go through normally.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)
            && back2exit) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * On a non-null response, the response object itself is the user. It replaces user, is saved
     * to AccountManager, and both the form fields and the avatar are redrawn from it.
     */
    private void getUserInfo() {
        new JiaBaseAsyncHttpTask(activity, new JiaGetUserInfoRequest()) {

            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg, String body) {
                if (response != null) {
                    user = (UserInfoBean) response;
                    AccountManager.getInstance().save(user);
                    headImg = user.getAvatarUrl();
                    refreshUserData();
                    refreshHead();

                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onStart() {

            }
        };
    }

    /**
     * refreshUserData runs right away with the cached user, and the request's response later
     * overwrites the fields. A header bitmap already in MyDataCenter is shown directly and the
     * listener is cleared. Otherwise mImgLoadListener is registered and will post
     * UIMSG_HEADERIMG_LOADED.
     */
    @Override
    protected void initViewDisplayBody(Bundle savedInstanceState) {
        super.initViewDisplayBody(savedInstanceState);
        getUserInfo();
        refreshUserData();

        Bitmap bitmap = MyDataCenter.getInstance().GetHeaderImg();
        if (bitmap != null) {
            viewHolder.iv_profile.setImageBitmap(bitmap);
            MyApplication.getInstance().SetLoadListener(null);
        } else {
            MyApplication.getInstance().SetLoadListener(mImgLoadListener);
        }
    }

    private void refreshHead() {
        Glide.with(activity).load(headImg).apply(new RequestOptions().placeholder(R.drawable.jia_add_img))
                .into(viewHolder.iv_profile);

    }

    /**
     * Overwrites the four text fields unconditionally. The city line is set only when province,
     * city and county names are all non-empty; with the county empty, for example, txt_city keeps
     * its previous text.
     */
    private void refreshUserData() {
        viewHolder.edt_name.setText(user.getName());
        viewHolder.edt_hangye.setText(user.getIndustry());
        viewHolder.edt_job.setText(user.getCareer());
        viewHolder.edt_company.setText(user.getCorporation());
        if (!TextUtils.isEmpty(user.getServer_provinceName()) && !TextUtils.isEmpty(user.getServer_cityName())
            && !TextUtils.isEmpty(user.getServer_countyName())) {
            viewHolder.txt_city.setText(
                    user.getServer_provinceName() + " " + user.getServer_cityName() + " " + user.getServer_countyName());
        }
    }

    /**
     * Three branches: the city result, a request 17 OK with no data that is ignored, and
     * everything else forwarded to photoManager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 22: 选择服务城市返回
        if (requestCode == 22 && resultCode == Activity.RESULT_OK) {
            // The three extras map to province, city and county in that order; any may be null.
            server_province = (JiaCityBean) data.getSerializableExtra("bean_extra");
            server_city = (JiaCityBean) data.getSerializableExtra("bean_extra2");
            server_county = (JiaCityBean) data.getSerializableExtra("bean_extra3");
            if (server_province != null) {
                // setText replaces the old text and the appends add space-separated names, so
                // province A, city B and county C give "A B C". If the province is null, the city
                // is appended to whatever text was already there.
                viewHolder.txt_city.setText(server_province.name);
            }
            if (server_city != null) {
                viewHolder.txt_city.append(" " + server_city.name);
            }
            if (server_county != null) {
                viewHolder.txt_city.append(" " + server_county.name);
            }
        } else if (requestCode == 17 && resultCode == Activity.RESULT_OK && data == null) {
        } else {
            // photoManager handles these as profile-photo results and, on success, calls
            // mPhotoCallback.onNewPhotoReturn.
            photoManager.onActivityResult(PhotoType.PROFILE, requestCode, resultCode, data, this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class JMMPhotoCallback implements JMMPhotoManager.PhotoReturnInterface {

        @Override
        public void onNewPhotoReturn(String filepath) {
            // If decoding fails, the file is neither stored nor rescaled, but the upload below
            // still runs with the original file.
            Bitmap photo = BitmapFactory.decodeFile(filepath);
            if (photo != null) {
                // The full-size bitmap goes to MyDataCenter, while a copy scaled to at most
                // 600x600 overwrites the picked file as PNG; PNG ignores the quality value of 100.
                MyDataCenter.getInstance().SetHeaderBitmap(photo);
                Bitmap scaledPhoto = MyDataCenter.zoomImage(photo, 600.0, 600.0);
                FileOutputStream out;
                try {
                    out = new FileOutputStream(filepath);
                    scaledPhoto.compress(Bitmap.CompressFormat.PNG, 100, out);

                    out.flush();
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            headImg = "file://" + filepath;

            showProgressDialog("正在上传...");
            AjaxParams params = new AjaxParams();
            try {
                // If the file cannot be opened, only the stack trace is printed and the post is
                // still sent without the avatar part.
                params.put("avatar", new File(filepath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            FinalHttp fh = new FinalHttp();
            // The token from AccountManager is sent as a bearer Authorization header on the
            // multipart POST to GPActionCode.IP + "/user/update".
            fh.addHeader("Authorization", "Bearer " + AccountManager.getInstance().getToken());
            fh.post(GPActionCode.IP + "/user/update", params, new AjaxCallBack<Object>() {

                @Override
                public void onSuccess(Object o) {
                    super.onSuccess(o);
                    // Glide's memory cache is cleared here on the callback thread. The disk cache
                    // is cleared on a new thread because Glide requires clearDiskCache off the
                    // main thread.
                    Glide.get(activity).clearMemory();
                    new Thread() {
                        @Override
                        public void run() {
                            Glide.get(activity).clearDiskCache();
                        }
                    }.start();
                    try {
                        // Expects a JSON string whose "result" object holds the new "avatar" URL,
                        // which is stored on user and saved. A parse error only skips this step:
                        // the dialog is still hidden, success is toasted and the broadcast sent.
                        JSONObject result = new JSONObject((String) o);
                        JSONObject content = result.optJSONObject("result");
                        if (content != null) {
                            String avatar = content.optString("avatar");
                            user.setAvatarUrl(avatar);
                            AccountManager.getInstance().save(user);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    hideProgressDialog();
                    ToastUtil.showMessage("头像上传成功");

                    // Other local receivers registered for "action_update_avatar" get told the
                    // avatar changed.
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_update_avatar"));

                    refreshHead();
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    hideProgressDialog();
                    ToastUtil.showMessage("头像上传失败" + (TextUtils.isEmpty(strMsg) ? ("") : ("，" + strMsg)));

                }
            });
        }
    }

    /**
     * The constructor argument picks the switch branch in run; only HIDE_PROGRESS does any work.
     */
    private class SaveUserInfoThread extends Thread {

        private int msg;

        public SaveUserInfoThread(int msg) {
            this.msg = msg;
        }

        @Override
        public void run() {
            super.run();
            Gson gson = new Gson();
            String param = null;
            switch (msg) {
                case SHOW_PROGRESS:
                    break;
                case HIDE_PROGRESS:

                    // Reads the text views and writes them into the shared user object, the same
                    // object AccountManager.save persists below.
                    user.setName(StringUtils.getString(viewHolder.edt_name));
                    user.setIndustry(StringUtils.getString(viewHolder.edt_hangye));
                    user.setCareer(StringUtils.getString(viewHolder.edt_job));
                    user.setCorporation(StringUtils.getString(viewHolder.edt_company));
                    if (server_province != null) {
                        user.setServer_province(server_province.id);
                    }
                    if (server_city != null) {
                        user.setServer_city(server_city.id);
                    }
                    if (server_county != null) {
                        user.setServer_county(server_county.id);
                    }

                    // The request carries the same four text fields plus only the region ids that
                    // were newly chosen.
                    JiaModifyUserInfoRequest modifyUserInfoRequest = new JiaModifyUserInfoRequest();
                    modifyUserInfoRequest.setCorporation(user.getCorporation());
                    modifyUserInfoRequest.setName(user.getName());
                    modifyUserInfoRequest.setCareer(user.getCareer());
                    modifyUserInfoRequest.setIndustry(user.getIndustry());
                    if (server_province != null) {
                        modifyUserInfoRequest.setServer_province(server_province.id);
                    }
                    if (server_city != null) {
                        modifyUserInfoRequest.setServer_city(server_city.id);
                    }
                    if (server_county != null) {
                        modifyUserInfoRequest.setServer_county(server_county.id);
                    }
                    // The request object is serialized to JSON with Gson and passed to
                    // MJSdk.Execute as a string.
                    param = gson.toJson(modifyUserInfoRequest);
                    // Message order matters: SHOW_PROGRESS shows the dialog before Execute, and
                    // HIDE_PROGRESS after the local save both broadcasts "action_update_userinfo"
                    // and hides it. finish() is called from this worker thread right after.
                    mHandler.sendEmptyMessage(SHOW_PROGRESS);
                    MJSdk.getInstance().Execute(param);
                    AccountManager.getInstance().save(user);
                    mHandler.sendEmptyMessage(HIDE_PROGRESS);
                    finish();
                    break;
            }
        }
    }

    /**
     * Created during construction on the main thread, so messages sent from SaveUserInfoThread and
     * the image listener are handled on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Three message codes are handled and any other value, UIMSG_HEADERIMG_CACHED
            // included, is ignored.
            switch (msg.what) {
                case SHOW_PROGRESS:
                    activity.showProgressDialog();
                    break;
                case HIDE_PROGRESS:
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_update_userinfo"));
                    activity.hideProgressDialog();
                    break;
                case UIMSG_HEADERIMG_LOADED:
                    // Re-reads the bitmap from MyDataCenter instead of carrying it in the message,
                    // and leaves the view unchanged if it is still null.
                    Bitmap bitmap = MyDataCenter.getInstance().GetHeaderImg();
                    if (bitmap != null) {
                        viewHolder.iv_profile.setImageBitmap(bitmap);
                    }
                    break;
            }
        }
    };

    /**
     * Registered in initViewDisplayBody only when no header bitmap is cached. Success is turned
     * into a handler message so the view update happens in handleMessage, and failure leaves the
     * view unchanged.
     */
    private MyApplication.HeaderImgLoadListener mImgLoadListener = new MyApplication.HeaderImgLoadListener() {
        @Override
        public void onSuccess() {
            mHandler.sendEmptyMessage(UIMSG_HEADERIMG_LOADED);
        }

        @Override
        public void onFailed() {
        }
    };
}
