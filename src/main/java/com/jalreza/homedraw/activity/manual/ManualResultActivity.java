/*
 * Shows a home decoration guidance manual: a scheme image, a floor plan, a total price and four
 * stage prices, with buttons to edit stages and to share. It runs in one of two modes. When both
 * house ids in the intent are empty, the manual JSON comes straight from intent extras; otherwise
 * it is fetched from the server. Both paths store the JSON in manualResultJsonStr and call
 * showData. Edits go to UpdateManualItemActivity, and the data is reloaded when that screen
 * returns OK. Hydroelectric editing runs through MJSdk callbacks that post Messages to mHandler,
 * and sharing sends WeChat requests through wxapi.
 */
package com.jalreza.homedraw.activity.manual;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalreza.lib.MJSdk;
import cn.valririo.bean.JiaCloudRendererBean;
import cn.valririo.bean.MJHouseBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.GPActionCode;
import cn.valririo.common.LogUtil;
import cn.valririo.common.Utils;
import cn.valririo.common.ViewUtils;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.dialog.CustomShareDialog;
import cn.valririo.dialog.JiaBaseDialog;
import cn.valririo.dialog.JiaPayCloudRendererDialog;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaApplyCloudRendererRequest;
import cn.valririo.request.JiaGetHouseManuallRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.IntentUtil;

import com.alibaba.fastjson.JSONObject;
import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;

/**
 * 方案生成结果页
 *
 */
public class ManualResultActivity extends BaseTitleActivity implements View.OnClickListener {

	/**
	 * Message.what codes routed by MyHandler.handleMessage; each handled value must stay distinct
	 * from the others, or one event would land in another event's case.
	 */
	public final int EDIT_HYDROELECTRIC_WHAT = 20; // 编辑水电
	public final int FAIL_WHAT = 21; // 失败提示
	public final int CIRCUIT_HYDROELECTRIC_WHAT = 22;
	private final int OPEN_SOS_HELP_WHAT = 2; // 打开求助页面
	private final int OPEN_SETTING_WHAT = 4; // 修改设置
	/**
	 * Request code given to startActivityForResult in updateManual; onActivityResult reloads the
	 * manual only when this code comes back.
	 */
	private final int REQUEST_UPDATE_MANUAL_CODE = 100; // 修改手册
	/**
	 * Message.what posted by syncCircuitData when the SDK reports errorCode 0.
	 */
	private final int SYNC_CIRCUIT_DATA = 101; // 同步水电数据
	/**
	 * Created in initViewDisplayHead with the app id; shareWX and shareWXCircle send through it,
	 * so they depend on that setup having run first.
	 */
	private IWXAPI wxapi;

	/**
	 * Raw JSON text of stage item lists, set by showData and handed to UpdateManualItemActivity;
	 * they stay null until showData has parsed a manual.
	 */
	String basisDecorateListJson, installProjectListJson,
			metopeBrickListJson;// 基础装修清单,要用到的装饰材料列表,平面材料信息配置数据
	/**
	 * Manual JSON currently on screen, taken either from the intent (unsaved mode) or from the
	 * getData response (saved mode).
	 */
	String manualResultJsonStr;
	MJHouseBean houseBean;

	ActivityViewHolder viewHolder = new ActivityViewHolder();

	@Override
	protected int getLayoutResId() {
		return R.layout.jia_manual_result_activity;
	}

	@Override
	protected TitleViewHolder initViewHolder() {
		return viewHolder;
	}

	/**
	 * Views of this screen, held on the holder that initViewHolder returns to the base class.
	 */
	class ActivityViewHolder extends TitleViewHolder {

		ImageView img_scheme_image;
		
		TextView txt_result_price;
		
		TextView txt_hydroelectric_price;
		
		Button btn_update_hydroelectric_button;
		
		Button btn_update_basics_button;
		
		TextView txt_basics_price;
		
		Button btn_update_install_button;
		
		TextView txt_install_price;
		
		TextView txt_soft_decoration_price;
		
		Button btn_update_material_calculate_button;
		
		Button btn_set_vr_button;
		
		ImageView img_floor_plan;
		
		TextView txt_result_original_price;
		
		TextView txt_material_calculate_price;
		
		TextView txt_submit_label;
		
		RelativeLayout layout_submit;
	}

	@Override
	protected void initViewDisplayHead(Bundle savedInstanceState) {
		viewHolder.mjsdk_head_title.setText("查看家装指导手册");
		
		wxapi = WXAPIFactory.createWXAPI(activity, GPActionCode.WeiXin_AppId);
		
        // getStringExtra returns null for a missing extra, so these ids may be null; every later
        // check uses TextUtils.isEmpty, which treats null and "" alike.
        houseId = "";
        eHouseId = "";
        designerId = AccountManager.getInstance().getUser().getId();
        houseId = getIntent().getStringExtra("id_extra");
        eHouseId = getIntent().getStringExtra("int_extra");
        owerId = getIntent().getStringExtra("int_extra2");
        bookthumbUrl = getIntent().getStringExtra("string_extra2");// 户型图
        
		// Mode switch. With no houseId and no eHouseId (e.g. both extras absent), the manual is
		// unsaved and the button reads as generate. With houseId "h1", it is saved, the button
		// reads as share, and the data is fetched.
		if (TextUtils.isEmpty(houseId) && TextUtils.isEmpty(eHouseId)) {
			viewHolder.txt_submit_label.setText("生成家装指导手册");
			manualResultJsonStr = getIntent().getStringExtra("string_extra");
			houseBean = (MJHouseBean) getIntent().getSerializableExtra(
					"bean_extra");
			LogUtil.trace("manualResultJsonStr = " + manualResultJsonStr);
			showData();
		} else {
			viewHolder.txt_submit_label.setText("分享");
			// Saved mode starts with a fresh bean, so the hydroelectric button depends on the _id
			// check in onClick.
			houseBean = new MJHouseBean();
			getData();
		}

	}

	@Override
	protected void initListener(Bundle savedInstanceState) {
		// Base listeners are set first; only these four views are then routed to onClick.
		super.initListener(savedInstanceState);
		viewHolder.btn_update_hydroelectric_button.setOnClickListener(this);
		viewHolder.btn_update_basics_button.setOnClickListener(this);
		viewHolder.btn_update_install_button.setOnClickListener(this);
		viewHolder.layout_submit.setOnClickListener(this);
	}

	String bookthumbUrl;
	String houseId,eHouseId,designerId,owerId;

	// 获取家装指导手册
	private void getData() {
		JiaGetHouseManuallRequest request = new JiaGetHouseManuallRequest();
		request.setHouseId(houseId);
		request.setEHouseId(eHouseId);
		request.setDesignerId(designerId);
		request.setOwnerId(owerId);
		new JiaBaseAsyncHttpTask(activity, request) {

			@Override
			public void onNormal(JiaBaseResponse response, String msg,
					String result) {
				super.onNormal(response, msg, result);
				// An empty response leaves the current manual and views unchanged.
				if (!TextUtils.isEmpty(result)) {
					manualResultJsonStr = result;
					showData();
				}
			}

		};
	}

	/**
	 * parseObject yields null for an empty or null string, which skips all updates. Otherwise the
	 * JSON must contain every nested object read below, because each chained getJSONObject call
	 * dereferences the previous result.
	 */
	private void showData() {
		JSONObject jsonObject = JSONObject.parseObject(manualResultJsonStr);
		if (jsonObject != null) {
			String schemeImg = jsonObject.getString("schemeImg");
			ViewUtils.getInstance().setContent(viewHolder.img_scheme_image, schemeImg);//效果方案

			// The floor plan URL is bookthumbUrl with a fixed suffix appended; the default
			// drawable is shown if loading fails.
			ViewUtils.getInstance()
					.setContent(
							viewHolder.img_floor_plan,
							bookthumbUrl
									+ "234/182/185386/F5F5F5", R.drawable.jia_hosue_deflaut, false, false);//户型平面图

			double hydroelectricPrice = jsonObject.getJSONObject("hydroelectric").getDouble("totalPrice");
			// The basic decoration price is read only from the level1 entry of basisDecorate
			// items.
			double baseDecorationPrice = jsonObject.getJSONObject("basisDecorate").getJSONObject("items").getJSONObject("level1").getDouble("totalPrice");
			double installMaterialPrice = jsonObject.getJSONObject("materialInstall").getDouble("totalPrice");
			double softFurnishing = jsonObject.getJSONObject("softOutfit").getDouble("totalPrice");
			basisDecorateListJson = jsonObject.getJSONObject("basisDecorate").getJSONObject("items").getJSONObject("level1").getString("items");
			installProjectListJson = jsonObject.getJSONObject("materialInstall").getString("items");
			
			// The total is summed on the client from the four stage prices. For example, 1000 +
			// 2000 + 500 + 300 gives 3800, formatted by Utils.getNumberFormat.
			viewHolder.txt_result_price.setText(Utils.getNumberFormat(hydroelectricPrice + baseDecorationPrice + installMaterialPrice + softFurnishing));
			viewHolder.txt_hydroelectric_price.setText(Utils.getNumberFormat(hydroelectricPrice));
			viewHolder.txt_basics_price.setText(Utils.getNumberFormat(baseDecorationPrice));
			viewHolder.txt_install_price.setText(Utils.getNumberFormat(installMaterialPrice));
			viewHolder.txt_soft_decoration_price.setText(Utils.getNumberFormat(softFurnishing));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_update_hydroelectric_button: // 水电编辑
			// Hydroelectric editing needs a non-empty house _id; otherwise only a toast is shown.
			if (houseBean._id != null && !houseBean._id.isEmpty()) {
				openHydroelectricPage();
			} else {
				ToastUtil.showMessage("参数值为空或因户型库量房无法编辑");
			}
			break;
		case R.id.btn_update_basics_button:
			// Stage type 1 is basic decoration and 3 is installation. Each is sent with the item
			// JSON that showData extracted.
			updateManual(1, basisDecorateListJson);
			break;
		case R.id.btn_update_install_button:
			updateManual(3, installProjectListJson);
			break;
		case R.id.btn_set_vr_button: // 云渲染
			break;
		case R.id.layout_submit: // 分享
			// Same mode test as initViewDisplayHead: unsaved manuals go to submit with type 10,
			// and saved ones open the share dialog.
			if (TextUtils.isEmpty(houseId)&&TextUtils.isEmpty(eHouseId)) {
				submit(10);
			} else {
				share();
			}
			break;
		}
	}
	
	/**
	 * 生成手册提示弹窗
	 * 
	 * @param type
	 *            提交类型
	 */
	private void isSaveDialog(final int type) {
		// Confirming the dialog calls submit with the same type that triggered it, so the stage
		// being edited is passed through.
		JiaBaseDialog dialog = new JiaBaseDialog(new CallBack() {
			@Override
			public void execute() {
				super.execute();
				submit(type);
			}
		}, "还未生成家装指导手册，无法修改。", true);
		dialog.createAndShowDialog(activity);
		dialog.setConfirmText("生成手册");
		dialog.setCancelText("取消");
	}

	/**
	 * 修改手册一个阶段的清单（1基础装修 3安装阶段），未生成的手册先提示生成
	 */
	private void updateManual(int type, String listJson) {
		// An unsaved manual cannot be edited, so the user is offered to generate it first and
		// nothing else happens.
		if (TextUtils.isEmpty(houseId) && TextUtils.isEmpty(eHouseId)) {
			isSaveDialog(type);
			return;
		}
		// Nothing is opened until a manual JSON has been loaded.
		if (TextUtils.isEmpty(manualResultJsonStr)) {
			return;
		}
		Intent intent = new Intent(activity, UpdateManualItemActivity.class);
		intent.putExtra("int_extra", type);
		// The manual id is read by reparsing the stored JSON and passed as string_extra, with the
		// stage type as int_extra and the item list as string_extra2.
		intent.putExtra("string_extra", JSONObject.parseObject(manualResultJsonStr).getString("id"));
		intent.putExtra("string_extra2", listJson);
		startActivityForResult(intent, REQUEST_UPDATE_MANUAL_CODE);
	}

	String vrURL;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the edit screen triggers a reload; a cancelled edit keeps the
		// current data.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_UPDATE_MANUAL_CODE) {
				getData();
			}
		}
	}
	
	private void share() {
		
		// The icon and the label of each target map to the same share action.
		new CustomShareDialog(activity, new CustomShareDialog.ResultHandler() {
			@Override
			public void handle(View view) {
				switch (view.getId()) {
					case R.id.img_wxcircle:
					case R.id.txt_wxcircle:
						shareWXCircle();
						break;
					case R.id.img_wechat:
					case R.id.txt_wechat:
						shareWX();
						break;
				}
			}
			
		}).show();
 
	}
	
	/**
	 * 分享到微信好友
	 */
	private void shareWX() {
		// Sharing needs at least one saved house id.
		if (TextUtils.isEmpty(houseId)&&TextUtils.isEmpty(eHouseId))
			return;
		WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
		miniProgramObj.webpageUrl = "http://www.vendor.example";
		miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE; // 正式版:0，测试版:1，体验版:2
		miniProgramObj.userName = "YOUR_MINIPROGRAM_USERNAME"; // 加盟版
		// houseId takes priority when non-empty. For example, houseId empty, eHouseId "e7" and
		// user id "d1" give the path pages/index/index?eHouseId=e7&designerid=d1.
		if (TextUtils.isEmpty(houseId))
			miniProgramObj.path = "pages/index/index?eHouseId=" + eHouseId
					+ "&designerid="
					+ AccountManager.getInstance().getUser().getId();
		else
			miniProgramObj.path = "pages/index/index?houseId=" + houseId
					+ "&designerid="
					+ AccountManager.getInstance().getUser().getId();
		LogUtil.trace("path = " + miniProgramObj.path);
		WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
		msg.title = "家装指导手册";
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.img_share_manual_thumb);
		// The mini-program card uses a 128000 limit for its thumbnail, while the timeline web card
		// below uses 32000.
		msg.thumbData = Utils.getBitmapContent(bmp, 128000, true); // 避免超过128k，压缩
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction tag for this request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		wxapi.sendReq(req);
		// thumbData already holds the bytes returned by getBitmapContent, so the source bitmap is
		// recycled once the request is sent.
		bmp.recycle();
	}

	/**
	 * 分享朋友圈
	 */
	private void shareWXCircle() {
		if (TextUtils.isEmpty(houseId)&&TextUtils.isEmpty(eHouseId))
			return;
		WXWebpageObject webpage = new WXWebpageObject();
		// Both ids are always placed in the query; String.format writes "null" for a null id.
		webpage.webpageUrl = String
						.format("http://server.vendor.example/files/app6/guidanceManual/index.html?houseId=%s&eHouseId=%s&typesof=5&designerId=%s",
								houseId, eHouseId, AccountManager.getInstance()
								.getUser().getId());
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "家装指导手册";
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.img_share_manual_thumb);
		msg.thumbData = Utils.getBitmapContent(bmp, 32000, true); // 避免超过最大限制，压缩
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// WXSceneTimeline posts to Moments, while shareWX uses WXSceneSession for a chat.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		wxapi.sendReq(req);
		bmp.recycle();
	}
	
	private void recount() {
	}

	/**
	 * Opens the SDK circuit editor and turns its event codes into handler messages. Code -100
	 * opens distribution box settings with the result JSON, -1200 opens help, and -1000 starts a
	 * data sync. Codes 0 and -1201 post nothing, and any other code posts a failure toast.
	 */
	private void openHydroelectricPage() {
		
		MJSdk.getInstance(); // 确保MJSdk已初始化
		MJSdk.editOverallCircuitRemould(activity, houseBean._id, "_id", "HOUSE_DESIGN", null, new MJSdk.CallBackToAppListener(){
			
			@Override
			public void onEvent(String eventJson) {
				LogUtil.trace("editOverallCircuitRemould onEvent= " + eventJson);
				try {
					org.json.JSONObject jsonObject = new org.json.JSONObject(eventJson);
					int errorCode = jsonObject.optInt("errorCode");
					String errorMessage = jsonObject.optString("errorMessage");
					// The Message comes from the handler's pool; it is simply dropped in branches
					// that post nothing.
					Message message = mHandler.obtainMessage();
					if (errorCode == 0) {
					} else if (errorCode == -100) { //配电箱编辑
						message.what = OPEN_SETTING_WHAT;
						String settingJsonStr = jsonObject.optString("result");
						Bundle bundle = new Bundle();
						bundle.putString("settingJsonStr", settingJsonStr);
						message.setData(bundle);
						mHandler.sendMessage(message);
					} else if (errorCode == -1200) {
						message.what = OPEN_SOS_HELP_WHAT; // 求助拨打视频
						Bundle bundle = new Bundle();
						bundle.putString("url", jsonObject.optJSONObject("result").optString("url"));
						message.setData(bundle);
						mHandler.sendMessage(message);
					} else if (errorCode == -1201) {
						
					} else if (errorCode == -1000) {
						message.what = EDIT_HYDROELECTRIC_WHAT; 
						mHandler.sendMessage(message);
					} else {
						message.what = FAIL_WHAT;
						Bundle bundle = new Bundle();
						// Positive codes get a fixed prefix before the text; zero or negative
						// codes show errorMessage alone, which optString returns as "" when
						// missing.
						if (errorCode > 0)
							bundle.putString("message", (TextUtils.isEmpty(errorMessage) ? "打开水电错误提示：" : "打开水电错误提示：" + "，" + errorMessage));
						else
							bundle.putString("message", errorMessage);
						message.setData(bundle);
						mHandler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	
	// 云渲染申请，成功后弹出支付弹窗
	private void cloudRenderer() {
		JiaApplyCloudRendererRequest request = new JiaApplyCloudRendererRequest();
		request.setHouseId(houseBean.getId());
		new JiaBaseAsyncHttpTask(activity, request) {
			@Override
			public void onNormal(JiaBaseResponse responses, String msg,
					String result) {
				super.onNormal(responses, msg, result);
				LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
						.getInstance(activity);
				Intent intent = new Intent(
						"action_update_cloud_renderer");
				// The broadcast goes out before the result is checked, so local receivers are
				// notified even when the result is empty.
				localBroadcastManager.sendBroadcast(intent);
				if (!TextUtils.isEmpty(result)) {
					JiaCloudRendererBean cloudRendererBean = JSONObject
							.parseObject(result, JiaCloudRendererBean.class);
					// A result without a pay object only shows a toast.
					if (cloudRendererBean.pay != null) {
						payDialog(cloudRendererBean.id,
								cloudRendererBean.pay.goodsPrice);
					} else {
						ToastUtil.showMessage("支付信息获取失败。");
					}
				}
			}
		};
	}

	/**
	 * Built and shown on the first payDialog call; while it is non-null, later calls do nothing,
	 * whatever id or price they pass.
	 */
	JiaPayCloudRendererDialog payDialog;

	/**
	 * 支付弹窗
	 */
	private void payDialog(String id, double payPrice) {
		if (payDialog == null) {
			// After the pay dialog's callback runs, a notice is shown with a single confirm
			// button.
			payDialog = new JiaPayCloudRendererDialog(new CallBack<String>() {
				@Override
				public void execute() {
					super.execute();
					JiaBaseDialog dialog = new JiaBaseDialog(new CallBack() {
						@Override
						public void execute() {
							super.execute();
						}
					}, "云渲染申请已提交，该过程可能需要等待5分钟左右。", false);
					dialog.createAndShowDialog(activity);
					dialog.setConfirmText("知道了");
				}
			}, id, payPrice);
			payDialog.createAndShowDialog(activity);
		}
	}
	
	private void submit(int type) {
	}


	
	/**
	 * Created during construction on the main thread, so it is bound to the main looper and
	 * handleMessage runs on the UI thread, whichever thread the SDK callbacks use.
	 */
	MyHandler mHandler = new MyHandler();

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case EDIT_HYDROELECTRIC_WHAT:
					syncCircuitData(); // 同步水电数据
					break;
				case FAIL_WHAT:
					// Any progress dialog is closed before the error is shown.
					hideProgressDialog();
					ToastUtil.showMessage(msg.getData().getString("message"));
					break;
				case OPEN_SOS_HELP_WHAT: // 求助拨打视频
					IntentUtil.getInstance().toJiaSosHelpActivitys(activity,
							"http://server.vendor.example/files/tutorial/video_mjzx.html");
					break;
				case OPEN_SETTING_WHAT: // 配电箱设置
					// The settings JSON travels from the SDK event through the Message bundle to
					// the settings screen, together with houseBean.
					String settingJsonStr = msg.getData().getString("settingJsonStr");
					IntentUtil.getInstance().toJiaDistributionBoxSettingActivity(
							activity, houseBean, settingJsonStr);
					break;
				case SYNC_CIRCUIT_DATA: // 同步水电数据
					recount();
					break;
			}
		}
	}
	
	/**
	 * Syncs the house's circuit data through the SDK. Code 0 posts SYNC_CIRCUIT_DATA; other codes
	 * post FAIL_WHAT. For example, code 3 with "timeout" gives the sync-failed text followed by
	 * "，timeout", code 3 with no message gives the bare text, and a negative code shows
	 * errorMessage alone.
	 */
	private void syncCircuitData() {
		MJSdk.singleSyncHouseFileData(houseBean.getId(), "_id", new MJSdk.CallBackToAppListener(){
			
			@Override
			public void onEvent(String eventJson) {
				try {
					org.json.JSONObject jsonObject = new org.json.JSONObject(eventJson);
					int errorCode = jsonObject.optInt("errorCode");
					String errorMessage = jsonObject.optString("errorMessage");
					Message message = mHandler.obtainMessage();
					if (errorCode == 0) {
						// sendEmptyMessage posts a fresh message, so the one obtained above goes
						// unused on success.
						mHandler.sendEmptyMessage(SYNC_CIRCUIT_DATA);
					} else {
						message.what = FAIL_WHAT;
						Bundle bundle = new Bundle();
						if (errorCode > 0)
							bundle.putString("message", ("同步水电数据失败" + (TextUtils.isEmpty(errorMessage) ? "" : "，"+ errorMessage)));
						else
							bundle.putString("message", errorMessage);
						message.setData(bundle);
						mHandler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
	}

}
