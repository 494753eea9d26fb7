/*
 * Lists the layout plans of one house, passed in as a serialized MJHouseBean under "bean_extra",
 * and opens a tapped plan in the MJSdk design editor. Start-up first asks MJSdk to sync the
 * house's files; on success it posts OPEN_FEE_LAYOUT_VIEW to mHandler, which creates the adapter
 * over the shared list and only then queries the house files, filters them and appends them to
 * that list. Every SDK callback delivers a JSON string with an errorCode, and failures and help
 * requests become Messages handled by MyHandler. initLayoutList uses adapter, so it must run after
 * the handler has set it, which the sync-then-handler order ensures.
 */
package com.jalreza.homedraw.activity.bim;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.jalreza.lib.MJSdk;
import cn.valririo.adapter.MJ6FeeLayoutAdapter;
import cn.valririo.bean.MJ6FeeLayoutBean;
import cn.valririo.bean.MJHouseBean;
import cn.valririo.common.LogUtil;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.IntentUtil;

import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MJ6FeeLayoutActivity extends BaseTitleActivity {

    /**
     * Messages with this what carry the text to show under the "message" key of their data.
     */
    public final int FAIL_WHAT = 21;
    private final int OPEN_SOS_HELP_WHAT = 0x2;
    private final int OPEN_FEE_LAYOUT_VIEW = 0x3;

    /**
     * Shared list: initLayoutList appends to it and notifies the adapter, and item clicks read it
     * by position, so the two must stay in the same order.
     */
    private List<MJ6FeeLayoutBean> list = new ArrayList<>();
    private MJHouseBean houseBean;
    private MJ6FeeLayoutAdapter adapter;

    private ActivityViewHolder viewHolder = new ActivityViewHolder();

    class ActivityViewHolder extends TitleViewHolder {
        ListView listview;
        ImageView list_null;
    }

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.mj6_feelayout_listview;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_nav_left.setVisibility(View.VISIBLE);
        viewHolder.mjsdk_head_title.setText("布局方案");
        viewHolder.mjsdk_nav_right.setVisibility(View.INVISIBLE);

        // The house's _id is passed with the key name "_id" to every MJSdk call in this class.
        houseBean = (MJHouseBean) getIntent().getSerializableExtra("bean_extra");

        viewHolder.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked item's get_id() is the house file tag handed to the editor, with
                // isTip false.
                MJ6FeeLayoutBean data = list.get(position);
                editDesignViewWithHouseId(data.get_id(), false);
            }
        });

        sync();
    }

    private void sync() {
        //同步方案
        MJSdk.singleSyncHouseFileData(houseBean._id, "_id", new MJSdk.CallBackToAppListener() {
            @Override
            public void onEvent(String parameters) {
                try {
                    JSONObject jsonObject = new JSONObject(parameters);
                    int errorCode = jsonObject.optInt("errorCode");
                    // Code 0 posts OPEN_FEE_LAYOUT_VIEW; a positive code posts FAIL_WHAT with the
                    // SDK's errorMessage; a negative code posts nothing and the list stays
                    // unfilled.
                    switch (errorCode) {
                        case 0://正确 返回数据
                            mHandler.sendEmptyMessage(OPEN_FEE_LAYOUT_VIEW);
                            break;
                        default://失败 返回原因
                            if (errorCode > 0) {
                                String errorMessage = jsonObject.optString("errorMessage");
                                Message msg = mHandler.obtainMessage();
                                msg.what = FAIL_WHAT;
                                Bundle bd = new Bundle();
                                bd.putString("message", errorMessage);
                                msg.setData(bd);
                                mHandler.sendMessage(msg);
                            }
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Built with the no-arg Handler constructor while the activity is constructed, so its messages
     * are handled on that thread's looper, and the view changes made in handleMessage run there.
     */
    MyHandler mHandler = new MyHandler();

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FAIL_WHAT:
                    // Hides the progress dialog before showing the failure text from the message's
                    // "message" entry.
                    hideProgressDialog();
                    ToastUtil.showMessage(msg.getData().getString("message"));
                    break;
                case OPEN_SOS_HELP_WHAT:
                    // 打开固定的帮助页面
                    IntentUtil.getInstance().toJiaSosHelpActivitys(activity, "http://help.example/files/tutorial/video_mjzx.html");
                    break;
                case OPEN_FEE_LAYOUT_VIEW:
                    // The adapter is created only after a successful sync, and initLayoutList is
                    // called after setAdapter so the notifyDataSetChanged in its callback reaches
                    // this adapter.
                    adapter = new MJ6FeeLayoutAdapter((BaseTitleActivity) activity);
                    viewHolder.listview.setAdapter(adapter);
                    adapter.setList(list);
                    initLayoutList();
                    break;
            }
        }
    }

    /**
     * Queries the house's files; on errorCode 0 it reads result.files, parses them with fastjson
     * into MJ6FeeLayoutBean objects and keeps only the matching ones.
     */
    private void initLayoutList() {
        MJSdk.startQueryHouseFiles(houseBean._id, "_id", new MJSdk.CallBackToAppListener() {
            @Override
            public void onEvent(String parameters) {
                try {
                    JSONObject jsonObject = new JSONObject(parameters);
                    int errorCode = jsonObject.optInt("errorCode");
                    switch (errorCode) {
                        case 0://正确 返回数据
                            JSONObject object = jsonObject.optJSONObject("result");
                            JSONArray array = object.optJSONArray("files");
                            String layoutArray = array.toString();

                            List<MJ6FeeLayoutBean> layoutlist = com.alibaba.fastjson.JSONObject.parseArray(array.toString(), MJ6FeeLayoutBean.class);
                            Iterator<MJ6FeeLayoutBean> iterator = layoutlist.iterator();
                            // 只保留非测量的容量布局
                            while (iterator.hasNext()) {
                                MJ6FeeLayoutBean next =  iterator.next();
                                if(!(!next.tag.equals("HOUSE_SURVEY")&&"capacity".equals(next.layoutType))) {
                                    iterator.remove();
                                }
                            }
                            // Filtered files are appended to what list already holds, and the list
                            // or the empty image is shown depending on whether this query left any
                            // files.
                            list.addAll(layoutlist);
                            adapter.notifyDataSetChanged();

                            if (layoutlist.size() > 0) {
                                viewHolder.listview.setVisibility(View.VISIBLE);
                                viewHolder.list_null.setVisibility(View.GONE);
                            }else{
                                viewHolder.listview.setVisibility(View.GONE);
                                viewHolder.list_null.setVisibility(View.VISIBLE);
                            }
                            break;
                        // A non-zero code leaves the list and its views as they were.
                        default://失败 返回原因
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Opens the house file tagged houseFileTag in the MJSdk editor and maps the callback's
     * errorCode to a handler message: 0 sends nothing, -1000, -1001 and -1300 send FAIL_WHAT with
     * the SDK's message, -1200 sends OPEN_SOS_HELP_WHAT with result.url, and any other code
     * returns without sending.
     */
    private void editDesignViewWithHouseId(String houseFileTag, boolean isTip) {
        MJSdk.getInstance().editDesignViewWithHouseId(activity, houseBean._id, "_id", houseFileTag, isTip, true, new MJSdk.CallBackToAppListener() {
            @Override
            public void onEvent(String parameters) {
                LogUtil.trace("editDesignViewWithHouseId onEvent= " + parameters);
                try {
                    JSONObject jsonObject = new JSONObject(parameters);
                    int errorCode = jsonObject.optInt("errorCode");
                    String errorMessage = jsonObject.optString("errorMessage");
                    // The message is obtained before the switch; for code 0 it is sent with its
                    // default what, which matches no case in MyHandler, and for other unhandled
                    // codes it is never sent.
                    Message msg = mHandler.obtainMessage();
                    switch (errorCode) {
                        case 0://正确 返回数据
                            break;
                        case -1000:
                        case -1001:
                        case -1300:
                            msg.what = FAIL_WHAT;
                            Bundle bd = new Bundle();
                            // All three codes reaching here are negative, so the else branch runs
                            // and the SDK's errorMessage is shown unchanged.
                            if (errorCode > 0) {
                                bd.putString("message", "打开布局提示：" + (TextUtils.isEmpty(errorMessage) ? "" : "，" + errorMessage));
                            } else {
                                bd.putString("message", errorMessage);
                            }
                            msg.setData(bd);
                            break;
                        case -1200://打开帮助
                            msg.what = OPEN_SOS_HELP_WHAT;
                            Bundle bd1 = new Bundle();
                            // The url from result is stored in the message data under "url".
                            String url = jsonObject.optJSONObject("result").optString("url");
                            bd1.putString("url", url);
                            msg.setData(bd1);
                            break;
                        default://其他错误不处理
                            return;
                    }
                    mHandler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
