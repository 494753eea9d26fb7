/*
 * Builds the share screen for one measured house record. initDataBeforeView reads the house from
 * the intent and derives the share link, thumbnail address and share text. initViewDisplayBody
 * shows the name, date and a QR code of the link. It also requests the list of third-party vendors
 * for the horizontal strip and starts a background thread that downloads the thumbnail into
 * newBitmap. Clicks then go one of three ways: WeChat chat and Moments icons share a web card
 * through Umeng; the SMS icon opens the system composer; vendor items either post a share request
 * or, for "swj", check binding and open an authorization page.
 */
package com.jalreza.homedraw.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.valririo.bean.JiaHouseModuleBean;
import cn.valririo.bean.JiaNoteBaseInfo;
import cn.valririo.bean.JiaNoteHouseInfo;
import cn.valririo.bean.JiaNoteInfo;
import cn.valririo.bean.JiaNoteOwnerInfo;
import cn.valririo.bean.JiaThirdShareBean;
import cn.valririo.bean.MJHouseBean;
import cn.valririo.common.GPActionCode;
import cn.valririo.common.ViewUtils;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaGetShareListRequest;
import cn.valririo.request.JiaGetShareRequest;
import cn.valririo.request.JiaShareFileRequest;
import cn.valririo.request.JiaSwjAuthRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.util.EmptyUtils;
import cn.valririo.util.GPValues;
import cn.valririo.util.GSONUtil;
import cn.valririo.util.UmengAppUtil;
import cn.valririo.util.ZXingUtils;
import cn.valririo.widget.HorizontalListView;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JiaShareActivity extends BaseTitleActivity implements android.view.View.OnClickListener {
    /**
     * Returned to the base class from initViewHolder; every view this activity touches is read
     * from its fields.
     */
    private ActivityViewHolder viewHolder = new ActivityViewHolder();

    /**
     * Share link built from the house _id in initDataBeforeView; it is used for the web card, the
     * SMS body and, through qrCodeUrl, the QR code.
     */
    private String shareUrl;
    /**
     * Address of the house thumbnail that connectNet downloads on a background thread.
     */
    private String shareImg;
    /**
     * Village and building number plus a label line; used as share text, web card description and
     * the start of the SMS body.
     */
    private String shareContent;
    private String qrCodeUrl;
    private MJHouseBean houseBean;
    private JiaHouseModuleBean fileBean;

    private SharedPreferences preferences;
    private String sNoteInfo;
    private JiaNoteInfo mNoteInfo;
    private JiaNoteBaseInfo baseinfo;
    private JiaNoteHouseInfo houseinfo;
    private JiaNoteOwnerInfo owerinfo;
    private static final int UIMSG_GOT_VENDOR_INFO = 1;
    /**
     * Created with the no-argument constructor, so it is tied to the looper of the thread that
     * builds the activity; the vendor-list callback posts through it so the adapter refresh runs
     * there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UIMSG_GOT_VENDOR_INFO) {
                hListViewAdapter.notifyDataSetChanged();
            }
        }
    };
    HorizontalListViewAdapter hListViewAdapter;
    /**
     * Replaced wholesale when the vendor list arrives; its indexes are what getView, item clicks
     * and id-based icon clicks all look up.
     */
    private List<JiaThirdShareBean> labellist = new ArrayList<JiaThirdShareBean>();//标签list
    private final String fileTag = "HOUSE_MEMO";
    /**
     * onClick treats any view id in [1000, 2000) as a vendor icon whose labellist index is id
     * minus 1000, e.g. id 1003 selects labellist.get(3).
     */
    private int ICON_BASE_ID = 1000;
    /**
     * Rebuilt on every onClick and on every non-"swj" vendor item click, so it only ever holds the
     * latest share request.
     */
    private JiaGetShareRequest request;

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_share_dialog;
    }

    @Override
    protected TitleViewHolder initViewHolder() {
        return this.viewHolder;
    }

    @Override
    protected void initDataBeforeView(Bundle savedInstanceState) {
        super.initDataBeforeView(savedInstanceState);
        // The "house" extra is required: houseBean is dereferenced in the next lines, so without
        // it this throws NullPointerException.
        this.houseBean = (MJHouseBean) this.activity.getIntent().getSerializableExtra("house");
        this.sNoteInfo = this.activity.getIntent().getStringExtra("string_extra");
        this.fileBean = (JiaHouseModuleBean) this.activity.getIntent().getSerializableExtra("houseFile");

        // The house _id fills the houseId query parameter, e.g. _id "abc" gives a link ending in
        // houseId=abc.
        this.shareUrl = String.format("https://share.host.example/files/app6/guidanceManual/appShare/index.html?houseId=%s", this.houseBean._id);
        // The QR code encodes exactly the same link that is shared.
        this.qrCodeUrl = this.shareUrl;
        // The two 200 segments match the 200x200 canvas that connectNet draws the downloaded image
        // onto.
        shareImg = GPActionCode.THUMBURL + "/" + this.houseBean.getId() + "/" + 200 + "/" + 200
                + "/" + "31435b" + "/" + "ffffff";
        shareContent = this.houseBean.getVillage() + " " + this.houseBean.getBuildingNo()
                + "\n【量房档案】";
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        this.viewHolder.mjsdk_nav_left.setVisibility(View.VISIBLE);
        this.viewHolder.mjsdk_head_title.setText("分享");
        this.viewHolder.mjsdk_nav_right_txt.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackClick(View v) {
        super.onBackClick(v);
    }

    @Override
    protected void initViewDisplayBody(Bundle savedInstanceState) {
        super.initViewDisplayBody(savedInstanceState);
        this.viewHolder.tv_name.setText(String.format("%s %s", this.houseBean.getVillage(), this.houseBean.getBuildingNo()));
        this.viewHolder.tv_date.setText(String.format("日期：%s", this.houseBean.getCreatedAt()));

        // Starts with the current, still empty labellist; setList swaps in the downloaded list
        // once it arrives.
        hListViewAdapter = new HorizontalListViewAdapter(activity, labellist);
        this.viewHolder.horizon_listview.setAdapter(hListViewAdapter);
        this.viewHolder.horizon_listview.setOnItemClickListener(this.mVendorClickListener);
        // onNormal fills the vendor list; onFinish then hides the vendor section if the list is
        // still empty.
        new JiaBaseAsyncHttpTask(activity, new JiaGetShareListRequest()) {
            public void onFinish() {
                super.onFinish();
                // This also covers the case where onNormal never filled the list, such as a parse
                // failure, so an empty strip is not left visible.
                if (EmptyUtils.isEmpty(labellist)) {
                    viewHolder.ly_third_text.setVisibility(View.GONE);
                    viewHolder.horizon_listview.setVisibility(View.GONE);
                }
            }

            ;

            public void onNormal(JiaBaseResponse baseResponse,
                                 String desc, String data) {
                try {
                    // Reassigns the field rather than filling the old list, which is why the
                    // adapter must be handed the new reference through setList.
                    labellist = GSONUtil.fromJson(data,
                            new TypeToken<List<JiaThirdShareBean>>() {
                            }.getType());
                    if (!EmptyUtils.isEmpty(labellist)) {
                        viewHolder.horizon_listview.setVisibility(View.VISIBLE);
                        viewHolder.ly_third_text.setVisibility(View.VISIBLE);
                        hListViewAdapter.setList(labellist);
                        // Posted through mHandler so notifyDataSetChanged runs on the handler's
                        // thread after setList.
                        mHandler.sendMessage(mHandler
                                .obtainMessage(UIMSG_GOT_VENDOR_INFO));
                    } else {
                        viewHolder.ly_third_text.setVisibility(View.GONE);
                        viewHolder.horizon_listview.setVisibility(View.GONE);
                    }
                } catch (JsonSyntaxException e) {
                    // Malformed JSON is only logged; labellist keeps its previous value and
                    // onFinish decides visibility.
                    e.printStackTrace();
                }
            }
        };
        // Default share thumbnail; it stays in place if the download below fails or has not
        // finished when a share button is pressed.
        newBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher_app);
        // The download runs off the main thread because Android forbids network access there.
        new Thread(connectNet).start();
        // The QR code is drawn immediately from qrCodeUrl and does not wait for the network.
        refreshQr();
    }

    public void finish() {
        // Every exit, including back, reports success (RESULT_OK) to the caller.
        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * Parses sNoteInfo as a JSON object whose "baseInfo", "houseInfo" and "userInfo" values are
     * themselves JSON strings, then copies the base info's name and measure time into the edit
     * fields.
     */
    private void initNoteInfo() {
        if (sNoteInfo != null) {
            try {
                JSONObject json2 = new JSONObject(sNoteInfo);

                // getString throws JSONException when a key is absent, which skips every later
                // section; objects parsed before that point are kept.
                String s_baseInfo = json2.getString("baseInfo");
                if (!EmptyUtils.isEmpty(s_baseInfo)) {
                    baseinfo = GSONUtil.fromJson(s_baseInfo,
                            new TypeToken<JiaNoteBaseInfo>() {
                            }.getType());
                }

                String s_houseInfo = json2.getString("houseInfo");
                if (!EmptyUtils.isEmpty(s_houseInfo)) {
                    houseinfo = GSONUtil.fromJson(s_houseInfo,
                            new TypeToken<JiaNoteHouseInfo>() {
                            }.getType());

                }

                String s_ownerInfo = json2.getString("userInfo");
                if (!EmptyUtils.isEmpty(s_ownerInfo)) {
                    owerinfo = GSONUtil.fromJson(s_ownerInfo,
                            new TypeToken<JiaNoteOwnerInfo>() {
                            }.getType());

                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
            }
        }

        // Runs even when parsing failed part way, using whatever baseinfo was set before the
        // failure.
        if (baseinfo != null) {

            if (baseinfo.getName() != null) {
                this.viewHolder.edt_name.setText(baseinfo.getName());
            }

            String date = baseinfo.getMeasureTime();
            // A null or empty measure time leaves the field's current text untouched.
            if (date != null && !date.isEmpty()) {
                this.viewHolder.edt_date.setText(date);
            }
        }

    }

    private Bitmap mBitmap;
    private Bitmap newBitmap;
    Bitmap bitmap;
    /**
     * Downloads shareImg and redraws it onto a new 200x200 white bitmap. newBitmap is reassigned
     * from this background thread, and onClick reads it later on the UI thread.
     */
    private Runnable connectNet = new Runnable() {

        @Override
        public void run() {
            try {

                byte[] data = JiaShareActivity.this.getImage(shareImg);
                // null means a non-200 reply; newBitmap then keeps the launcher icon.
                if (data != null) {
                    mBitmap = BitmapFactory.decodeByteArray(data, 0,
                            data.length);
                    // Uses the downloaded image's pixel config. Drawn at 0,0, so a larger image is
                    // cropped to 200x200 and a smaller one is padded with white on the right and
                    // bottom.
                    newBitmap = Bitmap.createBitmap(200, 200,
                            mBitmap.getConfig());
                    Canvas canvas = new Canvas(newBitmap);

                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(mBitmap, 0, 0, null);
                }

            } catch (Exception e) {
                // Any failure, including decoding and network errors, is only logged and leaves
                // newBitmap as it was.
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens a GET connection with a 5-second connect timeout and no read timeout. It returns the
     * whole body only when the status is 200 and null for other statuses that still yield a
     * stream. getInputStream throws for HTTP error statuses before the check is reached.
     */
    public byte[] getImage(String path) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        InputStream inStream = conn.getInputStream();
        if (conn.getResponseCode() == 200) {
            return readStream(inStream);
        }

        return null;
    }

    /**
     * @param inputStream 流得到字节数据
     * @return 字节数组
     */
    public static byte[] readStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            bout.write(buffer, 0, len);
        }
        bout.close();
        inputStream.close();

        return bout.toByteArray();
    }

    /**
     * Measures the QR ImageView with UNSPECIFIED specs to get its preferred size before layout has
     * happened, then asks ZXingUtils for a QR bitmap of that width and height.
     */
    protected void refreshQr() {
        if (EmptyUtils.isEmpty(this.qrCodeUrl)) {
            // With no link there is nothing to encode, so the view keeps whatever image it already
            // has.
            return;
        }

        int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        this.viewHolder.iv_jia_qr.measure(widthSpec, heightSpec);
        int h = this.viewHolder.iv_jia_qr.getMeasuredHeight(); //  获取measure过之后的高度
        int w = this.viewHolder.iv_jia_qr.getMeasuredWidth(); //  获取measure过之后的宽度
        bitmap = ZXingUtils.createQRImage(this.qrCodeUrl, w, h);
        // The bitmap is kept in a field so that onDestroy can recycle it.
        this.viewHolder.iv_jia_qr.setImageBitmap(bitmap);
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        // Only these three icons are wired here; vendor items use mVendorClickListener instead.
        this.viewHolder.iv_weixin.setOnClickListener(this);
        this.viewHolder.iv_wechat.setOnClickListener(this);
        this.viewHolder.iv_message.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Built for every click, but only the vendor-id branch below sends it. The logged-in user
        // must exist, because getUser() is dereferenced.
        this.request = new JiaGetShareRequest();
        this.request.setHouseId(houseBean.getId());
        this.request.setPhone(AccountManager.getInstance()
                .getUser().getPhone());

        // Ids in [ICON_BASE_ID, 2 * ICON_BASE_ID) are vendor icons; the subtracted offset must be
        // a valid labellist index, or get throws.
        if (v.getId() >= ICON_BASE_ID && v.getId() < ICON_BASE_ID * 2) {
            final int postion = v.getId() - ICON_BASE_ID;
            this.request.setVendorId(labellist.get(postion).getVendorId());
            this.request.setVendorFields(labellist.get(postion).getVendorFields());
            new JiaBaseAsyncHttpTask(activity, request) {
                public void onNormal(JiaBaseResponse baseResponse,
                                     String desc, String data) {
                    super.onNormal(baseResponse, desc, data);

                    // An empty desc shows the generic success message, otherwise the server's
                    // text; desc must not be null.
                    if (desc.isEmpty()) {
                        ToastUtil.showMessage("分享成功");
                    } else {
                        ToastUtil.showMessage(desc);
                    }
                }

                ;
            };
            return;
        }

        // Whatever newBitmap holds at click time becomes the card thumbnail: the launcher icon or
        // the downloaded 200x200 image, depending on whether connectNet has finished.
        UMImage image = new UMImage(activity,
                newBitmap);
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle("美家在线\n");//标题
        web.setThumb(image);  //缩略图
        web.setDescription(shareContent);//描述

        switch (v.getId()) {
            case R.id.iv_weixin:
                UmengAppUtil.wx(activity);
                // Shares to a WeChat chat with shareContent as text and the web card as media; the
                // listener only shows a toast for success, failure and cancel.
                new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                Toast.makeText(JiaShareActivity.this.activity, share_media + " 分享成功啦", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                Toast.makeText(JiaShareActivity.this.activity, share_media + " 分享失败啦", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                                Toast.makeText(JiaShareActivity.this.activity, share_media + " 分享取消了", Toast.LENGTH_SHORT).show();
                            }
                        }).withText(shareContent).withMedia(web)
                        .share();
                break;

            case R.id.iv_message:
                //调用系统的发信息界面
                UmengAppUtil.sms(activity);

                // "smsto:" with no number lets the user pick the recipient; the body is the share
                // text followed by the link on a new line.
                Uri smsToUri = Uri.parse("smsto:");
                Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,
                        smsToUri);
                intent.putExtra("sms_body", shareContent + "\n" + shareUrl);
                activity.startActivity(intent);
                break;
            case R.id.iv_wechat:
                UmengAppUtil.pyq(activity);
                // Same share as the WeChat case, sent to Moments, with each callback also written
                // to the log.
                new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                Log.e("TestFile", "xxxxxx key = onResult");
                                Toast.makeText(JiaShareActivity.this.activity, share_media + " 分享成功啦", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                Log.e("TestFile", "xxxxxx key = onError");
                                Toast.makeText(JiaShareActivity.this.activity, share_media + " 分享失败啦", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                                Log.e("TestFile", "xxxxxx key = onCancel");
                                Toast.makeText(JiaShareActivity.this.activity, share_media + " 分享取消了", Toast.LENGTH_SHORT).show();
                            }
                        }).withText(shareContent).withMedia(web)
                        .share();
                break;
        }
    }

    /**
     * 协同
     */
    protected void toOtherRequest(final String phone) {
        // 网络请求
        JiaShareFileRequest shareFileRequest = new JiaShareFileRequest();
        shareFileRequest.setHouseId(houseBean.getId());
        shareFileRequest.setReceiver(phone);

        new JiaBaseAsyncHttpTask(activity, shareFileRequest) {
            public void onNormal(JiaBaseResponse baseResponse, String desc,
                                 String data) {
                ToastUtil.showMessage("协同成功");
                preferences = JiaShareActivity.this
                        .getSharedPreferences(GPValues.JIA_PHONE,
                                Context.MODE_PRIVATE);
                SharedPreferences.Editor editors = preferences.edit();
                editors.putString(GPValues.JIA_PHONE, phone);

                // 提交当前数据
                editors.commit();
            }

            ;
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 将结果交给友盟分享处理
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the QR bitmap is recycled here; mBitmap and newBitmap are left to the garbage
        // collector.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    class ActivityViewHolder extends TitleViewHolder {
        ImageView iv_jia_qr;

        TextView tv_name;
        TextView tv_date;

        EditText edt_name;
        TextView edt_date;
        TextView iv_xietong;
        TextView iv_weixin;
        TextView iv_wechat;
        TextView iv_message;

        HorizontalListView horizon_listview;
        LinearLayout ly_third_text;
    }

    /**
     * getCount and getItem read the adapter's own list, while getView reads the outer labellist.
     * Both must refer to the same list, which holds as long as setList is called whenever
     * labellist is replaced.
     */
    class HorizontalListViewAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private List<JiaThirdShareBean> list;

        public HorizontalListViewAdapter(Context context,
                                         List<JiaThirdShareBean> list) {
            this.list = list;
            mLayoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setList(List<JiaThirdShareBean> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses the row's cached holder from the view tag when Android recycles convertView,
            // and inflates a new row otherwise.
            MyViewHolder holder = null;
            if (convertView == null) {
                holder = new MyViewHolder();
                convertView = mLayoutInflater.inflate(
                        R.layout.jia_share_item, parent,
                        false);
                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.imageView);
                holder.tv_name = (TextView) convertView
                        .findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (MyViewHolder) convertView.getTag();
            }

            holder.tv_name.setText(labellist.get(position).getName());
            // Loads the vendor's logo from its URL and passes jia_weixin as the default drawable.
            ViewUtils.getInstance().setContent(
                    holder.imageView,
                    labellist.get(position).getLogoUrl(),
                    R.drawable.jia_weixin);
            return convertView;
        }

        private class MyViewHolder {
            ImageView imageView;
            TextView tv_name;

        }
    }


    /**
     * 第三方分享点击事件
     */
    private AdapterView.OnItemClickListener mVendorClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view,
                                final int position, long id) {
            // equals is called on the vendor id, so a vendor without an id throws
            // NullPointerException here.
            if (labellist.get(position).getVendorId().equals("swj")) {
                JiaSwjAuthRequest request = new JiaSwjAuthRequest();

                new JiaBaseAsyncHttpTask(activity, request) {
                    @Override
                    public void onNormal(JiaBaseResponse jiaBaseResponse, String message, String data) {
                        super.onNormal(jiaBaseResponse, message, data);
                        try {
                            JSONObject json = new JSONObject(data);
                            // optBoolean returns false when "isBind" is absent, so a missing flag
                            // is treated as unbound and opens the authorization page.
                            Boolean isSuces = json.optBoolean("isBind");
                            if (isSuces) {
                                ToastUtil.showMessage("已经绑定成功");
                            } else {
                                // optString returns an empty string when "url" is absent, and that
                                // string is passed on as is.
                                String reqUrl = json.optString("url");

                                Intent swjIntent = new Intent(this.activity, JiaSwjAuthActivity.class);
                                swjIntent.putExtra("string_extra", reqUrl);
                                this.activity.startActivity(swjIntent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
            } else {
                // Same request as the id-based branch of onClick, but success always shows the
                // generic message and ignores desc.
                request = new JiaGetShareRequest();
                request.setHouseId(houseBean.getId());
                request.setPhone(AccountManager.getInstance()
                        .getUser().getPhone());
                request.setVendorId(labellist.get(position).getVendorId());
                request.setVendorFields(labellist.get(position).getVendorFields());
                new JiaBaseAsyncHttpTask(activity, request) {
                    public void onNormal(JiaBaseResponse baseResponse,
                                         String desc, String data) {
                        super.onNormal(baseResponse, desc, data);
                        ToastUtil.showMessage("分享成功");
                    }

                    ;
                };
            }
        }
    };
}
