/*
 * Uploads a house's locally stored requirement list and then its quotation list to the server, one
 * after the other, and calls the shared OnSynchListener when the chain ends. synchDB checks the
 * network and the in-progress flags, records the house id and starts synchReport; both its skip
 * path and each of its request outcomes lead into synchBaojia, whose skip path and request
 * outcomes all call listener.complete. A successful upload saves the record back with isEditSynch
 * set to 1 and sends a local "action_update_house" broadcast. The single shared instance carries
 * the flags, house id and listener between calls.
 */
package cn.valririo.util;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.valririo.bean.JiaBaoJiaBean;
import cn.valririo.bean.ReportInfoModel;
import cn.valririo.common.LogUtil;
import cn.valririo.common.SPBaoJiaUtil;
import cn.valririo.common.SPNeedReportUtil;
import cn.valririo.common.Utils;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.listener.OnSynchListener;
import cn.valririo.request.JiaSaveBaoJiaRequest;
import cn.valririo.request.JiaSaveNeedReportRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseActivity;

import com.alibaba.fastjson.JSONObject;
import com.jalreza.utils.ToastUtil;

public class SynchUtil {
	// 同步请求标识
	private boolean baojiaIsSynch,
			reportIsSynch, isShowDialog;
	// 房屋相关ID
	private String houseId;
	private OnSynchListener listener;
	private BaseActivity activity;
	/**
	 * The activity passed to the latest getInstance call is the one used.
	 */
	public static SynchUtil mInstance;
	
	private SynchUtil(BaseActivity _activity) {
		this.activity = _activity;
	}

	/**
	 * The first call creates the instance; later calls only swap in the given activity, so the
	 * flags, house id and listener carry over.
	 */
	public static SynchUtil getInstance(BaseActivity _activity) {
		if (mInstance == null) {
			mInstance = new SynchUtil(_activity);
		} else {
			mInstance.activity = _activity;
		}
		return mInstance;
	}
	public void setOnSynchListener(OnSynchListener l) {
		listener = l;
	}

	/**
	 * 依次同步需求、报价数据,完成后回调已设置的 OnSynchListener
	 * 
	 * @param _isShowDialog
	 *            正在同步时是否提示
	 * @param _houseId
	 *            房屋id
	 */
	public void synchDB(boolean _isShowDialog, String _houseId) {
		// Without a network the listener is still notified, so a caller waiting for completion
		// gets its callback.
		if (!Utils.isNetWorkAvailable(activity)) {
			ToastUtil.showMessage("网络连接失败，无法同步...");
			if (listener != null) {
				listener.complete();
			}
			return;
		}
		isShowDialog = _isShowDialog;
		// A running sync makes this call return early; the listener is notified only when a
		// message was requested and a listener is set.
		if (reportIsSynch || baojiaIsSynch) {
			LogUtil.trace("数据正在同步中...");
			if (isShowDialog&&listener!=null) {
				ToastUtil.showMessage("数据正在同步中...");
				if (listener != null) {
					listener.complete();
				}
			}
			return;
		}
		// houseId is assigned only after both guards, so a rejected call leaves the running sync's
		// house id unchanged.
		houseId = _houseId;
		synchReport();
	}

	/**
	 * 需求同步数据到服务器
	 */
	private void synchReport() {
		// 获得保存在本地的需求清单
		String reportInfo = SPNeedReportUtil.getInstance(activity).getSP(
				"reportInfo_" + houseId);
		// The request is sent only when a record exists, its isEditSynch is 0 and its uid equals
		// the current user's id; any other case goes straight to the quotation step.
		final ReportInfoModel reportInfoModel = JSONObject.parseObject(
				reportInfo, ReportInfoModel.class);
		// 判断同步开关
		if (reportInfoModel == null
				|| reportInfoModel.isEditSynch != 0|| !TextUtils.equals(reportInfoModel.uid,
								AccountManager.getInstance().getUserId())) {
			LogUtil.trace("数据同步完成，需求无需同步...");
			// 开始同步报价清单
			synchBaojia();
			return;
		}
		JiaSaveNeedReportRequest reportRequest = new JiaSaveNeedReportRequest();
		reportRequest.setHouseId(houseId);
		reportRequest.setReport(reportInfo);

		// onStart sets reportIsSynch, the flag synchDB checks to reject overlapping calls; every
		// completion callback below clears it before moving on.
		new JiaBaseAsyncHttpTask(activity, reportRequest) {

			@Override
			public void onStart() {
				reportIsSynch = true;
			}

			@Override
			public void onNormal(JiaBaseResponse response, String errorMsg,
					String body) {
				super.onNormal(response, errorMsg, body);
				// 设置同步成功
				reportInfoModel.isEditSynch = 1;
				// isEditSynch was set to 1 just before serializing, so the saved copy no longer
				// passes the check above and later runs skip this record.
				String jsonStr = JSONObject.toJSONString(reportInfoModel);
				SPNeedReportUtil.getInstance(activity).setSP(
						"reportInfo_" + houseId, jsonStr);
				// The extra "hasDemandR" = 1 tells receivers that the requirement list was
				// uploaded.
				Intent intent = new Intent("action_update_house");
				intent.putExtra("hasDemandR", 1);
				LocalBroadcastManager.getInstance(activity)
						.sendBroadcast(intent);
				reportIsSynch = false;
				// 开始同步报价清单
				synchBaojia();
			}

			@Override
			public void onNoNet() {
				// On failure the stored record keeps isEditSynch 0, so the next synchDB retries
				// it; the quotation step still runs.
				super.onNoNet();
				reportIsSynch = false;
				LogUtil.trace("数据同步完成，需求同步失败...");
				// 开始同步报价清单
				synchBaojia();
			}

			@Override
			public void onFailure() {
				super.onFailure();
				reportIsSynch = false;
				LogUtil.trace("数据同步完成，需求同步失败...");
				// 开始同步报价清单
				synchBaojia();
			}

			@Override
			public void onError(String errorCode, String errorMessage) {
				super.onError(errorCode, errorMessage);
				reportIsSynch = false;
				LogUtil.trace("数据同步完成，需求同步失败...");
				// 开始同步报价清单
				synchBaojia();
			}
		};
	}
	
	/**
	 * 报价清单同步服务器
	 */
	private void synchBaojia() {
		// 本地获取
		String baojiaInfo = SPBaoJiaUtil.getInstance(activity).getSP("baojiaInfo_" + houseId);
		// Same gate as the requirement step: upload only for an existing record with isEditSynch 0
		// whose uid matches the current user, otherwise finish at once.
		final JiaBaoJiaBean baoJiaModel = JSONObject.parseObject(baojiaInfo,
				JiaBaoJiaBean.class);
		if (baoJiaModel == null|| baoJiaModel.isEditSynch != 0|| !TextUtils.equals(baoJiaModel.uid,
						AccountManager.getInstance().getUserId())) {
			LogUtil.trace("数据同步完成，报价无需同步...");
			if (listener != null) {
				listener.complete();
			}
			return;
			
		}

		JiaSaveBaoJiaRequest baojiaRequest = new JiaSaveBaoJiaRequest();
		baojiaRequest.setHouseId(houseId);
		baojiaRequest.setReport(baojiaInfo);
		// baojiaIsSynch is held from onStart until a completion callback, so synchDB rejects new
		// calls for that whole time.
		new JiaBaseAsyncHttpTask(activity, baojiaRequest) {
			@Override
			public void onStart() {
				baojiaIsSynch = true;
			}

			@Override
			public void onNormal(JiaBaseResponse response, String errorMsg,
					String body) {
				super.onNormal(response, errorMsg, body);
				// 设置同步成功
				baoJiaModel.isEditSynch = 1;
				String jsonStr = JSONObject.toJSONString(baoJiaModel);
				SPBaoJiaUtil.getInstance(activity).setSP(
						"baojiaInfo_" + houseId, jsonStr);
				Intent intent = new Intent("action_update_house");
				// The extra "hasQuotationR" = 1 tells receivers that the quotation list was
				// uploaded.
				intent.putExtra("hasQuotationR", 1);
				LocalBroadcastManager.getInstance(activity)
						.sendBroadcast(intent);
				baojiaIsSynch = false;
				LogUtil.trace("数据同步完成...");
				if (listener != null) {
					listener.complete();
				}
			}

			@Override
			public void onNoNet() {
				super.onNoNet();
				// The quotation record stays at isEditSynch 0 and is retried on the next run; the
				// listener is still called so the caller's completion handling runs.
				baojiaIsSynch = false;
				LogUtil.trace("数据同步完成，报价同步失败...");
				if (listener != null) {
					listener.complete();
				}
			}

			@Override
			public void onFailure() {
				super.onFailure();
				baojiaIsSynch = false;
				LogUtil.trace("数据同步完成，报价同步失败...");
				if (listener != null) {
					listener.complete();
				}
			}

			@Override
			public void onError(String errorCode, String errorMessage) {
				super.onError(errorCode, errorMessage);
				baojiaIsSynch = false;
				LogUtil.trace("数据同步完成，报价同步失败...");
				if (listener != null) {
					listener.complete();
				}
			}
		};
	}
}
