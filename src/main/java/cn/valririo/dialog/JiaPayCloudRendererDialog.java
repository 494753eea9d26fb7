/*
 * Shows a bottom-sheet that displays a price and, when pay is tapped, fetches a WeChat prepay
 * order for renderId from the server and hands it to the WeChat SDK. initDialogView stores the
 * activity and returns a handler that binds the views, creates the IWXAPI and sets the click
 * listeners. That handler must run before any click, because onClick and pay rely on holder and
 * api. The parsed prepay response is kept in wxPay, so later taps reuse it instead of ordering
 * again. The callback gets execute() once WeChat accepts the request and cancel() when the close
 * icon is tapped.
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
import cn.valririo.request.JiaPayMentRequest;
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

public class JiaPayCloudRendererDialog extends ActionSheetUtils implements View.OnClickListener {
    private DialogViewHolder holder;
    private double payPrice;
    private Activity activity;
    private String renderId;
    private CallBack callBack;
    /**
     * 调起微信调起支付
     */
    private IWXAPI api;
    // 微信预付款
    private JiaWXPayResponse wxPay;
    
    /**
     * Only stores what order() and the price label need; the activity arrives later, in
     * initDialogView.
     */
    public JiaPayCloudRendererDialog(CallBack<String> callBack, String renderId, double payPrice) {
        this.callBack = callBack;
        this.payPrice = payPrice;
        this.renderId = renderId;
    }
    
    @Override
    protected ViewInitHandler initDialogView(final Activity activity, Dialog dialog, final View layout) {
        this.activity = activity;
        return new ViewInitHandler() {
            @Override
            public void execute() {
                holder = new DialogViewHolder();
                ViewUtils.getInstance().viewInject(layout, holder);
                // pay() sends through this instance, so it has to exist before the first tap on
                // the pay button.
                api = WXAPIFactory.createWXAPI(JiaPayCloudRendererDialog.this.activity, GPActionCode.WeiXin_AppId);
                LogUtil.trace("JiaPayCloudRendererDialog APPID = " + GPActionCode.WeiXin_AppId);
                // payPrice is concatenated as a double, so a price of 30 shows as ￥30.0元.
                holder.txt_price.setText("￥" + payPrice + "元");
                DisplayMetrics mDisplayMetrics = Utils.initScreenSize(JiaPayCloudRendererDialog.this.activity);
                // The header image keeps a 2.52:1 ratio to the screen width minus Utils.dip2px of
                // 50. For example, on a 1080 px wide screen where that returns 150, width is 930
                // and height is (int)(930 / 2.52) = 369.
                int width = mDisplayMetrics.widthPixels - Utils.dip2px(JiaPayCloudRendererDialog.this.activity, 50f);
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
        return R.layout.jia_pay_cloud_renderer_dialog;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_pay:
            // The sheet closes before the request starts, so the outcome reaches the user only
            // through toasts and the callback.
            dismiss(dialog);
            // A prepay order cached by an earlier tap is sent again without a second server
            // request.
            if (wxPay == null) {
                order();
            } else {
                pay(wxPay);
            }
            break;
        case R.id.img_close:
            dismiss(dialog);
            MyApplication.getInstance().StopLocationService();
            if (callBack != null) {
                callBack.cancel();
            }
            break;
        default:
            break;
        }
    }
    
    private void order() {
        JiaPayMentRequest request = new JiaPayMentRequest();
        request.setGoodId(renderId);
        // The activity is cast to BaseActivity, so this dialog must be shown from a BaseActivity,
        // or the cast throws ClassCastException.
        new JiaBaseAsyncHttpTask((BaseActivity)activity, request) {
            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg, String body) {
                super.onNormal(response, errorMsg, body);
                // body carries the prepay JSON. If it does not parse, wxPay stays null and the
                // next tap orders again.
                wxPay = JSONObject.parseObject(body, JiaWXPayResponse.class);
                if (wxPay == null) {
                    return;
                }
                StringBuffer sb = new StringBuffer();
                sb.append("orderId = " + wxPay.orderId).append("\nappId = " + wxPay.appid).append("\npartnerId = " + wxPay.partnerid).append("\nprepayId = " + wxPay.prepayid).append("\nnonceStr = "
                        + wxPay.noncestr).append("\ntimeStamp = " + wxPay.timestamp).append("\npackageValue = " + wxPay.packageValue).append("\nsign = " + wxPay.sign);
                // After the first successful order, payment starts at once, with no second tap.
                pay(wxPay);
            }
        };
    }
    
    /** 微信支付 **/
    private void pay(JiaWXPayResponse wxPay) {
        // Copies each prepay field one to one into the SDK request; checkArgs below judges whether
        // they are complete.
        PayReq req = new PayReq();
        req.appId = wxPay.appid;
        req.partnerId = wxPay.partnerid;
        req.prepayId = wxPay.prepayid;
        req.nonceStr = wxPay.noncestr;
        req.timeStamp = wxPay.timestamp;
        req.packageValue = wxPay.packageValue;
        req.sign = wxPay.sign;
        // The toast reports the checkArgs result; sendReq runs in both branches. Once WeChat has
        // taken the request, the caller is told the render was submitted.
        if (req.checkArgs()) {
            ToastUtil.showMessage("正在调起微信支付...");
        } else {
            ToastUtil.showMessage("下单失败。");
        }
        // If sendReq returns false, or no callback was given, the caller hears nothing.
        if (api.sendReq(req) && callBack != null) {
            callBack.execute();
        }
    }

    /**
     * Filled by ViewUtils.viewInject from the inflated layout inside the init handler; its fields
     * are set only after that handler has run.
     */
    private class DialogViewHolder implements UnMixable {
        Button btn_pay;
        TextView txt_price;
        ImageView img_close;
        ImageView img_head;
    }
}
