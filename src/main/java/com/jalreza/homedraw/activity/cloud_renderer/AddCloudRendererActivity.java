/*
 * Collects a measured house and a design scheme from two picker screens, submits them as a cloud
 * rendering application, then offers payment for it. The picks come back through onActivityResult
 * and are held in houseBean and schemeBean, which submit checks before sending the request. A
 * successful reply broadcasts a refresh of the render list and opens the pay dialog with the
 * returned id and price. A local receiver is registered when the header is set up and unregistered
 * in onDestroy. It waits for the WeChat pay-success broadcast, then shows a notice that closes the
 * screen.
 */
package com.jalreza.homedraw.activity.cloud_renderer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.bean.JiaCloudRendererBean;
import cn.valririo.bean.JiaSchemeBean;
import cn.valririo.bean.MJHouseBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.ViewUtils;
import cn.valririo.dialog.JiaBaseDialog;
import cn.valririo.dialog.JiaPayCloudRendererDialog;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaApplyCloudRendererRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.IntentUtil;

import com.alibaba.fastjson.JSONObject;
import com.jalreza.homedraw.R;
import com.jalreza.homedraw.activity.JiaSchemeListSelectActivity;
import com.jalreza.utils.ToastUtil;

public class AddCloudRendererActivity extends BaseTitleActivity implements View.OnClickListener{
    /**
     * Returned from initViewHolder; its field names match the view ids that onClick switches on.
     */
    private ActivityViewHolder viewHolder = new ActivityViewHolder();
    MyBroadcastReceiver myBroadcastReceiver;
    /**
     * Request code matched in onActivityResult for the scheme picker only.
     */
    private final int REQUEST_SELECT_SCHEME_CODE = 200;
    /**
     * Both stay null until their picker returns a non-null bean, and submit refuses to send while
     * either is null.
     */
    private MJHouseBean houseBean;
    private JiaSchemeBean schemeBean;
    private JiaPayCloudRendererDialog payDialog;
    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_head_title.setText("新增云渲染");

        // Only the pay-success action is listened for. Because it goes through
        // LocalBroadcastManager, the receiver hears only broadcasts sent inside this app process,
        // and onDestroy has to unregister it.
        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_wx_pay_succeed");
        LocalBroadcastManager.getInstance(activity).registerReceiver(myBroadcastReceiver,intentFilter);

    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        viewHolder.layout_select_house.setOnClickListener(this);
        viewHolder.layout_select_scheme.setOnClickListener(this);
        viewHolder.btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_select_house:
                IntentUtil.getInstance().toMainMyHouseListActivityOfMJ6(activity,null,"选择量房", "selectedToActivityResult");
                break;
            case R.id.layout_select_scheme:
                Intent intent = new Intent(activity,JiaSchemeListSelectActivity.class);
                // Sends the current pick to the list when one exists; on the first visit no extra
                // is added.
                if(schemeBean != null){
                    intent.putExtra("bean_extra",schemeBean);
                }
                startActivityForResult(intent,REQUEST_SELECT_SCHEME_CODE);
                break;
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the previous house and scheme as they were.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                // result of the house list opened by IntentUtil
                case 23:
                    // The field is overwritten before the null check, so a null bean drops any
                    // earlier house pick while the display keeps showing it.
                    houseBean = (MJHouseBean) data.getSerializableExtra("house");
                    if(houseBean!=null){
                        viewHolder.txt_select_house.setVisibility(View.GONE);
                        viewHolder.layout_house.setVisibility(View.VISIBLE);
                        // The name is the village, plus the building number after a space when
                        // that is non-empty: village A with building 3 shows "A 3".
                        viewHolder.txt_house_name.setText(houseBean.village);
                        if(!TextUtils.isEmpty(houseBean.buildingNo)){
                            viewHolder.txt_house_name.append(" "+houseBean.buildingNo);
                        }
                        ViewUtils.getInstance().setContent(viewHolder.img_floor_plan,houseBean.thumbUrl+"234/182/185386/F5F5F5",R.drawable.jia_hosue_deflaut,false,false);
                        // The counts fill the pattern in the order bedrooms, living rooms,
                        // bathrooms, so 3, 1 and 2 give 3室1厅2卫.
                        String count = String.format("%d室%d厅%d卫",houseBean.beddingRooms,houseBean.livingRooms,houseBean.washingRooms);
                        viewHolder.txt_house_attr.setText(count);
                    }
                    break;
                case REQUEST_SELECT_SCHEME_CODE:
                        // The picker returns the bean together with a base path. The thumbnail URL
                        // is that path with the bean's thumbnail appended.
                        schemeBean = (JiaSchemeBean) data.getSerializableExtra("bean_extra");
                        String basePath = data.getStringExtra("string_extra");
                    if(schemeBean!=null){
                        viewHolder.txt_select_scheme.setVisibility(View.GONE);
                        viewHolder.layout_scheme.setVisibility(View.VISIBLE);
                        ViewUtils.getInstance().setContent(viewHolder.img_scheme,basePath+schemeBean.thumbnail);
                        viewHolder.txt_scheme_name.setText(schemeBean.name);
                        // Attributes show as style/color when both exist, otherwise whichever one
                        // is non-empty. With both empty, the text view keeps whatever it showed
                        // before.
                        if(!TextUtils.isEmpty(schemeBean.style)&&!TextUtils.isEmpty(schemeBean.color)){
                            viewHolder.txt_scheme_attr.setText(schemeBean.style+"/"+schemeBean.color);
                        }else if(!TextUtils.isEmpty(schemeBean.style)){
                            viewHolder.txt_scheme_attr.setText(schemeBean.style);
                        }else if(!TextUtils.isEmpty(schemeBean.color)){
                            viewHolder.txt_scheme_attr.setText(schemeBean.color);
                        }

                    }
                break;
            }
        }
    }
    private void payDialog(String goodsId, double price){
        // A new dialog per call, so that it carries the render just applied for and its price.
        payDialog = null;
        if(payDialog==null){
            payDialog = new JiaPayCloudRendererDialog(new CallBack<String>(){
                @Override
                public void execute() {
                    super.execute();
                }

                @Override
                public void cancel() {
                    // Cancelling payment closes this screen. The list refresh was already
                    // broadcast in onNormal before this dialog opened.
                    super.cancel();
                    finish();
                }
            },goodsId,price);
        }
        payDialog.createAndShowDialog(activity);
    }

    private void submit(){
        // Both picks are required. The first missing one is reported and no request is built.
        if(houseBean==null){
            ToastUtil.showMessage("选择一套我的量房");
            return;
        }
        if(schemeBean == null){
            ToastUtil.showMessage("选择一套您想渲染的方案");
            return;
        }
        JiaApplyCloudRendererRequest request = new JiaApplyCloudRendererRequest();
        request.setHouseId(houseBean.getId());
        request.setSchemeId(schemeBean.id);
        new JiaBaseAsyncHttpTask(activity,request){
            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg, String body) {
                super.onNormal(response, errorMsg, body);
                // The refresh is broadcast before the body is parsed, so it goes out even when the
                // body is empty or carries no payment info.
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_update_cloud_renderer"));
                if(!TextUtils.isEmpty(body)){
                    // The body is parsed as the new render record. Its id becomes the goods id
                    // handed to the pay dialog, and pay.goodsPrice becomes the price.
                    JiaCloudRendererBean bean = JSONObject.parseObject(body,JiaCloudRendererBean.class);
                    // An empty body skips this whole branch, so neither the dialog nor the failure
                    // toast appears.
                    if(bean.pay!=null){
                        payDialog(bean.id,bean.pay.goodsPrice);
                    }else {
                        ToastUtil.showMessage("支付信息获取失败。");
                    }

                }
            }
        };
    }


    class ActivityViewHolder extends TitleViewHolder {
        LinearLayout layout_select_house;//选择量房
        TextView txt_select_house;////选择量房
        LinearLayout layout_house;
        ImageView img_floor_plan;
        TextView txt_house_name;
        TextView txt_house_attr;//户型  2室2厅1卫

        LinearLayout layout_select_scheme;//选择方案
        TextView txt_select_scheme;//选择方案
        ImageView img_scheme;
        TextView txt_scheme_name;
        TextView txt_scheme_attr;
        LinearLayout layout_scheme;

        Button btn_submit;
    }

    /**
     * Listens for the pay success sent by the WeChat payment flow. It is an inner class, so it can
     * reach the activity's context and finish().
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits delivery to this action, and the check repeats it.
            if(TextUtils.equals(intent.getAction(),"action_wx_pay_succeed")){
                ToastUtil.showMessage("支付成功");
                // Confirming the notice broadcasts another list refresh and then closes this
                // screen. The notice is created with false as its last argument.
                JiaBaseDialog dialog = new JiaBaseDialog(new CallBack(){
                    @Override
                    public void execute() {
                        super.execute();
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_update_cloud_renderer"));
                        finish();
                    }
                },"云渲染申请已提交，该过程可能需要等待5分钟左右。",false);
                dialog.createAndShowDialog(activity);
                dialog.setConfirmText("知道了");
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_add_cloud_renderer_activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null only if the header setup never ran, in which case there is nothing to unregister.
        if(myBroadcastReceiver!=null){
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(myBroadcastReceiver);
        }
    }
}
