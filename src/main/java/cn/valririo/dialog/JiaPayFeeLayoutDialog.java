/*
 * Shows a bottom-sheet with a price and, when pay is tapped, orders a house design fee for houseId
 * and hands the returned WeChat prepay data to the SDK. As in the render-payment sheet, the init
 * handler binds the views, creates the IWXAPI and sets the listeners, and it must run before any
 * click. The parsed response is cached in wxPay, so a second tap reuses it. Here the close icon
 * never notifies the callback. pay() reports only an argument failure, as execute("fail"), and
 * nothing signals success.
 */
package cn.valririo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valririo.common.CallBack;
import cn.valririo.common.GPActionCode;
import cn.valririo.common.LogUtil;
import cn.valririo.common.UnMixable;
import cn.valririo.common.Utils;
import cn.valririo.common.ViewUtils;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaPayFeeLayoutRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.response.JiaWXPayResponse;
import cn.valririo.toolkit.BaseActivity;
import cn.valririo.widget.ActionSheetUtils;

import com.alibaba.fastjson.JSONObject;
import com.jalreza.homedraw.MyApplication;
import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class JiaPayFeeLayoutDialog extends ActionSheetUtils implements View.OnClickListener {
    private DialogViewHolder holder;
    private double payPrice;
    private Activity activity;
    private String houseId;
    private CallBack callBack;
    /**
     * 调起微信调起支付
     */
    private IWXAPI api;
    // 微信预付款
    private JiaWXPayResponse wxPay;
    
    /**
     * The activity is not known yet; initDialogView supplies it.
     */
    public JiaPayFeeLayoutDialog(CallBack<String> callBack, String houseId, double payPrice) {
        this.callBack = callBack;
        this.payPrice = payPrice;
        this.houseId = houseId;
    }
    
    @Override
    protected ViewInitHandler initDialogView(final Activity activity, Dialog dialog, final View layout) {
        this.activity = activity;
        return new ViewInitHandler() {
            @Override
            public void execute() {
                holder = new DialogViewHolder();
                ViewUtils.getInstance().viewInject(layout, holder);
                api = WXAPIFactory.createWXAPI(JiaPayFeeLayoutDialog.this.activity, GPActionCode.WeiXin_AppId);
                LogUtil.trace("JiaPayFeeLayoutDialog APPID = " + GPActionCode.WeiXin_AppId);
                holder.txt_price.setText("￥" + payPrice + "元");
                DisplayMetrics mDisplayMetrics = Utils.initScreenSize(JiaPayFeeLayoutDialog.this.activity);
                int width = mDisplayMetrics.widthPixels - Utils.dip2px(JiaPayFeeLayoutDialog.this.activity, 50f);
                // Header height is the screen width minus Utils.dip2px of 50, divided by 2.52 and
                // truncated. For example, a width of 930 gives 369.
                int heigth = (int) (width / 2.52f);
                holder.img_head.getLayoutParams().height = heigth;
                setUpListener();
            }
        };
    }
    
    @Override
    public void initActionSheetLocation(Dialog dialog) {
        dialog.getWindow().setWindowAnimations(R.style.myDialogAnim); // dismiss动画
    }
    
    /** 设置监听 **/
    private void setUpListener() {
        holder.btn_pay.setOnClickListener(this);
        holder.img_close.setOnClickListener(this);
    }
    
    @Override
    protected int geDialogLayout() {
        return R.layout.jia_pay_fee_layout_dialog;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_pay:
            // The sheet is gone before the order request runs, so the results show only as toasts.
            dismiss(dialog);
            // A prepay order cached by an earlier tap is resent without a new request.
            if (wxPay == null) {
                order();
            } else {
                pay(wxPay);
            }
            break;
        case R.id.img_close:
            dismiss(dialog);
            MyApplication.getInstance().StopLocationService();
            break;
        default:
            break;
        }
    }
    
    private void order() {
        JiaPayFeeLayoutRequest request = new JiaPayFeeLayoutRequest();
        // The fee type is fixed, so every order from this sheet is a house_design order for the
        // given houseId.
        request.setType("house_design");
        request.setHouseId(houseId);
        // The activity must be a BaseActivity, or this cast throws ClassCastException.
        new JiaBaseAsyncHttpTask((BaseActivity)activity, request) {
            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg, String body) {
                super.onNormal(response, errorMsg, body);
                // If body does not parse, wxPay stays null and the next tap orders again.
                wxPay = JSONObject.parseObject(body, JiaWXPayResponse.class);
                if (wxPay == null) {
                    return;
                }
                StringBuffer sb = new StringBuffer();
                sb.append("orderId = " + wxPay.orderId).append("\nappId = " + wxPay.appid).append("\npartnerId = " + wxPay.partnerid).append("\nprepayId = " + wxPay.prepayid).append("\nnonceStr = "
                        + wxPay.noncestr).append("\ntimeStamp = " + wxPay.timestamp).append("\npackageValue = " + wxPay.packageValue).append("\nsign = " + wxPay.sign);
                // A successful order leads straight into payment, with no second tap.
                pay(wxPay);
            }
        };
    }
    
    /** 微信支付 **/
    private void pay(JiaWXPayResponse wxPay) {
        PayReq req = new PayReq();
        req.appId = wxPay.appid;
        req.partnerId = wxPay.partnerid;
        req.prepayId = wxPay.prepayid;
        req.nonceStr = wxPay.noncestr;
        req.timeStamp = wxPay.timestamp;
        req.packageValue = wxPay.packageValue;
        req.sign = wxPay.sign;
        // checkArgs decides only which toast shows and whether failure is reported; it does not
        // stop the send below.
        if (req.checkArgs()) {
            ToastUtil.showMessage("正在调起微信支付...");
        } else {
            ToastUtil.showMessage("下单失败。");
            // callBack is used here without a null check, so it must be non-null whenever the
            // prepay fields fail checkArgs.
            callBack.execute("fail");
        }
        // The send happens in both branches, and its boolean result is ignored.
        api.sendReq(req);
    }
    
    /**
     * Filled by ViewUtils.viewInject inside the init handler before any listener is attached.
     */
    private class DialogViewHolder implements UnMixable {
        Button btn_pay;
        TextView txt_price;
        ImageView img_close;
        ImageView img_head;
    }
}
