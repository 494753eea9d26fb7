/*
 * Drives a distance-measuring screen fed by a Bluetooth device. Tapping the lamp views starts the
 * application's measuring utility and a connecting animation. The application then calls setStatus
 * and setMeasureVal on this listener, which wrap the values in Messages so that mHandler updates
 * the lamp, toasts and reading on the main thread. The record button saves the displayed reading
 * and typed name to the database and puts the record at the top of the list. Saved records are
 * loaded in the background after the views exist, and finish unregisters the listener.
 */
package com.jalreza.homedraw.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.adapter.MeasuereListAdapter;
import cn.valririo.bean.MeasureBean;
import cn.valririo.db.DBOperation;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.BaseSimpleTask;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.util.EmptyUtils;
import cn.valririo.util.GPValues;
import cn.valririo.util.GSONUtil;

import com.google.gson.reflect.TypeToken;
import com.jalreza.bluetooth.MeasUtility;
import com.jalreza.homedraw.MyApplication;
import com.jalreza.homedraw.R;
import com.jalreza.utils.StringUtils;
import com.jalreza.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

//测量页面
public class JiaMeasureActivity extends BaseTitleActivity implements View.OnClickListener, MyApplication.BluetoothStateListener {

    private MeasuereListAdapter adapter;

    private MeasUtility measUtility;
    /**
     * Gate for lamp taps: true lets a tap start measuring, the connecting and connected states set
     * it false, and only wifiAnimationClose sets it back to true.
     */
    private boolean isOnClick = true;

    private SharedPreferences preferences;
    private AnimationDrawable animationDrawable;

    /**
     * Message codes for mHandler: 10 carries a JSON status string under "status", and 11 carries
     * an int reading under "val".
     */
    private final int EVENT_BLUETOOTH_SET_STATUS = 10;
    private final int EVENT_BLUETOOTH_SET_MEASUREMENT = 11;


    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    private ActivityViewHolder viewHolder = new ActivityViewHolder();


    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_nav_left.setVisibility(View.VISIBLE);
        viewHolder.mjsdk_head_title.setText("测距");
        viewHolder.mjsdk_nav_right_txt.setVisibility(View.INVISIBLE);

    }

    @Override
    protected void initViewDisplayBody(Bundle savedInstanceState) {
        super.initViewDisplayBody(savedInstanceState);

        //创建测量list，adapter
        adapter = new MeasuereListAdapter(this, list, anim);
        //填充到界面
        viewHolder.listview.setAdapter(adapter);

        // Takes the lamp's current background as an animation; wifiAnimation later replaces both
        // the background and this reference before starting it.
        animationDrawable = (AnimationDrawable) viewHolder.iv_animation.getBackground();

    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        viewHolder.tv_record.setOnClickListener(this);
        viewHolder.iv_animation.setOnClickListener(this);
        viewHolder.relativelayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_record:
                //记录按钮
                recordNumber();
                break;

            // The lamp image falls through to the same branch as its background panel and
            // surrounding layout, so tapping any of them behaves alike.
            case R.id.iv_animation:
                //wifi灯监听
            case R.id.iv_anim_bg:
            case R.id.relativelayout:   //点击wifi灯
                // While connecting or connected, a second tap cannot call startMeasUtility again
                // until a status message resets isOnClick.
                if (isOnClick) {

                    // JELLY_BEAN_MR1 is API 17, so this branch runs only from API 18 up; older
                    // systems get an upgrade prompt instead.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        MyApplication.getInstance().startMeasUtility(0);
                        wifiAnimation();

                    } else {
                        ToastUtil.showMessage("请升级手机系统");
                    }


                } else {
                    ToastUtil.showMessage("请稍后重试");
                }

                break;
            default:
                break;
        }

    }

    /**
     * Enters the connecting state by blocking taps and swapping in the animated lamp; the drawable
     * reference is fetched again because setBackgroundResource installs a new drawable.
     */
    private void wifiAnimation() {
        isOnClick = false;
        //开始动画
        viewHolder.iv_animation.setBackgroundResource(R.drawable.jia_wifi_animation);
        animationDrawable = (AnimationDrawable) viewHolder.iv_animation.getBackground();
        animationDrawable.start();
    }

    /**
     * Connected state: taps stay blocked and a fixed lit image replaces any running animation.
     */
    private void wifiOn() {
        isOnClick = false;
        viewHolder.iv_animation.setBackgroundResource(R.drawable.jia_wifi_4);
    }

    /**
     * Idle state: taps are re-enabled and the unlit lamp is shown.
     */
    private void wifiAnimationClose() {
        isOnClick = true;
        viewHolder.iv_animation.setBackgroundResource(R.drawable.jia_wifi_0);
    }

    private boolean open = false;

    /**
     * Flips the background panel in, slides the lamp left and shows the state text once the flip
     * ends; a close is posted 5000 ms after the flip starts, so the panel folds away by itself.
     * The slide is half the width difference: a 300 px panel and a 100 px lamp give dis = 100,
     * moving the lamp from 0 to -100 px over 400 ms.
     */
    public void animationOpen(final String state){
        open = true;
        viewHolder.tv_state.setVisibility(View.VISIBLE);
        // Cleared first so the previous state text is not visible during the flip.
        viewHolder.tv_state.setText("");
        final Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.flip_horizontal_in);
        animation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {


                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animationClose();
                    }
                }, 5000);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewHolder.tv_state.setText(state);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        viewHolder.iv_anim_bg.startAnimation(animation1);
        viewHolder.iv_anim_bg.setVisibility(View.VISIBLE);

        int with = getViewWidth(viewHolder.iv_animation);

        int andmationWith = getViewWidth(viewHolder.iv_anim_bg);
        int dis = (andmationWith - with) / 2;

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, -dis);
        valueAnimator.setTarget(viewHolder.iv_animation);
        valueAnimator.setDuration(400).start();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                viewHolder.iv_animation.setTranslationX((float) animation.getAnimatedValue());

            }
        });
    }


    /**
     * Reverses animationOpen: hides the text, flips the panel out and slides the lamp from -dis
     * back to 0 using the same width rule.
     */
    public void animationClose(){
        open = false;
        viewHolder.tv_state.setVisibility(View.INVISIBLE);
        final Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.flip_horizontal_close);

        viewHolder.iv_anim_bg.startAnimation(animation1);
        viewHolder.iv_anim_bg.setVisibility(View.VISIBLE);

        int with = getViewWidth(viewHolder.iv_animation);

        int andmationWith = getViewWidth(viewHolder.iv_anim_bg);
        int dis = (andmationWith - with) / 2;

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(-dis, 0);
        valueAnimator.setTarget(viewHolder.iv_animation);
        valueAnimator.setDuration(400).start();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                viewHolder.iv_animation.setTranslationX((float) animation.getAnimatedValue());

            }
        });
    }

    /**
     * Returns the width at call time; the layout listener only removes itself and does not change
     * the result, so before the first layout pass this is 0 and the slide distance is 0.
     */
    private int getViewWidth(final View view) {
        ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        return view.getWidth();
    }


    private boolean anim = false;


    //记录方法
    private void recordNumber() {

        // Once set by the first record it stays true and is passed to every adapter built from
        // then on.
        anim = true;

        MeasureBean bean = new MeasureBean();
        // A reading is required: with an empty number field, nothing is saved.
        if (!EmptyUtils.isEmpty(StringUtils.getString(viewHolder.tv_number))) {
            bean.setDistance(StringUtils.getString(viewHolder.tv_number));
        } else {
            ToastUtil.showMessage("请连接设备测量距离");
            return;
        }


        // An empty name only shows a prompt; saving continues with no name set on the bean.
        if (!EmptyUtils.isEmpty(StringUtils.getString(viewHolder.tv_name))) {
            bean.setName(StringUtils.getString(viewHolder.tv_name));

        } else {
            ToastUtil.showMessage("请填写测量名称");
        }

        //保存到数据库中
        DBOperation.saveMeasureBean(bean);
        //数据放入集合
        list.add(0, bean);

        // A new adapter is built over the same list, which now holds the new record at index 0,
        // along with the current anim flag.
        adapter = new MeasuereListAdapter(this, list, anim);

        viewHolder.listview.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        ToastUtil.showMessage("记录成功");
    }


    /**
     * Backing list for the adapter; initDataAfterView replaces it with the reversed stored
     * records, and recordNumber inserts at the front.
     */
    private List<MeasureBean> list = new ArrayList<MeasureBean>();

    @Override
    protected void initDataBeforeView(Bundle savedInstanceState) {
        super.initDataBeforeView(savedInstanceState);

        preferences = getSharedPreferences(GPValues.MEASURE_SETTING, MODE_PRIVATE);


    }

    @Override
    protected void initDataAfterView(Bundle savedInstanceState) {
        super.initDataAfterView(savedInstanceState);

        // Registers for status and reading callbacks before loading; finish removes the
        // registration.
        MyApplication.getInstance().setBluetoothListener(this);
        new BaseSimpleTask<List<MeasureBean>>() {
            @Override
            protected List<MeasureBean> myDoInBackground(Object... params) {
                return DBOperation.getMeasureList();
            }

            @Override
            protected void myOnPostExecute(List<MeasureBean> measureBeen) {
                // Runs on the main thread after the background load; the records are read from the
                // database again here and reversed, and refreshList builds its adapter from
                // this.list, not from its argument.
                list = getOrderList(DBOperation.getMeasureList());
                refreshList(DBOperation.getMeasureList());
            }
        }.execute();
    }

    /**
     * Returns a new list in reverse order: [A, B, C] gives C at 0, B at 1 and A at 2, and an empty
     * input gives an empty list.
     */
    private List<MeasureBean> getOrderList(List<MeasureBean> list) {
        List<MeasureBean> data = new ArrayList<MeasureBean>();
        for (int i = 0; i < list.size(); i++) {
            data.add(i, list.get(list.size() - i - 1));
        }
        return data;
    }

    private void refreshList(List<MeasureBean> list) {
        adapter = new MeasuereListAdapter(this, this.list, anim);
        viewHolder.listview.setAdapter(adapter);
    }

    @Override
    public void finish() {
        super.finish();

        // Clearing the listener stops later device callbacks from posting to this screen's
        // handler.
        MyApplication.getInstance().setBluetoothListener(null);

    }

    class ActivityViewHolder extends TitleViewHolder {
        TextView tv_number, tv_state, tv_record;
        ListView listview;
        EditText tv_name;
        ImageView iv_animation, iv_anim_bg;
        RelativeLayout relativelayout;


    }


    @Override
    public void onDestroy() {
        if (measUtility != null)
            measUtility.CloseMeasDevice();
        super.onDestroy();
    }


    @Override
    public void onBackClick(View v) {
        super.onBackClick(v);

    }

    @Override
    public void setStatus(String status) {

        // Posted to mHandler, which was created as a field of this activity on the main thread, so
        // the views are changed there whatever thread calls this.
        Bundle data = new Bundle();
        data.putString("status", status);
        Message msg = mHandler.obtainMessage();
        msg.what = EVENT_BLUETOOTH_SET_STATUS;
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    @Override
    public void setMeasureVal(int val) {

        // Same hand-off as setStatus, carrying the integer reading.
        Bundle data = new Bundle();
        data.putInt("val", val);
        Message msg = mHandler.obtainMessage();
        msg.what = EVENT_BLUETOOTH_SET_MEASUREMENT;
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_measure_activity;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch (msg.what) {

                case EVENT_BLUETOOTH_SET_STATUS:

                    // The status string is JSON for a JiaBaseResponse: errorCode 0 means
                    // connected, any other code is a failure, and errorMessage becomes the toast
                    // text.
                    JiaBaseResponse baseResponse = GSONUtil.fromJson(data.getString("status"), new TypeToken<JiaBaseResponse>() {
                    }.getType());
                    String text = baseResponse.getErrorMessage();
                    int errorCode = baseResponse.getErrorCode();

                    Log.d("bluetooth", "code:" + errorCode + ", status:" + text);

                    //返回状态 0：已连接设备
                    if (errorCode == 0) {
                        // Calling close and then wifiOn leaves the lamp lit with taps blocked,
                        // because close sets isOnClick to true and wifiOn sets it back to false.
                        wifiAnimationClose();
                        wifiOn();
                        ToastUtil.showMessage(text);

                    } else {
                        // A dropped link restarts the connecting animation; after "not found" (1)
                        // the utility is closed, so taps are let through to search again.
                        wifiAnimationClose();
                        if (errorCode != 1)
                            wifiAnimation();
                        ToastUtil.showMessage(text);
                    }
                    break;

                case EVENT_BLUETOOTH_SET_MEASUREMENT:

                    int val = data.getInt("val");

                    String valueString = String.valueOf(val);

                    // Shown as plain decimal text, so 1234 becomes "1234"; recordNumber later
                    // saves this exact text as the distance.
                    viewHolder.tv_number.setText(valueString);


                    break;

                default:
                    break;
            }

        }

    };


}
