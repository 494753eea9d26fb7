/*
 * Lets the signed-in user edit their profile and avatar, working on one shared user object taken
 * from AccountManager. Setup fills the form from that cached user and asks the server for fresh
 * data, which replaces the object and refills the form. Taps open pickers or other screens, whose
 * results land in the text views directly or through onActivityResult. Submit copies the form back
 * into the user, sends a modify request and finishes on success. A picked photo is shrunk,
 * rewritten in place and uploaded with OkHttp, and the avatar refresh is posted through mHandler
 * to the main thread.
 */
package com.jalreza.homedraw.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import cn.valririo.bean.JiaCityBean;
import cn.valririo.bean.UserInfoBean;
import cn.valririo.common.FormatUtils;
import cn.valririo.common.GPActionCode;
import cn.valririo.common.ViewUtils;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaGetUserInfoRequest;
import cn.valririo.request.JiaModifyUserInfoRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseActivity;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.IntentUtil;
import cn.valririo.widget.CustomDatePicker;
import cn.valririo.widget.CustomTextPicker;

import com.jalreza.bean.PhotoType;
import com.jalreza.homedraw.MyApplication;
import com.jalreza.homedraw.MyDataCenter;
import com.jalreza.homedraw.R;
import com.jalreza.imagenote.JMMPhotoManager;
import com.jalreza.utils.StringUtils;
import com.jalreza.utils.ToastUtil;
import com.shehuan.niv.NiceImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：  个人信息修改
 */
public class JiaPersonalInfoActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Choices for the sex picker; the picked text goes into txt_sex, and submit turns "男" into 1
     * and any other non-empty text into 2.
     */
    private final static List<String> sexSelectionItems = new ArrayList<String>(2) {{
        add("女");
        add("男");
    }};

    /**
     * Choices for the job picker; the picked text is sent verbatim as the career.
     */
    private final static List<String> jobSelectionItems = new ArrayList<String>(4) {{
        add("设计师");
        add("管理层");
        add("量房员");
        add("工长 ");
        add("项目经理");
    }};

    /**
     * Choices for the industry picker; the picked text is sent verbatim as the industry.
     */
    private final static List<String> hangyeSelectionItems = new ArrayList<String>(8) {{
        add("装修公司");
        add("材料供应商");
        add("工作室");
        add("地板 ");
        add("橱柜");
        add("壁纸");
        add("家具");
        add("网络平台");
    }};

    private final static List<String> styleSelectionItems = new ArrayList<String>(9) {{
        add("中式");
        add("现代");
        add("工业");
        add("田园");
        add("美式");
        add("欧式");
        add("北欧");
        add("简欧");
        add("地中海");
    }};

    /**
     * The one holder given to the base class by initViewHolder; every read and write of the form
     * goes through it.
     */
    ActivityViewHolder viewHolder = new ActivityViewHolder();
    /**
     * Set only by a city-selection result (request code 22) and null until then, so submit sends a
     * region id only for the levels the user picked on this screen.
     */
    private JiaCityBean server_province;
    private JiaCityBean server_city;
    private JiaCityBean server_county;
    /**
     * Used both to launch StyleListActivity and to recognise its reply in onActivityResult.
     */
    private final int REQUEST_STYLE_CODE = 12;
    /**
     * Holds the date part of the last birthday pick, e.g. "1990-05-12" from "1990-05-12 00:00"; it
     * starts at today's date when the dialog is first built.
     */
    private String startTimeStr;
    private CustomDatePicker birthdaySelectDialog;
    private CustomTextPicker sexSelectDialog;
    private CustomTextPicker jobSelectDialog;
    private CustomTextPicker hangyeSelectDialog;
    private CustomTextPicker styleSelectDialog;

    private JMMPhotoManager photoManager = new JMMPhotoManager();
    /**
     * Read once when the activity is built, then replaced by getUserInfo's response and changed in
     * place by the style result, submit and the avatar upload.
     */
    private UserInfoBean user = AccountManager.getInstance().getUser();

    private String headImg = user.getAvatarUrl();

    private JMMPhotoCallback mPhotoCallback = new JMMPhotoCallback();
    /**
     * Message codes for mHandler: 0 shows the bitmap held by MyDataCenter, 1 reloads the avatar
     * from headImg.
     */
    private final int UIMSG_HEADERIMG_LOADED = 0;
    private final int UPDATA_HEAD_IMG = 1;

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_personal_info_activity;
    }

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        // The callback is registered before anything else, so a photo that comes back through
        // onActivityResult is routed to JMMPhotoCallback.
        photoManager.setPhotoReturn(mPhotoCallback);
        viewHolder.mjsdk_head_title.setText("编辑个人信息");
        // The fetch is started first, but the form is filled right away from the cached user; when
        // the server answers, onNormal fills it again with the fresh data.
        getUserInfo();
        refreshUserData();
        // If MyDataCenter already holds a header bitmap it is shown at once and the application's
        // load listener is cleared; otherwise the listener posts UIMSG_HEADERIMG_LOADED when
        // loading succeeds.
        Bitmap bmp = MyDataCenter.getInstance().GetHeaderImg();
        if (bmp != null) {
            viewHolder.img_avatar.setImageBitmap(bmp);
            MyApplication.getInstance().SetLoadListener(null);
        } else {
            MyApplication.getInstance().SetLoadListener(mImgLoadListener);
        }
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        viewHolder.layout_avatar.setOnClickListener(this);
        viewHolder.txt_sex.setOnClickListener(this);
        viewHolder.txt_birthday.setOnClickListener(this);
        viewHolder.txt_hangye.setOnClickListener(this);
        viewHolder.txt_job.setOnClickListener(this);
        viewHolder.txt_style.setOnClickListener(this);
        viewHolder.txt_city.setOnClickListener(this);
        viewHolder.btn_submit.setOnClickListener(this);
    }


    /**
     * Asks the server for the current user; the task is only constructed here. A null response
     * leaves the cached user and the form untouched.
     */
    private void getUserInfo() {
        new JiaBaseAsyncHttpTask(activity, new JiaGetUserInfoRequest()) {
            @Override
            public void onNormal(JiaBaseResponse response, String msg, String body) {
                if (response != null) {
                    // The reply replaces the shared user object and is saved, so later submits and
                    // uploads change this new object.
                    user = (UserInfoBean) response;
                    AccountManager.getInstance().save(user);
                    headImg = user.getAvatarUrl();
                    refreshUserData();
                    refreshHead();
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }
        };
    }

    /**
     * Fields with a value are written to the form and the rest keep their current text. Sex 1
     * shows "男", 2 shows "女" and any other code leaves the field alone; experience shows only when
     * above 0, and the city only when all three names are non-empty.
     */
    private void refreshUserData() {
        viewHolder.txt_phone.setText(user.getPhone());
        viewHolder.edit_name.setText(user.getName());
        viewHolder.txt_hangye.setText(user.getIndustry());
        viewHolder.edit_company.setText(user.getCorporation());
        if (user.sex == 1) {
            viewHolder.txt_sex.setText("男");
        } else if (user.sex == 2) {
            viewHolder.txt_sex.setText("女");
        }
        if (!TextUtils.isEmpty(user.birdhday))
            viewHolder.txt_birthday.setText(user.birdhday);
        if (!TextUtils.isEmpty(user.getCareer()))
            viewHolder.txt_job.setText(user.getCareer());
        if (!TextUtils.isEmpty(user.skillStyle))
            viewHolder.txt_style.setText(user.skillStyle);
        if (user.experance > 0)
            viewHolder.edit_experience.setText(String.valueOf(user.experance));
        if (!TextUtils.isEmpty(user.getServer_provinceName()) && !TextUtils.isEmpty(user.getServer_cityName()) && !TextUtils.isEmpty(user.getServer_countyName()))
            viewHolder.txt_city.setText(user.getServer_provinceName() + " " + user.getServer_cityName() + " " + user.getServer_countyName());
        if (!TextUtils.isEmpty(user.introduce))
            viewHolder.edit_info.setText(user.introduce);
    }

    private void refreshHead() {
        // Loads headImg into the avatar view, with jia_add_img as the placeholder.
        ViewUtils.getInstance().setContent(viewHolder.img_avatar, headImg, R.drawable.jia_add_img);
    }

    @Override
    public void onClick(View v) {
        // Each clickable view registered in initListener leads to one branch here.
        switch (v.getId()) {
            case R.id.btn_submit:
                submit();
                break;
            case R.id.layout_avatar:
                // The chosen photo returns through onActivityResult to photoManager, which then
                // calls JMMPhotoCallback.
                photoManager.showCameraDialog(activity, PhotoType.PROFILE, false);
                break;
            case R.id.txt_sex:
                buildSexDialog(activity);
                break;
            case R.id.txt_birthday:
                buildBirthdayDialog(activity);
                break;
            case R.id.txt_hangye:
                buildHangyeDialog(activity);
                break;
            case R.id.txt_job:
                buildJobDialog(activity);
                break;
            case R.id.txt_style:
                // The current styles go out as the "bean_extra" list, and the reply comes back
                // under REQUEST_STYLE_CODE.
                Intent intent = new Intent(activity, StyleListActivity.class);
                if (user.skillStyle != null) {
                    // Splits on the same "、" that joinStyles joins with, e.g. "中式、现代" gives ["中式",
                    // "现代"]. A null skillStyle sends no extra.
                    String[] strings = user.skillStyle != null && !user.skillStyle.isEmpty() ? user.skillStyle.split("、") : new String[]{};
                    List<String> listStyles = Arrays.asList(strings);
                    intent.putStringArrayListExtra("bean_extra", new ArrayList<String>(listStyles));
                }
                startActivityForResult(intent, REQUEST_STYLE_CODE);
                break;
            case R.id.txt_city:
                // The picked region comes back in onActivityResult under request code 22.
                IntentUtil.getInstance().toJiaSelectCityActivity(activity, true);
                break;
        }
    }

    /**
     * Builds the picker on the first tap and reuses it afterwards. An empty field opens it with no
     * preselection; otherwise the current text is preselected.
     */
    private void buildSexDialog(BaseActivity activity) {
        if (sexSelectDialog == null) {
            sexSelectDialog = new CustomTextPicker(activity, new CustomTextPicker.ResultHandler() {
                @Override
                public void handle(TextView txt, String selectedItem) {
                    viewHolder.txt_sex.setText(selectedItem);
                }
            });
            sexSelectDialog.setContent(sexSelectionItems);
            sexSelectDialog.setTitle("性别");
            sexSelectDialog.setIsLoop(false);
        }
        if (viewHolder.txt_sex.getText().toString().isEmpty())
            sexSelectDialog.show(viewHolder.txt_sex);
        else
            sexSelectDialog.show(viewHolder.txt_sex, viewHolder.txt_sex.getText().toString());
    }

    /**
     * Allows dates from 1960-01-01 up to the moment the dialog is first built; because the dialog
     * is kept, that end point stays fixed for later taps.
     */
    private void buildBirthdayDialog(BaseActivity activity) {
        if (birthdaySelectDialog == null) {
            String nowStr = FormatUtils.DateFormatUtils.getString(new Date(), "yyyy-MM-dd HH:mm");
            birthdaySelectDialog = new CustomDatePicker(activity, new CustomDatePicker.ResultHandler() {
                @Override
                public void handle(String time) {
                    // Keeps only the date before the space, e.g. "1990-05-12 00:00" gives
                    // "1990-05-12".
                    startTimeStr = time.split(" ")[0];
                    viewHolder.txt_birthday.setText(startTimeStr);
                }
            }, "1960-01-01 00:00", nowStr);
            // Hides the time part so the user picks a date only.
            birthdaySelectDialog.showSpecificTime(false);
            birthdaySelectDialog.setIsLoop(false);
            startTimeStr = FormatUtils.DateFormatUtils.getString(new Date(), "yyyy-MM-dd");
        }
        if (viewHolder.txt_birthday.getText().toString().isEmpty())
            birthdaySelectDialog.show("");
        else
            birthdaySelectDialog.show(viewHolder.txt_birthday.getText().toString());
    }

    /**
     * Same build-once pattern as the sex picker, writing the picked industry into txt_hangye.
     */
    private void buildHangyeDialog(BaseActivity activity) {
        if (hangyeSelectDialog == null) {
            hangyeSelectDialog = new CustomTextPicker(activity, new CustomTextPicker.ResultHandler() {
                @Override
                public void handle(TextView txt, String selectedItem) {
                    viewHolder.txt_hangye.setText(selectedItem);
                }
            });
            hangyeSelectDialog.setContent(hangyeSelectionItems);
            hangyeSelectDialog.setTitle("行业");
            hangyeSelectDialog.setIsLoop(false);
        }
        if (viewHolder.txt_hangye.getText().toString().isEmpty())
            hangyeSelectDialog.show(viewHolder.txt_hangye);
        else
            hangyeSelectDialog.show(viewHolder.txt_hangye, viewHolder.txt_hangye.getText().toString());
    }

    /**
     * Same build-once pattern as the sex picker, writing the picked job into txt_job.
     */
    private void buildJobDialog(BaseActivity activity) {
        if (jobSelectDialog == null) {
            jobSelectDialog = new CustomTextPicker(activity, new CustomTextPicker.ResultHandler() {
                @Override
                public void handle(TextView txt, String selectedItem) {
                    viewHolder.txt_job.setText(selectedItem);
                }
            });
            jobSelectDialog.setContent(jobSelectionItems);
            jobSelectDialog.setTitle("职业");
            jobSelectDialog.setIsLoop(false);
        }
        if (viewHolder.txt_job.getText().toString().isEmpty())
            jobSelectDialog.show(viewHolder.txt_job);
        else
            jobSelectDialog.show(viewHolder.txt_job, viewHolder.txt_job.getText().toString());
    }

    private void buildStyleDialog(BaseActivity activity) {
        if (styleSelectDialog == null) {
            styleSelectDialog = new CustomTextPicker(activity, new CustomTextPicker.ResultHandler() {
                @Override
                public void handle(TextView txt, String selectedItem) {
                    viewHolder.txt_style.setText(selectedItem);
                }
            });
            styleSelectDialog.setContent(styleSelectionItems);
            styleSelectDialog.setTitle("擅长风格");
            styleSelectDialog.setIsLoop(false);
        }
        if (viewHolder.txt_style.getText().toString().isEmpty())
            styleSelectDialog.show(viewHolder.txt_style);
        else
            styleSelectDialog.show(viewHolder.txt_style, viewHolder.txt_style.getText().toString());
    }

    /**
     * Joins the styles with "、" and drops the trailing separator, e.g. ["中式", "现代"] gives "中式、现代、"
     * and then "中式、现代". A null or empty list gives "".
     */
    private String joinStyles(List<String> list) {
        String str = "";
        if (list != null && list.size() > 0) {
            for (String s : list) {
                str += s + "、";
            }
            if (str.length() > 0)
                str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    /**
     * 上传头像到业务服务器
     *
     * @param filePath
     */
    private void updataHeadImg(String filePath) {
        // Points headImg at the local file first, so the refresh after a successful upload shows
        // the picture just chosen.
        headImg = "file://" + filePath;
        showProgressDialog("正在上传...");
        MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");
        // Sends the raw file bytes as the form part "avatar", always named head.png.
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_STREAM, new File(filePath));

        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("avatar", "head.png", requestBody)
                .build();
        // Posts to the user update endpoint, authorised with the stored token as a bearer header.
        final Request request = new Request.Builder()
                .url(GPActionCode.IP + "/user/update")
                .addHeader("Authorization", "Bearer " + AccountManager.getInstance().getToken())
                .post(multipartBody)
                .build();

        // Builds a fresh client for each upload, with 10-second connect, read and write timeouts.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS);
        // OkHttp runs these callbacks off the main thread, which is why the avatar view is
        // refreshed through mHandler instead of directly.
        builder.build().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ff", "uploadMultiFile() e=" + e);
                hideProgressDialog();
                // Adds the exception message after "，" only when it is non-empty.
                ToastUtil.showMessage("头像上传失败" + (!TextUtils.isEmpty(e.getMessage()) ? ("，" + e.getMessage()) : ""));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseString = response.body().string();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseString);
                    // The server URL only updates the stored user. A body that is not JSON or has no
                    // result (an error reply) fails the upload: the stored URL stays unchanged, and
                    // neither the success toast nor the notifications go out.
                    JSONObject content = jsonObject.getJSONObject("result");
                    // optString returns "" when "avatar" is missing, and that empty value is then
                    // stored as the avatar URL.
                    String header_url = content.optString("avatar");
                    user.setAvatarUrl(header_url);
                    AccountManager.getInstance().save(user);
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressDialog();
                    // The JSON parsed but had no result, so the server's errorMessage is shown,
                    // e.g. {"errorMessage":"x"} gives "头像上传失败，x"; if the body was not JSON at all,
                    // no reason is added.
                    String reason = jsonObject == null ? "" : jsonObject.optString("errorMessage");
                    ToastUtil.showMessage("头像上传失败" + (TextUtils.isEmpty(reason) ? "" : "，" + reason));
                    return;
                }

                hideProgressDialog();
                ToastUtil.showMessage("头像上传成功");
                // 发送头像已修改的广播
                Intent intent = new Intent("action_update_avatar");
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
                localBroadcastManager.sendBroadcast(intent);
                mHandler.sendEmptyMessage(UPDATA_HEAD_IMG);
            }
        });
    }

    /**
     * Receives the path of the new photo from photoManager. A decodable image is kept full-size in
     * MyDataCenter, fitted to 600x600 by zoomImage and written back over the same file as PNG (PNG
     * ignores the quality value). The upload always follows: an undecodable file, or one whose
     * rewrite failed, is sent as it is.
     */
    private class JMMPhotoCallback implements JMMPhotoManager.PhotoReturnInterface {

        @Override
        public void onNewPhotoReturn(String jmmPath) {
            Bitmap bitmap = BitmapFactory.decodeFile(jmmPath);
            if (bitmap != null) {
                MyDataCenter.getInstance().SetHeaderBitmap(bitmap);
                Bitmap scaleBitmap = MyDataCenter.getInstance().zoomImage(bitmap, 600, 600);
                try {
                    FileOutputStream out = new FileOutputStream(jmmPath);
                    scaleBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            updataHeadImg(jmmPath);
        }

    }


    /**
     * Called by the application when its header-image load ends; success posts
     * UIMSG_HEADERIMG_LOADED, and failure leaves the avatar as it is.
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

    /**
     * Created while the activity is being built on the main thread, so its messages run there and
     * may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UIMSG_HEADERIMG_LOADED:
                    Bitmap header = MyDataCenter.getInstance().GetHeaderImg();
                    if (header != null) {
                        viewHolder.img_avatar.setImageBitmap(header);
                    }
                    break;
                case UPDATA_HEAD_IMG:
                    refreshHead();
                    break;
            }
        }
    };

    /**
     * Results are checked in order. A city result (22) fills txt_city and returns, and so does
     * request 17 with RESULT_OK but no data. A style result with data updates the form and then
     * also reaches photoManager, as does every other result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选择城市返回
        if (requestCode == 22 && resultCode == RESULT_OK) {
            // The three levels come back as bean_extra, bean_extra2 and bean_extra3, and each
            // non-null name is added after a space, e.g. a province and a city with no county give
            // "Province City".
            server_province = (JiaCityBean) data.getSerializableExtra("bean_extra");
            server_city = (JiaCityBean) data.getSerializableExtra("bean_extra2");
            server_county = (JiaCityBean) data.getSerializableExtra("bean_extra3");
            if (server_province != null) {
                viewHolder.txt_city.setText(server_province.name);
            }
            if (server_city != null) {
                viewHolder.txt_city.append(" " + server_city.name);
            }
            if (server_county != null) {
                viewHolder.txt_city.append(" " + server_county.name);
            }
            return;
        }
        if (requestCode == 17 && resultCode == RESULT_OK && data == null) {
            return;
        }
        if (requestCode == REQUEST_STYLE_CODE) {
            if (data == null) {
                return;
            } else {
                ArrayList<String> stylelist = data.getStringArrayListExtra("bean_extra");
                // The joined styles are written into the user at once, before submit; submit then
                // reads them back from txt_style.
                user.skillStyle = joinStyles(stylelist);
                viewHolder.txt_style.setText(user.skillStyle);
            }
        }
        photoManager.onActivityResult(PhotoType.PROFILE, requestCode, resultCode, data, this);
    }

    /**
     * Copies the form into the shared user and then builds the request from it. Region ids are set
     * only for levels picked on this screen, sex only when txt_sex has text, and empty experience
     * becomes 0 (e.g. "5" becomes 5).
     */
    private void submit() {
        user.setName(StringUtils.getString(viewHolder.edit_name));
        user.setIndustry(StringUtils.getString(viewHolder.txt_hangye));
        user.setCareer(StringUtils.getString(viewHolder.txt_job));
        user.setCorporation(StringUtils.getString(viewHolder.edit_company));
        if (server_province != null) {
            user.setServer_province(server_province.id);
        }
        if (server_city != null) {
            user.setServer_city(server_city.id);
        }
        if (server_county != null) {
            user.setServer_county(server_county.id);
        }
        user.birdhday = StringUtils.getString(viewHolder.txt_birthday);
        user.skillStyle = StringUtils.getString(viewHolder.txt_style);
        if (!TextUtils.isEmpty(viewHolder.txt_sex.getText().toString()))
            user.sex = TextUtils.equals(viewHolder.txt_sex.getText().toString(), "男") ? 1 : 2;
        user.experance = TextUtils.isEmpty(viewHolder.edit_experience.getText().toString()) ? 0 : Integer.parseInt(viewHolder.edit_experience.getText().toString());
        user.introduce = StringUtils.getString(viewHolder.edit_info);

        // 修改个人信息
        JiaModifyUserInfoRequest request = new JiaModifyUserInfoRequest();
        request.setCorporation(user.getCorporation());
        request.setName(user.getName());
        request.setCareer(user.getCareer());
        request.setIndustry(user.getIndustry());
        if (server_province != null) {
            request.setServer_province(server_province.id);
        }
        if (server_city != null) {
            request.setServer_city(server_city.id);
        }
        if (server_county != null) {
            request.setServer_county(server_county.id);
        }
        if (!TextUtils.isEmpty(viewHolder.txt_sex.getText().toString()))
            request.setSex(user.sex);
        request.setBirdhday(user.birdhday);
        request.setExperance(user.experance);
        request.setIntroduce(user.introduce);
        request.setSkillStyle(user.skillStyle);

        // On success the changed user is saved, other screens are told through
        // action_update_userinfo, and the activity closes with RESULT_OK.
        new JiaBaseAsyncHttpTask(activity, request) {
            @Override
            public void onNormal(JiaBaseResponse response, String msg, String body) {
                super.onNormal(response, msg, body);
                ToastUtil.showMessage("保存成功。");
                AccountManager.getInstance().save(user);
                // 发送广播修改个人信息
                Intent updateUserinfoIntent = new Intent("action_update_userinfo");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(updateUserinfoIntent);
                setResult(RESULT_OK);
                finish();
            }
        };

    }

    /**
     * Holds the form's views: the avatar, the read-only phone, the editable text fields, the
     * picker-backed text views and the submit button.
     */
    class ActivityViewHolder extends TitleViewHolder {
        NiceImageView img_avatar;
        LinearLayout layout_avatar;
        TextView txt_phone;
        EditText edit_name;
        TextView txt_sex;
        TextView txt_city;
        EditText edit_experience;
        TextView txt_hangye;
        TextView txt_job;
        TextView txt_style;
        TextView txt_birthday;
        EditText edit_company;
        EditText edit_info;
        Button btn_submit;
    }
}
