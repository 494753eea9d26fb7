/*
 * Shows the server-rendered drawing images for one house and drawing type, lets the user re-sync
 * measurement data to regenerate them, and downloads the matching CAD file to external storage for
 * sharing. Intent extras fill houseBean, designId and drawingType once. drawingType then picks
 * cadType, the title and the file name used everywhere after. Results of the MJSdk callbacks
 * become Messages for MyHandler, which drives the next step: a finished sync calls createDrawing,
 * which reloads the images through getDrawing, and a fetched URL calls downloadDrawing. The
 * downloadUrl field, once set, is reused by later downloads and by the SJJ share request. A
 * completed or already existing file leads to testPackageIsInstallDialog, which offers the
 * installed sharing apps.
 */
package com.jalreza.homedraw.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalreza.lib.MJSdk;
import cn.valririo.bean.JiaDrawingBean;
import cn.valririo.bean.MJHouseBean;
import cn.valririo.bean.MJSdkReqBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.GPActionCode;
import cn.valririo.common.ImageLoaderUtil;
import cn.valririo.common.LogUtil;
import cn.valririo.dialog.JiaBaseDialog;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaCreateDrawingRequest;
import cn.valririo.request.JiaGetDrawingRequest;
import cn.valririo.request.JiaShareCADToSjjRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.util.UmengAppUtil;
import cn.valririo.widget.CustomTextPicker;
import cn.valririo.widget.DrawingView;

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 量尺图纸界面
 */
public class JiaDrawingActivity extends BaseTitleActivity {

    /**
     * Holds the layout's views plus the title views from TitleViewHolder; initViewHolder returns
     * it to the base class.
     */
    ActivityViewHolder viewHolder = new ActivityViewHolder();
    /**
     * Rebuilt on each image response with one bean per run of consecutive "vertical_" URLs sharing
     * a name, plus one bean per "拆改后" URL; showDrawing sorts a copy of it by room.
     */
    private List<JiaDrawingBean> drawingModelList;//图纸列表
    /**
     * Collects every URL that is neither a "vertical_" nor a "拆改后" one, and is always shown first,
     * above the sorted list.
     */
    private JiaDrawingBean floorDrawingModel;// 平面图
    private MJHouseBean houseBean;//户型bean
    private String designId;// 方案id
    /**
     * Read from the "int_extra" extra with a default of 1; a value outside 1 to 5 leaves cadType
     * unset and gives an empty file name and dialog text.
     */
    private int drawingType;// 1原始测量图 2原始标注图 3户型拆改图 4布局图 5水电改造图
    private String cadType;//structure量尺图 mark标注图 makecorrection拆改图 furniture布局图 hydropowe水电图
    /**
     * The codes 0, 60, 61, 70 and 71 are distinct so MyHandler can tell progress, sync results and
     * URL-fetch results apart.
     */
    private final int UIMSG_DOWNLOAD_PROGRESS = 0;
    private JiaDrawingActivity.MyHandler mHandler;
    /**
     * A new percent is posted only when it exceeds mCurrProgress by more than mProgressStep; both
     * start at 0, so any rise is posted.
     */
    private int mProgressStep;
    private int mCurrProgress;
    public final int MANUAL_SYNCHRONIZATION_WHAT = 60;

    public final int MANUAL_SYNCHRONIZATION_FAIL_WHAT = 61;
    public final int DOWNLOAD_DRAWING_WHAT = 70;
    public final int DOWNLOAD_DRAWING_FAIL_WHAT = 71;
    /**
     * Id returned by PRDownloader for the running download; set back to 0 when that download is
     * cancelled or fails.
     */
    private int downloadIdOne;//图纸下载id
    public final String SJJ_PACK_NAME = "com.dphome";
    public final String WX_PACK_NAME = "com.tencent.mm";
    /**
     * Lists the labels of the installed sharing apps; its result handler maps the picked label
     * back to a package through mMap.
     */
    private CustomTextPicker customTextPicker;
    private List<String> contentList;

    /**
     * Maps package name to app label; filled by testPackageIsInstallDialog and searched by the
     * picker's result handler. Entries are only added or overwritten, never removed.
     */
    private Map<String, Object> mMap;
    /**
     * Created with the app id from GPActionCode and used only by shareFile to send the file.
     */
    private IWXAPI wxapi;

    /**
     * Filled by the SDK callback in getDownloadDrawingUrlBySDK; while it is unset, the download
     * paths and the SJJ share path request it first instead of going on.
     */
    private String downloadUrl;//图纸下载url
    /**
     * Set by createDrawing before its request and cleared in each of its three callbacks, so a
     * second call during a request returns at once.
     */
    private boolean isDrawCreateing = false;//正在创建图纸

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_drawing_activity;
    }

    @Override
    protected TitleViewHolder initViewHolder() {//返回头部holder
        return viewHolder;
    }

    /**
     * Runs the setup once: reads the extras, configures the title and the right-hand button,
     * creates the handler, lists, WeChat API and share picker, and then starts the first image
     * load.
     */
    @Override
    protected void initViewDisplayHead(Bundle savedInstance) {
        contentList = new ArrayList<>();
        mMap = new HashMap<>();
        // houseBean must be present, since nearly every request, file name and share description
        // reads its fields.
        houseBean = (MJHouseBean) getIntent().getSerializableExtra("bean_extra");
        designId = getIntent().getStringExtra("id_extra");
        drawingType = getIntent().getIntExtra("int_extra", 1);
        viewHolder.mjsdk_nav_right_txt.setVisibility(View.VISIBLE);
        viewHolder.mjsdk_nav_right_txt.setText("下载图纸");
        // Maps drawingType to both the title and the server's drawing kind; for example, type 3
        // shows "户型拆改图" and requests "makecorrection".
        switch (drawingType) {
            case 2:
                viewHolder.mjsdk_head_title.setText("原始标注图");
                cadType = "mark";
                break;
            case 1:
                viewHolder.mjsdk_head_title.setText("原始测量图");
                cadType = "structure";
                break;
            case 3:
                viewHolder.mjsdk_head_title.setText("户型拆改图");
                cadType = "makecorrection";
                break;
            case 4:
                viewHolder.mjsdk_head_title.setText("平面布局图");
                cadType = "furniture";
                break;
            case 5:
                viewHolder.mjsdk_head_title.setText("水电改造图");
                cadType = "hydropowe";
                break;
        }
        // The handler exists before getDrawing or any SDK or download callback can post to it.
        mHandler = new MyHandler();
        drawingModelList = new ArrayList<>();
        floorDrawingModel = new JiaDrawingBean();
        wxapi = WXAPIFactory.createWXAPI(activity, GPActionCode.WeiXin_AppId);
        // Runs when the user picks a label: the label is matched against mMap's values to find its
        // package, and the first match decides the action.
        customTextPicker = new CustomTextPicker(activity, new CustomTextPicker.ResultHandler() {
            @Override
            public void handle(TextView textView, String picker) {
                // The loop runs mMap.size() times over one iterator, so it visits each entry once;
                // the break after a match stops it early.
                Iterator iter = mMap.entrySet().iterator();
                int len = mMap.size();
                for (int i = 0; i < len; i++) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String key = (String) entry.getKey();
                    String name = (String) entry.getValue();
                    if (picker.equals(name)) {
                        switch (key) {
                            // WeChat leads to the dialog that shares the already saved file.
                            case WX_PACK_NAME:
                                downloadSucceedDialog();
                                break;
                            case SJJ_PACK_NAME:
                                String filePath = Environment.getExternalStorageDirectory().getPath() + "/" + getFileName();
                                if (downloadUrl == null) {
                                    // The choices show again once the address has arrived.
                                    getDownloadDrawingUrlBySDK();
                                    return;
                                }
                                // Stays empty until the SDK token call succeeds; a JSON error
                                // keeps it empty and the request is still sent.
                                String userId = "";
                                MJSdkReqBean.SdkGetTokenReq sdkGetTokenReq = new MJSdkReqBean.SdkGetTokenReq();
                                // Execute returns a JSON string here; errorCode 0 carries
                                // result.userId, and any other code ends the share with no
                                // feedback.
                                String retString = MJSdk.getInstance().Execute(sdkGetTokenReq.getString());
                                try {
                                    JSONObject retBean = new JSONObject(retString);
                                    if (retBean.optInt("errorCode") == 0) {
                                        JSONObject result = retBean.optJSONObject("result");
                                        userId = result.getString("userId");
                                    } else {
                                        String errorMessage = retBean.optString("errorMessage");
                                        return;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Description example: village "某小区" with buildingNo "3栋" gives
                                // "某小区 3栋"; an empty building number leaves just the village.
                                String describe = houseBean.village;
                                if (!TextUtils.isEmpty(houseBean.buildingNo)) {
                                    describe += " " + houseBean.buildingNo;
                                }
                                JiaShareCADToSjjRequest request = new JiaShareCADToSjjRequest();
                                // The SDK user id is sent in the phone field, next to the already
                                // fetched file URL.
                                request.body.phone = userId;
                                request.body.file = downloadUrl;
                                request.body.describe = describe;
                                request.body.sign = "YOUR_SJJ_SIGN";
                                new JiaBaseAsyncHttpTask(activity, request) {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onFinish() {

                                    }

                                    // onNormal shows errorMsg as a toast, the only feedback this
                                    // share request gives.
                                    @Override
                                    public void onNormal(JiaBaseResponse jiaBaseResponse, String errorMsg, String json) {
                                        ToastUtil.showMessage(errorMsg);
                                    }
                                };
                                break;
                        }
                        break;
                    }
                }
            }
        });
        customTextPicker.setIsLoop(false);
        // Loads the images right away, with the scroll view hidden until a non-empty list arrives.
        getDrawing();
    }

    @Override
    public void initListener(Bundle savedInstance) {
        // The sync button runs the SDK sync, whose success leads through MyHandler to
        // createDrawing and then a reload.
        viewHolder.btn_synchronization_create_drawing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manualSynchronizationMeasure();
            }
        });
        // The right-hand title text starts the CAD download flow with its confirmation dialog.
        viewHolder.mjsdk_nav_right_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengAppUtil.downlodeDrawing(activity);
                downloadDrawingDialog();
            }
        });
    }

    /**
     * 获取图纸图片
     */
    private void getDrawing() {
        // Requests the image URL list for the house, design and cadType, and splits it between
        // floorDrawingModel and drawingModelList.
        viewHolder.srcoll_view.setVisibility(View.GONE);
        String url;
        // Without a design id, the literal text "null" fills that path segment; for example, house
        // "h1" and type 1 give "/vendor/get/drawingImgs/h1/null/structure".
        if (TextUtils.isEmpty(designId)) {
            url = String.format("/vendor/get/drawingImgs/%s/%s/%s", houseBean._id, "null", cadType);
        } else {
            url = String.format("/vendor/get/drawingImgs/%s/%s/%s", houseBean._id, designId, cadType);
        }
        JiaGetDrawingRequest request = new JiaGetDrawingRequest();
        request.setAction(url);
        request.setCmd("get");
        new JiaBaseAsyncHttpTask(activity, request) {
            @Override
            public void onNormal(JiaBaseResponse jiaBaseResponse, String errorMsg, String json) {
                super.onNormal(jiaBaseResponse, errorMsg, json);
                // Both holders are reset before parsing, so a reload after createDrawing replaces
                // the old images instead of appending to them.
                drawingModelList.clear();
                floorDrawingModel = new JiaDrawingBean();
                // An empty body and an empty array both show the no-data layout; parsing and
                // showDrawing run only when there is at least one URL.
                if (TextUtils.isEmpty(json)) {
                    viewHolder.srcoll_view.setVisibility(View.GONE);
                    viewHolder.layout_nodata.setVisibility(View.VISIBLE);
                } else {
                    try {
                        JSONArray jsonArray = new JSONArray(json);
                        if (jsonArray.length() == 0) {
                            viewHolder.srcoll_view.setVisibility(View.GONE);
                            viewHolder.layout_nodata.setVisibility(View.VISIBLE);
                        } else {
                            JiaDrawingBean drawingModel = null;
                            String name = null;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String url = jsonArray.getString(i);
                                LogUtil.trace("response url= " + url);
                                // The name is the text after the 9-character marker up to the last
                                // "/". For example, ".../vertical_卧室/1.png" then
                                // ".../vertical_卧室/2.png" give one bean named "卧室" with two URLs.
                                // A different name starts a new bean.
                                if (url.contains("vertical_")) {
                                    String fileName = url.substring(url.indexOf("vertical_") + 9, url.lastIndexOf("/"));
                                    LogUtil.trace("response name= " + fileName);
                                    // name starts as null, so the first vertical URL always takes
                                    // the else branch, which creates drawingModel before anything
                                    // is appended to it.
                                    if (TextUtils.equals(name, fileName)) {
                                        drawingModel.url.add(url);
                                    } else {
                                        drawingModel = new JiaDrawingBean();
                                        drawingModel.name = fileName;
                                        drawingModel.url.add(url);
                                        drawingModelList.add(drawingModel);
                                        name = fileName;
                                    }
                                } else if (url.contains("拆改前")) {//拆改前
                                    floorDrawingModel.name = "拆改前";
                                    floorDrawingModel.url.add(url);
                                } else if (url.contains("拆改后")) {//拆改后
                                    drawingModel = new JiaDrawingBean();
                                    drawingModel.name = "拆改后";
                                    drawingModel.url.add(url);
                                    drawingModelList.add(drawingModel);
                                } else {// 平面图
                                    floorDrawingModel.name = "原始平面缩略图";
                                    floorDrawingModel.url.add(url);
                                }
                            }
                            showDrawing();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNoNet() {
                super.onNoNet();
                // Losing the network falls back to the no-data layout after the base class has
                // handled it.
                viewHolder.srcoll_view.setVisibility(View.GONE);
                viewHolder.layout_nodata.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(String code, String msg) {
                super.onError(code, msg);
                // A request error also falls back to the no-data layout after the base handling.
                viewHolder.srcoll_view.setVisibility(View.GONE);
                viewHolder.layout_nodata.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * 加载图纸
     */
    private void showDrawing() {
        // Rebuilds the drawing column from scratch: the floor view first, with its image visible,
        // then the other beans in room order.
        viewHolder.layout_drawing.removeAllViews();
        viewHolder.srcoll_view.setVisibility(View.VISIBLE);
        viewHolder.layout_nodata.setVisibility(View.GONE);
        DrawingView floorView = new DrawingView(activity);
        floorView.setData(floorDrawingModel);
        floorView.setImageVisibility(View.VISIBLE);
        viewHolder.layout_drawing.addView(floorView);
        // Sorting works on an array copy, so drawingModelList keeps the parse order.
        JiaDrawingBean[] array = drawingModelList.toArray(new JiaDrawingBean[0]);
        String[] roomArray = getResources().getStringArray(R.array.rooms);
        // Each bean gets the index of the room whose name it starts with, and when several rooms
        // match, the last one in R.array.rooms wins. For example, rooms {"客厅","卧室"} and names
        // "卧室1","客厅" give sortNo 1 and 0, so "客厅" is listed first.
        for (int j = 0; j < roomArray.length; j++) {
            for (int i = 0; i < array.length; i++) {
                if (array[i].name.startsWith(roomArray[j])) {
                    array[i].sortNo = j;
                }
            }
        }
        // Arrays.sort on objects is stable, so beans with equal sortNo keep their parse order.
        Arrays.sort(array, new Comparator<JiaDrawingBean>() {
            @Override
            public int compare(JiaDrawingBean o1, JiaDrawingBean o2) {
                if (o1.sortNo < o2.sortNo) {
                    return -1;
                }
                if (o1.sortNo > o2.sortNo) {
                    return 1;
                }
                return 0;
            }
        });
        for (JiaDrawingBean drawingModel : array) {
            DrawingView view = new DrawingView(activity);
            view.setData(drawingModel);
            viewHolder.layout_drawing.addView(view);
        }
    }

    /**
     * 手动量尺
     */
    private void manualSynchronizationMeasure() {
        // The progress dialog stays up through the sync and the createDrawing that follows it; the
        // failure message and createDrawing's callbacks close it.
        showProgressDialog("正在同步数据，请稍候...");
        // The no-data layout is hidden while syncing and shown again only if the sync fails or is
        // cancelled (a cancel shows no toast).
        viewHolder.layout_nodata.setVisibility(View.GONE);
        // The callback does no view work itself: it turns errorCode into a Message for MyHandler,
        // which handles it on the handler's looper.
        MJSdk.manualSyncHouseFileData(houseBean._id, "_id", new MJSdk.CallBackToAppListener() {
            @Override
            public void onEvent(String param) {
                LogUtil.trace("manualSyncHouseFileData onEvent= " + param);
                try {
                    JSONObject json = new JSONObject(param);
                    int errorCode = json.optInt("errorCode");
                    String errorMessage = json.optString("errorMessage");
                    Message message = mHandler.obtainMessage();
                    // 0 means success and -100 means cancelled. Any other code carries "同步量尺失败"
                    // plus the SDK's errorMessage when there is one.
                    switch (errorCode) {
                        case 0:
                            message.what = MANUAL_SYNCHRONIZATION_WHAT;
                            break;
                        case -100://取消
                            message.what = MANUAL_SYNCHRONIZATION_FAIL_WHAT;
                            break;
                        default:
                            message.what = MANUAL_SYNCHRONIZATION_FAIL_WHAT;
                            Bundle bundle = new Bundle();
                            bundle.putString("message", "同步量尺失败" + (TextUtils.isEmpty(errorMessage) ? "" : ("，" + errorMessage)));
                            message.setData(bundle);
                            break;
                    }
                    mHandler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 创建图纸
     */
    private void createDrawing() {
        //防止多次调用接口
        if (isDrawCreateing) return;
        isDrawCreateing = true;
        // Asks the server to render the cadType drawing of this house and design at 1920 by 1080.
        JiaCreateDrawingRequest request = new JiaCreateDrawingRequest();
        request.setHouseId(houseBean._id);
        request.setFileId(designId);
        request.setWidth(1920);
        request.setHeight(1080);
        request.setType(cadType);
        new JiaBaseAsyncHttpTask(activity, request) {
            @Override
            public void onNormal(JiaBaseResponse jiaBaseResponse, String errorMsg, String json) {
                super.onNormal(jiaBaseResponse, errorMsg, json);
                // The image caches are cleared so the reload shows the regenerated images, not
                // cached copies. The memory cache is cleared on the calling thread and the disk
                // cache on a new thread.
                ImageLoaderUtil.getInstance().clearMemory();
                new Thread() {
                    @Override
                    public void run() {
                        ImageLoaderUtil.getInstance().clearDiskCache();
                    }
                }.start();
                // The reload is requested before the flag is cleared; the dialog closes here on
                // success and in both failure callbacks.
                getDrawing();
                isDrawCreateing = false;
                hideProgressDialog();
            }

            @Override
            public void onError(String code, String msg) {
                super.onError(code, msg);
                isDrawCreateing = false;
                hideProgressDialog();
            }

            @Override
            public void onNoNet() {
                super.onNoNet();
                isDrawCreateing = false;
                hideProgressDialog();
            }
        };
    }

    /**
     * 下载图纸Dialog
     */
    private void downloadDrawingDialog() {
        // Picks the confirmation text from drawingType. Confirming then shares an existing file,
        // downloads when the URL is known, or fetches the URL first.
        String content = "";
        switch (drawingType) {
            case 2:
                content = "您确定要下载原始标注图纸的CAD文件吗？";
                break;
            case 1:
                content = "您确定要下载平面图纸的CAD文件吗？";
                break;
            case 3:
                content = "您确定要下载户型拆改图纸的CAD文件吗？";
                break;
            case 4:
                content = "您确定要下载布局图纸的CAD文件吗？";
                break;
            case 5:
                content = "您确定要下载水电图纸的CAD文件吗？";
                break;
        }
        new JiaBaseDialog(new CallBack() {
            @Override
            public void execute() {
                UmengAppUtil.downlodeCAD(activity);
                super.execute();
                // The path is the external storage root plus getFileName, the same place
                // downloadDrawing writes to, so an earlier download is found again.
                String path = Environment.getExternalStorageDirectory().getPath();
                File file = new File(path, getFileName());
                if (file.exists()) {
                    testPackageIsInstallDialog();
                } else {
                    if (!TextUtils.isEmpty(downloadUrl)) {
                        downloadDrawing();
                    } else {
                        getDownloadDrawingUrlBySDK();
                    }
                }
            }
        }, content, true).createAndShowDialog(activity);
    }

    /**
     * Types 1 and 2 name the file by house id, and types 3 to 5 by design id. For example, type 1
     * with house "h1" gives "pmt_h1.dxf", and type 4 with design "d7" gives "bjt_d7.dxf".
     */
    private String getFileName() {
        String fileName = "";
        switch (drawingType) {
            case 2:
                fileName = "bzt_" + houseBean._id + ".dxf";
                break;
            case 1:
                fileName = "pmt_" + houseBean._id + ".dxf";
                break;
            case 3:
                fileName = "cgt_" + designId + ".dxf";
                break;
            case 4:
                fileName = "bjt_" + designId + ".dxf";
                break;
            case 5:
                fileName = "sdt_" + designId + ".dxf";
                break;
        }
        return fileName;
    }

    /**
     * 通过SDK获得图纸下载地址
     */
    private void getDownloadDrawingUrlBySDK() {
        // A missing design id is sent as an empty string, unlike the "null" path segment in
        // getDrawing.
        String drawingDesignId = "";
        if (!TextUtils.isEmpty(designId)) {
            drawingDesignId = designId;
        }
        MJSdk.cadDrawingsDownloadUrl(houseBean._id, "_id", drawingDesignId, cadType, new MJSdk.CallBackToAppListener() {
            @Override
            public void onEvent(String param) {
                LogUtil.trace("getDownloadDrawingUrl onEvent= " + param);
                try {
                    JSONObject json = new JSONObject(param);
                    int errorCode = json.optInt("errorCode");
                    String errorMessage = json.optString("errorMessage");
                    Message message = mHandler.obtainMessage();
                    // Success stores result.url in downloadUrl before posting, so the
                    // downloadDrawing run by the handler sees it; a missing url key stores an
                    // empty string.
                    switch (errorCode) {
                        case 0:
                            JSONObject resultJson = json.optJSONObject("result");
                            downloadUrl = resultJson.optString("url");
                            message.what = DOWNLOAD_DRAWING_WHAT;
                            mHandler.sendMessage(message);
                            break;
                        // Failures post "图纸文件下载失败" plus the SDK's errorMessage when there is one,
                        // which the handler shows as a toast.
                        default:
                            message.what = DOWNLOAD_DRAWING_FAIL_WHAT;
                            Bundle bundle = new Bundle();
                            bundle.putString("message", "图纸文件下载失败" + (TextUtils.isEmpty(errorMessage) ? "" : ("，" + errorMessage)));
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 下载图纸
     */
    private void downloadDrawing() {
        // Without a URL this call only starts the fetch; the handler calls this method again once
        // the URL is stored.
        if (TextUtils.isEmpty(downloadUrl)) {
            getDownloadDrawingUrlBySDK();
        } else {
            // An existing file is never overwritten here; its sharing choices show instead. To
            // download again, the caller has to delete the file first, as downloadSucceedDialog does.
            if (fileIsExists(Environment.getExternalStorageDirectory().getPath() + "/" + getFileName())) {
                testPackageIsInstallDialog();
                return;
            }
            // As progress arrives, MyHandler replaces the text with "下载中... N%".
            showProgressDialog("下载中,请稍候...");
            // PRDownloader saves to the external storage root under getFileName, the path every
            // later check and share reads.
            downloadIdOne = PRDownloader.download(downloadUrl, Environment.getExternalStorageDirectory().getPath(), getFileName()).build().setOnStartOrResumeListener(new OnStartOrResumeListener() {
                @Override
                public void onStartOrResume() {
                }
            }).setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel() {
                    downloadIdOne = 0;
                }
            }).setOnProgressListener(new OnProgressListener() {
                @Override
                public void onProgress(com.downloader.Progress progress) {
                    // The percent comes from the bytes; for example, 512 of 2048 bytes gives 25.
                    // Values above 100 are dropped, and only rises above the last posted value
                    // plus mProgressStep reach the handler.
                    int tempPro = (int) (progress.currentBytes * 100 / progress.totalBytes);
                    if (tempPro > mCurrProgress + mProgressStep) {
                        System.out.printf("curr progress:%d.\n", tempPro);
                        if (tempPro > 100)
                            return;
                        mCurrProgress = tempPro;
                        Bundle bundle = new Bundle();
                        bundle.putInt("progress", tempPro);
                        Message msg = mHandler.obtainMessage();
                        msg.what = UIMSG_DOWNLOAD_PROGRESS;
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                }
            }).start(new OnDownloadListener() {
                @Override
                public void onDownloadComplete() { //下载成功
                    // A finished download closes the progress dialog and goes straight to the
                    // share choices.
                    hideProgressDialog();
                    testPackageIsInstallDialog();
                }

                @Override
                public void onError(com.downloader.Error error) {//下载失败
                    hideProgressDialog();
                    downloadIdOne = 0;
                    ToastUtil.showMessage("网络不稳定，下载失败，请稍后重试！", Toast.LENGTH_LONG);
                }
            });
        }
    }

    /**
     * 检测文件是否存在
     *
     * @param strFile
     * @return
     */
    public boolean fileIsExists(String strFile) {
        // Any exception while checking, such as a SecurityException from exists, counts as absent.
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 确认测试是否是有可分享的APP
     */
    private void testPackageIsInstallDialog() {
        // Rebuilds the choice list each time: WeChat first, then the app under SJJ_PACK_NAME, each
        // only if installed.
        contentList.clear();
        boolean isWX = false;
        String wxString = getInstalledAppLabel(activity, WX_PACK_NAME);
        if (!wxString.isEmpty()) {
            contentList.add(wxString);
            mMap.put(WX_PACK_NAME, wxString);
            isWX = true;
        }
        String strName = getInstalledAppLabel(activity, SJJ_PACK_NAME);
        if (!strName.isEmpty()) {
            contentList.add(strName);
            mMap.put(SJJ_PACK_NAME, strName);
            isWX = false;
        }
        // If only WeChat is installed, its dialog opens directly. Finding the SJJ app resets isWX,
        // so whenever that app is installed the picker lists every app found. With neither app
        // installed, nothing is shown.
        if (isWX) {
            downloadSucceedDialog();
        } else {
            if (contentList.size() > 0) {
                customTextPicker.setContent(contentList);
                customTextPicker.setTitle("CAD分享方式");
                customTextPicker.show(null);
            }
        }
    }

    /**
     * 图纸下载成功dialog
     */
    private void downloadSucceedDialog() {
        // The dialog names the saved file; confirming shares it to WeChat, and the other button
        // deletes it and downloads it again.
        String path = Environment.getExternalStorageDirectory().getPath();
        final String filePath = path + "/" + getFileName();
        JiaBaseDialog dialog = new JiaBaseDialog(new CallBack() {
            @Override
            public void execute() {
                super.execute();
                shareFile(filePath);
            }

            @Override
            public void execute(int index) {
                super.execute(index);
                // The file is deleted first because otherwise downloadDrawing would find it and go
                // back to the share choices.
                new File(filePath).delete();
                downloadDrawing();
            }
        }, "文件位置：" + filePath, true);
        dialog.createAndShowDialog(activity);
        // The title and button texts are set after the dialog has been created and shown.
        dialog.setTitleText("图纸下载成功");
        dialog.setConfirmText("微信分享");
        dialog.setCancelText("重新下载");
    }

    private void shareFile(String filePath) {
        WXFileObject fileData = new WXFileObject();
        // Limits the shared file to 10 × 1024 × 1024 = 10485760 bytes.
        fileData.setContentLengthLimit(10 * 1024 * 1024);
        fileData.setFilePath(filePath);
        Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher_app);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = fileData;
        switch (drawingType) {
            case 2:
                // The title is the village name, or nothing when it is empty, followed by the
                // drawing kind; for example, type 1 gives "某小区户型图纸CAD文件.dxf".
                msg.title = (TextUtils.isEmpty(houseBean.village) ? "" : houseBean.village) + "原始标注图纸CAD文件.dxf";
                break;
            case 1:
                msg.title = (TextUtils.isEmpty(houseBean.village) ? "" : houseBean.village) + "户型图纸CAD文件.dxf";
                break;
            case 3:
                msg.title = (TextUtils.isEmpty(houseBean.village) ? "" : houseBean.village) + "拆改图纸CAD文件.dxf";
                break;
            case 4:
                msg.title = (TextUtils.isEmpty(houseBean.village) ? "" : houseBean.village) + "布局图纸CAD文件.dxf";
                break;
            case 5:
                msg.title = (TextUtils.isEmpty(houseBean.village) ? "" : houseBean.village) + "水电图纸CAD文件.dxf";
                break;
        }
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id, and the session scene
        // sends the file to a chat.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxapi.sendReq(req);
    }

    /**
     * 通过检测特定包名，来确定是否安装某个软件
     */
    public String getInstalledAppLabel(Context context, String packageName) {
        // Returns the app's visible label, or an empty string when the package name is null or
        // empty or the package is not found; callers treat an empty string as not installed.
        if (packageName == null || "".equals(packageName))
            return "";
        try {
            // GET_UNINSTALLED_PACKAGES also matches packages that were uninstalled with their data
            // kept.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return info.loadLabel(getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Scans every installed package and reports whether any name, lowercased with the English
     * locale, equals SJJ_PACK_NAME; the context is used only for its package manager.
     */
    public boolean isInstallApp(Context context) {
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> pinfo = manager.getInstalledPackages(0);
        boolean isInstallApp = false;
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.toLowerCase(Locale.ENGLISH).equals(SJJ_PACK_NAME)) {
                    isInstallApp = true;
                }
            }
        }
        return isInstallApp;
    }

    /**
     * Runs the UI side of SDK and download results on the handler's thread. Progress updates the
     * dialog text, a sync success starts createDrawing, and a URL success starts downloadDrawing.
     * Failures close the dialog and show the message.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UIMSG_DOWNLOAD_PROGRESS:
                    Bundle data = msg.getData();
                    int progress = data.getInt("progress");
                    showProgressDialog("下载中... " + progress + "%");
                    break;
                case MANUAL_SYNCHRONIZATION_WHAT:
                    // An empty house id skips createDrawing.
                    if (!TextUtils.isEmpty(houseBean._id)) {
                        createDrawing();
                    }
                    break;
                case MANUAL_SYNCHRONIZATION_FAIL_WHAT:
                    hideProgressDialog();
                    viewHolder.layout_nodata.setVisibility(View.VISIBLE);
                    ToastUtil.showMessage(msg.getData().getString("message"));
                    break;
                case DOWNLOAD_DRAWING_WHAT:
                    hideProgressDialog();
                    downloadDrawing();
                    break;
                case DOWNLOAD_DRAWING_FAIL_WHAT:
                    hideProgressDialog();
                    ToastUtil.showMessage(msg.getData().getString("message"));
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending messages are dropped on destroy so no queued step acts on the destroyed screen.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    class ActivityViewHolder extends TitleViewHolder {
        LinearLayout layout_nodata, layout_drawing;// 无数据内容区、图纸布局
        ScrollView srcoll_view;// 滚动布局
        TextView btn_synchronization_create_drawing;// 量尺生成图纸
    }
}
