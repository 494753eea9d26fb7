/*
 * Receives WeChat payment results. onCreate and onNewIntent each hand the current intent to an
 * IWXAPI built with GPActionCode.WeiXin_AppId, which then calls back onReq or onResp on this
 * activity. onResp acts only on pay responses: a cancel shows a toast, success sends the local
 * broadcast action_wx_pay_succeed, and any other code shows the code in a toast and sends
 * action_wx_pay_fail, after which the activity finishes.
 */
package com.jalreza.homedraw.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import cn.valririo.common.GPActionCode;
import cn.valririo.common.LogUtil;

import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);

		// onNewIntent reuses this api without a null check, so it depends on onCreate having run
		// first.
		api = WXAPIFactory.createWXAPI(this, GPActionCode.WeiXin_AppId);
        api.handleIntent(getIntent(), this);
		LogUtil.trace("WXPayEntryActivity APPID = " + GPActionCode.WeiXin_AppId);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newer intent instead of the one the
		// activity was created with.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

    // 微信发送的请求将回调到onReq方法
	@Override
	public void onReq(BaseReq req) {
	}

    // 微信响应的结果将回调到onResp方法
	@Override
	public void onResp(BaseResp resp) {
		LogUtil.trace("resp.errCode = " + resp.errCode + ", resp.errStr = " + resp.errStr + ", resp.transaction = " + resp.transaction+", resp.openId = "+resp.openId);
		// Responses of any other type are only logged, and the activity then stays open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ToastUtil.showMessage("交易关闭了。");
            } else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                Intent intent = new Intent("action_wx_pay_succeed");
                // The broadcast is local, so only receivers registered with this app's
                // LocalBroadcastManager for this action get it.
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } else {
                ToastUtil.showMessage("支付失败，code = " + resp.errCode);
                Intent intent = new Intent("action_wx_pay_fail");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
			
			finish();
		}
	}
}
