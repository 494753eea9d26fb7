/*
 * Shows the QR code and name of one selected community entry, and lets the user switch entries,
 * share a link card to a WeChat chat or to moments, or save the framed code as a JPEG.
 * onActivityCreated binds the views and registers a local receiver. It then either requests the
 * list through JiaBaseAsyncHttpTask or uses the list given to the constructor; both paths end in
 * listComplete, which draws the entry. The selected entry cBean is the shared state: the button
 * handlers and share routines read it, updata replaces it from outside, and the delete broadcast
 * may clear it before a refetch. The bitmap taken from img_code_frame's drawing cache is used both
 * for the saved file and as the share thumbnail.
 */
package cn.valririo.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.bean.MyCommunityListBean;
import cn.valririo.bean.UserInfoBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.GPActionCode;
import cn.valririo.common.Utils;
import cn.valririo.common.ViewUtils;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.dialog.CustomShareDialog;
import cn.valririo.dialog.JiaBaseDialog;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaGetMyCommunityListRequest;
import cn.valririo.request.JiaGetMyTwoCodeExempleRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseActivity;

import com.alibaba.fastjson.JSONObject;
import com.jalreza.homedraw.R;
import com.jalreza.homedraw.activity.MarkingTwoCodeListActivity;
import com.jalreza.utils.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.List;

/**
 * 显示所选小区的二维码，可分享到微信或下载保存
 */

@SuppressLint("ValidFragment")
public class TwoDimensionCodeFragment extends MJListOnHomeFragment {

    TextView txt_name;
    ImageView img_qrcode;// 个人或者管理区的二维码
    /**
     * Read from AccountManager in onActivityCreated; its phone number forms the saved file name.
     */
    private UserInfoBean userModel;
    LinearLayout layout_qrcode;  //个人二维码
    Button btn_share, btn_download, changeCode;
    //分享
    private Bitmap bitmap;
    /**
     * Created in onActivityCreated with the app id from GPActionCode; both share routines send
     * their requests through it.
     */
    private IWXAPI wxapi;
    /**
     * Either handed in by the constructor or replaced by the parsed list response. Its first
     * element is used only when nothing is selected.
     */
    private List<MyCommunityListBean> communityList;
    /**
     * The entry whose code is shown. It is null until a list arrives, or after its entry is
     * deleted elsewhere, and the share and download handlers check for that before acting.
     */
    private MyCommunityListBean cBean;
    LinearLayout img_code_frame;
    ImageView example_icon;
    /**
     * Registered in onActivityCreated and unregistered and nulled in onDestroyView, so it lives as
     * long as the view.
     */
    MyBroadcastReceiver myBroadcastReceiver;

    /**
     * The fragment gets its optional list through this constructor, hence the ValidFragment
     * suppression. It works with the host activity that it is attached to, since the system
     * restores it through the no-arg constructor.
     */
    public TwoDimensionCodeFragment(BaseActivity mActivity, List<MyCommunityListBean> list) {
        super();
        this.communityList = list;
    }

    public TwoDimensionCodeFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // view and activity come from the base fragment. These views must be bound before
        // listComplete, which touches example_icon and txt_name.
        txt_name = view.findViewById(R.id.txt_name);
        img_qrcode = view.findViewById(R.id.img_qrcode);
        layout_qrcode = view.findViewById(R.id.layout_qrcode);
        img_code_frame = view.findViewById(R.id.img_code_frame);
        btn_share = view.findViewById(R.id.btn_share);
        btn_download = view.findViewById(R.id.btn_download);
        changeCode = view.findViewById(R.id.changeCode);
        example_icon = view.findViewById(R.id.example_icon);

        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The receiver compares against this same action string.
        intentFilter.addAction("action_delete_my_community");
        //注册广播接受者java代码
        LocalBroadcastManager.getInstance(activity).registerReceiver(myBroadcastReceiver, intentFilter);
        initListener();
        userModel = AccountManager.getInstance().getUser();
        //微信
        wxapi = WXAPIFactory.createWXAPI(activity, GPActionCode.WeiXin_AppId);
        // A non-empty list from the constructor skips the network request; a null or empty one is
        // treated as no list.
        if (communityList == null || communityList.size() <= 0) {
            //获取社区
            initCommunityList();
        } else {
            listComplete();
        }
    }

    /**
     * Needs a non-null cBean. Loads villageCodeUrl into img_qrcode, with jia_hosue_deflaut passed
     * to ViewUtils as the default drawable.
     */
    private void showTowCode() {
        //二维码信息
        txt_name.setText(cBean.village);
        ViewUtils.getInstance().setContent(img_qrcode, cBean.villageCodeUrl, R.drawable.jia_hosue_deflaut);
    }


    private void initListener() {
        changeCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MarkingTwoCodeListActivity.class);
                // Passes the current entry under bean_extra, the same key the delete broadcast
                // carries its entry in.
                intent.putExtra("bean_extra", cBean);
                // Started from the host activity, so request code 25 comes back to that activity's
                // onActivityResult, not to this fragment's.
                activity.startActivityForResult(intent, 25);
            }
        });
        btn_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cBean == null) {
                    ToastUtil.showMessage("你还没有生成二维码，无法分享。");
                    return;
                }
                // A sample entry may be shared even with no houses. A non-sample entry with
                // houseNum 0 gets the create-a-layout message instead.
                if (cBean != null && (cBean.isSample || cBean.houseNum > 0)) {
                    share();
                } else {
                    ToastUtil.showMessage("你还没有创建户型，无法分享。");
                }
            }
        });

        btn_download.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cBean == null) {
                    ToastUtil.showMessage("你还没有生成二维码，无法下载。");
                    return;
                }
                // Unlike sharing, saving ignores isSample and needs houseNum above zero, so a
                // sample entry with houseNum 0 gets the message.
                if (cBean != null && cBean.houseNum > 0) {
                    download();
                } else {
                    ToastUtil.showMessage("你还没有创建户型，无法下载。");
                }
            }
        });
    }

    private void initCommunityList() {
        JiaGetMyCommunityListRequest jiaGetMyCommunityListRequest = new JiaGetMyCommunityListRequest();
        jiaGetMyCommunityListRequest.setCmd("get");
        // The %d becomes 1, giving /village/list?village=&page=1&limit=20 with an empty village
        // filter; no later page is requested anywhere in this class.
        String ac = String.format("/village/list?village=&page=%d&limit=20", 1);
        jiaGetMyCommunityListRequest.setAction(ac);
        new JiaBaseAsyncHttpTask(activity, jiaGetMyCommunityListRequest) {
            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg, String body) {
                // Empty body keeps the previous list, and listComplete still redraws from it.
                if (!TextUtils.isEmpty(body)) {
                    communityList = JSONObject.parseArray(body, MyCommunityListBean.class);
                }
                listComplete();
            }

            @Override
            public void onError(String errorCode, String message) {
                // Only the base handling runs: the list and the selection stay as they were, and
                // nothing is redrawn.
                super.onError(errorCode, message);
            }
        };

    }

    /**
     * Does nothing on a null or empty list, leaving the previous name and image on screen. An
     * existing selection is kept, so a switch made through updata survives a refetch; only a null
     * cBean falls back to the first entry.
     */
    private void listComplete() {
        if (communityList != null && communityList.size() > 0) {
            if (cBean == null) {
                cBean = communityList.get(0);
            }
            if (cBean.isSample) {
                example_icon.setVisibility(View.VISIBLE);
            } else {
                example_icon.setVisibility(View.GONE);
            }
            showTowCode();
        }

    }

    /**
     * Lets code outside this fragment swap the shown entry. mBean must not be null, because
     * isSample is read at once.
     */
    public void updata(MyCommunityListBean mBean) {
        cBean = mBean;
        if (cBean.isSample) {
            example_icon.setVisibility(View.VISIBLE);
        } else {
            example_icon.setVisibility(View.GONE);
        }
        showTowCode();
    }


    /**
     * Requests a sample entry. A non-empty body replaces cBean and redraws. An empty body fills id
     * and name from the user without redrawing. On error it fills the same fields and then
     * redraws.
     */
    private void initExemple() {
        JiaGetMyTwoCodeExempleRequest jiaGetMyTwoCodeExempleRequest = new JiaGetMyTwoCodeExempleRequest();
        new JiaBaseAsyncHttpTask(activity, jiaGetMyTwoCodeExempleRequest) {
            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg, String body) {
                if (!TextUtils.isEmpty(body)) {
                    cBean = JSONObject.parseObject(body, MyCommunityListBean.class);
                    showTowCode();
                } else {
                    if (cBean == null) {
                        cBean = new MyCommunityListBean();
                    }
                    //如果用户没有户型和需求管理区二维码，则显示个人二维码
                    cBean.id = userModel.getId();//显示个人的
                    cBean.village = userModel.getName();
                }
            }

            @Override
            public void onError(String errorCode, String message) {
                super.onError(errorCode, message);
                if (cBean == null) {
                    cBean = new MyCommunityListBean();
                }
                //请求失败时显示个人二维码
                cBean.id = userModel.getId();//显示个人的
                cBean.village = userModel.getName();
                showTowCode();
            }
        };
    }

    /**
     * Stores the frame's cached bitmap in the field, so whichever share routine the dialog
     * triggers scales this same image as its thumbnail.
     */
    private void share() {
        img_code_frame.setDrawingCacheEnabled(true);
        bitmap = img_code_frame.getDrawingCache();
        CustomShareDialog shareDialog = new CustomShareDialog(activity, new CustomShareDialog.ResultHandler() {
            @Override
            public void handle(View v) {
                // The icon and the label of each target lead to the same routine; any other view
                // id does nothing.
                switch (v.getId()) {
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
        });
        shareDialog.show();
    }

    private void download() {
        img_code_frame.setDrawingCacheEnabled(true);
        bitmap = img_code_frame.getDrawingCache();
        // The file goes in the getMySystemPath directory, named my_two_code_ plus the user's phone
        // plus .jpg; for phone 123 that is my_two_code_123.jpg.
        Utils.savaBitmap(new File(Utils.getMySystemPath()), "my_two_code_" + userModel.getPhone() + ".jpg", bitmap);
        //保存后提示，可查看图片
        final File file = new File(Utils.getMySystemPath() + "my_two_code_" + userModel.getPhone() + ".jpg");
        if (file.exists()) {
            JiaBaseDialog dialog = new JiaBaseDialog(new CallBack() {
                @Override
                public void execute() {
                    super.execute();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // From Android 7.0 the viewer gets a content uri from the FileProvider
                    // registered as the package name plus .fileprovider, along with the
                    // read-permission flag. Older versions pass the file uri directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //Android 7.0
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                        intent.setDataAndType(contentUri, "image/*");
                    } else {
                        Uri uri = Uri.fromFile(file);
                        intent.setDataAndType(uri, "image/*");
                    }
                    startActivity(intent); // 打开
                }
            }, "下载成功，路径为：" + file.getAbsolutePath(), true);
            // The confirm and cancel labels are set after the dialog has been created and shown;
            // confirm runs execute above to open the image.
            dialog.createAndShowDialog(activity);
            dialog.setConfirmText("查看");
            dialog.setCancelText("关闭");
        } else {
            ToastUtil.showMessage("保存失败");
        }
    }

    @Override
    public void onDestroyView() {
        if (myBroadcastReceiver != null) {
            // Uses the same LocalBroadcastManager instance the receiver was registered with;
            // nulling the field keeps a second call from unregistering twice.
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(myBroadcastReceiver);
            myBroadcastReceiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the last captured frame bitmap after the base teardown.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Sends a web page card to a chat. The link's villageId and userId come from the selected
     * entry and the current user, and the thumbnail is the captured frame scaled to 200 by 200. It
     * reads bitmap, which share sets before the dialog can call this.
     */
    private void shareWX() {

        WXWebpageObject webpage = new WXWebpageObject();

        webpage.webpageUrl = String.format("http://server.example/files/app6/guidanceManual/marketing/index.html?villageId=%s&userId=%s",
                cBean.id, AccountManager.getInstance().getUser().getId());

        // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象（message）
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "家装指导手册 ";
        msg.description = "您家户型的“装修报告”，避免装修踩坑，点击进入即可获取。";

        // 缩略图
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
        // Utils.getBitmapContent turns the scaled thumbnail into the bytes the message carries.
        msg.thumbData = Utils.getBitmapContent(thumb);

        // 初始化请求对象（req）
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        //transaction字段用于唯一标识一个请求
        req.transaction = "";
        //发送的消息对象
        req.message = msg;
        //发送到会话或对话框
        req.scene = SendMessageToWX.Req.WXSceneSession;

        //分享到微信
        wxapi.sendReq(req);

    }

    /**
     * Builds the same link and thumbnail as shareWX, but the whole text goes in the title, and no
     * description or transaction is set.
     */
    private void shareWXCircle() {
        WXWebpageObject webpage = new WXWebpageObject();

        webpage.webpageUrl = String.format("http://server.example/files/app6/guidanceManual/marketing/index.html?villageId=%s&userId=%s",
                cBean.id, AccountManager.getInstance().getUser().getId());

        // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象（message）
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "您家户型的“装修报告”，避免装修踩坑，点击进入即可获取。 ";

        // 缩略图
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
        msg.thumbData = Utils.getBitmapContent(thumb);

        // 初始化请求对象（req）
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        //发送的消息对象
        req.message = msg;

        // The timeline scene posts to moments instead of a chat.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;

        //分享到微信朋友圈
        wxapi.sendReq(req);
    }


    /**
     * Clears the selection only when the deleted entry's id matches the shown one, then refetches
     * in every case. listComplete then either keeps the current entry or, if it was cleared, picks
     * the first entry of the new list.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "action_delete_my_community")) {
                MyCommunityListBean tempBean = (MyCommunityListBean) intent.getSerializableExtra("bean_extra");
                if (tempBean != null && cBean != null && TextUtils.equals(cBean.id, tempBean.id)) {
                    cBean = null;
                }
                initCommunityList();
            }
        }
    }


    @Override
    protected int getLayoutResId() {
        // Layout that holds every view bound in onActivityCreated.
        return R.layout.jia_explode_two_code;
    }


    /**
     * Required by the base class; this fragment ignores home item clicks.
     */
    @Override
    public void onHomeItemClick(View view, View parentView) {

    }
}
