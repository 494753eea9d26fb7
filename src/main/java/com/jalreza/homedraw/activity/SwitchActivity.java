/*
 * Shows four full-screen welcome pages and, once the user swipes past the last, opens login or
 * home depending on whether the SDK reports a valid token. The message details from the intent are
 * only held here and handed on to the home screen.
 */
package com.jalreza.homedraw.activity;

import android.os.Bundle;
import android.view.WindowManager;

import cn.jalreza.lib.MJSdk;
import cn.valririo.bean.MJSdkReqBean;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.IntentUtil;
import cn.valririo.widget.SwitchGroup;
import cn.valririo.widget.SwitchLayout;

import com.jalreza.homedraw.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 引导流程
 *
 */
public class SwitchActivity extends BaseTitleActivity {
	
	private ActivityViewHolder viewHolder = new ActivityViewHolder();
	private boolean isGetJMessage;
	private int jMessageId;
	private String jUserName;
	private String jNickName;

	@Override
	protected TitleViewHolder initViewHolder() {
		return viewHolder; 
	}

	@Override
	protected void initViewDisplayHead(Bundle savedInstanceState) {
		// Missing extras fall back to false, 0 and null.
		isGetJMessage = getIntent().getBooleanExtra("boolean_extra", false);
		jMessageId = getIntent().getIntExtra("int_extra2", 0);
		jUserName = getIntent().getStringExtra("string_extra");
		jNickName = getIntent().getStringExtra("string_extra2");

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		hideNavigation(this);
	}

	@Override
	protected void initViewDisplayBody(Bundle savedInstanceState) {
		super.initViewDisplayBody(savedInstanceState);
		// The three arrays are index-aligned: entry i of icons, title and describes make up page
		// i.
		int icons[] = {R.drawable.ic_welcome_img_1, R.drawable.ic_welcome_img_2, R.drawable.ic_welcome_img_3, R.drawable.ic_welcome_img_4};
		String title[] = {"营销推广", "智能量房", "BIM工具", "云服务"};
		String describes[] = {"全新、全渠道线上获客，解决装企线上获客问题", "快速、专业、智能量房，自动出图", "快速设计算量，家装方案落地实施", "在线制作家装指导手册"};
		viewHolder.switch_page.initSwitchPage(icons, title, describes);
		viewHolder.switch_page.setSwitchListener(mSwitchListener);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_switch;
	}
	
	class ActivityViewHolder extends TitleViewHolder {
		SwitchGroup switch_page;
	}

	private SwitchLayout.SwitchEventListener mSwitchListener = new SwitchLayout.SwitchEventListener() {

		@Override
		public void onSwitchEnd() {

			// 0 means go to login; 1 means a token was confirmed.
			int nLoginState = 0;

			MJSdkReqBean.SdkCheckToken sdkCheckToken = new MJSdkReqBean.SdkCheckToken();
			String authRetString = MJSdk.getInstance().Execute(sdkCheckToken.getString());

			try {
				JSONObject retMain = new JSONObject(authRetString);
				// optInt returns 0 when errorCode is absent, so that case also counts as success;
				// text that is not JSON leaves the state at 0.
				if (retMain.optInt("errorCode") == 0) {
					nLoginState = 1;
					JSONObject retData = retMain.optJSONObject("result");
					// Stores the token from result for later requests.
					AccountManager.getInstance().setToken(retData.optString("token"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (nLoginState == 0) {
				IntentUtil.getInstance().toJiaLoginActivity(activity);
			} else {
				IntentUtil.getInstance().toJiaHomeActivity(activity, isGetJMessage, jMessageId, jUserName, jNickName);
			}
			// Closes the guide in both cases, so pressing back from login or home does not return
			// here.
			finish();
		}
	};
	
}
