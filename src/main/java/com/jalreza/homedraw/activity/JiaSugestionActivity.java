/*
 * Feedback screen: the user types text and taps confirm, which sends it to the server and closes
 * the screen once the server responds normally. The header title is also a hidden trigger.
 * Repeated taps on it open a confirmation dialog that asks the SDK to clear the local cache and
 * then exits the app. The tap counter is the only state kept between clicks.
 */
package com.jalreza.homedraw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jalreza.lib.MJSdk;
import cn.valririo.common.CallBack;
import cn.valririo.common.manager.AppManager;
import cn.valririo.dialog.JiaBaseDialog;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaSugestionRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.util.EmptyUtils;

import com.jalreza.homedraw.R;
import com.jalreza.utils.StringUtils;
import com.jalreza.utils.ToastUtil;

public class JiaSugestionActivity extends BaseTitleActivity implements View.OnClickListener {
	
	class ActivityViewHolder extends TitleViewHolder {
		TextView edt_content;
		TextView tv_confirm; 
	}
	
	private ActivityViewHolder viewHolder = new ActivityViewHolder();
	/**
	 * Counts title taps since the last dialog. It is reset to 0 each time the dialog opens, so the
	 * next dialog again needs five taps.
	 */
	private int clean_cache_hits = 0;
	
	@Override
	protected TitleViewHolder initViewHolder() {
		return viewHolder;
	}
	
	@Override
	protected void initViewDisplayHead(Bundle savedInstanceState) {

		viewHolder.mjsdk_nav_left.setVisibility(View.VISIBLE);

		viewHolder.mjsdk_head_title.setText("意见反馈");

		viewHolder.mjsdk_nav_right_txt.setVisibility(View.INVISIBLE);
		
		viewHolder.mjsdk_head_title.setOnClickListener(this);
		
	}
	@Override
	protected void initListener(Bundle savedInstanceState) {
		super.initListener(savedInstanceState);
		
		viewHolder.tv_confirm.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.mjsdk_head_title:
			/**
			 * 连续点击标题4次以上，自动清理缓存
			 */
			if(clean_cache_hits<4){
				clean_cache_hits++;
				return;
			}
			clean_cache_hits = 0;
			showManualCleanCacheDialog();
			break;
			
		case R.id.tv_confirm:
			// Empty input stops here with a toast, and no request is sent.
			if(EmptyUtils.isEmpty(viewHolder.edt_content))
			{
				ToastUtil.showMessage("请填写反馈内容");
				return;
			}
			
			JiaSugestionRequest request = new JiaSugestionRequest();
			request.body.content =  StringUtils.getString(viewHolder.edt_content);
			
			// Only the constructor is called here. onNormal shows a success toast and finishes the
			// activity, returning the user to the previous screen.
			new JiaBaseAsyncHttpTask(activity,request){
				
				@Override
				public void onNormal(JiaBaseResponse response, String errorMsg,
						String body) {
					ToastUtil.showMessage("意见反馈成功");
					activity.finish();
				}
				
			};
			
			break;
								

		default:
			break;
		}
	}
	
	private void showManualCleanCacheDialog(){
		CallBack callback = new CallBack() {
			@Override
			public void execute() {
				// Runs only when the user confirms the dialog: the cache-clear request goes to the
				// SDK as a string, then the whole app exits.
				cn.valririo.bean.MJSdkReqBean.SdkManualCleanCacheReq cache_req=new cn.valririo.bean.MJSdkReqBean.SdkManualCleanCacheReq();
				MJSdk.getInstance().Execute(cache_req.getString());
				AppManager.appExit();
			}
		};
		new JiaBaseDialog(callback,"您确定要清理本地缓存 ?   （注意：确定后程序会立马关闭应用，以保证清理有效。）",true).createAndShowDialog(this);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.jia_sugestion_activity;
	}

}
