/*
 * Sends one SDK request per instance and routes the JSON reply to overridable hooks. The
 * constructor starts the work: it checks the network, shows the progress dialog, then runs send on
 * a background task that serializes the bean with Gson and stores the raw reply. When that task
 * ends, handleResponse dispatches to onNormal, onError or a re-login dialog, and onFinish hides
 * the dialog.
 */
package cn.valririo.http;

import android.content.Context;
import android.text.TextUtils;

import cn.jalreza.lib.MJSdk;
import cn.valririo.bean.MJSdkReqBean;
import cn.valririo.bean.RequestBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.GPActionCode;
import cn.valririo.common.LogUtil;
import cn.valririo.common.Utils;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.common.manager.AppManager;
import cn.valririo.dialog.JiaBaseDialog;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseActivity;
import cn.valririo.toolkit.IntentUtil;
import cn.valririo.util.EmptyUtils;
import cn.valririo.util.GSONUtil;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalreza.homedraw.MyDataCenter;
import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class JiaBaseAsyncHttpTask<T extends RequestBean> {
    protected Context context = AppManager.getApplication();
    protected BaseActivity activity;
    protected RequestBean requestBean;
    private String response;
    /**
     * These are shared by all instances: the count grows with every constructed task, and the name
     * is that of the latest one, so the 1003 toast shows that request.
     */
    private static int requestCount = 0;
    private static String lastRequestName = "";

    public JiaBaseAsyncHttpTask(BaseActivity activity, RequestBean requestBean) {
        this.activity = activity;
        this.requestBean = requestBean;
        lastRequestName = requestBean.getRequestName();
        requestCount++;
        LogUtil.trace("HomeApp", "request ---------" + requestBean.getRequestName());
        // The request starts inside the constructor, so the onStart and onNoNet overrides run
        // before a subclass constructor body has assigned its fields.
        toCheckNet();
    }

    private void toCheckNet() {
        if (!Utils.isNetWorkAvailable(context)) {
            // With no network, no dialog opens and no task runs, so onFinish is never reached.
            onNoNet();
            return;
        }
        onStart();
        toSendHttp();
    }

    public void onStart() {
        if (activity != null) {
            activity.showProgressDialog();
        }
    }

    private void toSendHttp() {
        new BaseSimpleTask<Void>() {
            @Override
            protected Void myDoInBackground(Object... params) {
                JiaBaseAsyncHttpTask.this.send(JiaBaseAsyncHttpTask.this.requestBean);
                return null;
            }

            @Override
            protected void myOnPostExecute(Void result) {
                // A reply judged empty skips parsing, and onFinish runs either way to hide the
                // dialog opened in onStart.
                if (!EmptyUtils.isEmpty(JiaBaseAsyncHttpTask.this.response)) {
                    try {
                        JiaBaseAsyncHttpTask.this.handleResponse(JiaBaseAsyncHttpTask.this.requestBean.getRequestName(),
                                JiaBaseAsyncHttpTask.this.response);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
                JiaBaseAsyncHttpTask.this.onFinish();
            }

            @Override
            protected void myOnPreExecute() {

            }
        }.execute();
    }

    public void send(RequestBean bean) {
        // The per-request hook fires first, and the network is checked a second time, so onNoNet
        // can still fire if the connection dropped after the constructor's check.
        onStart(bean.getRequestName());
        if (Utils.isNetWorkAvailable(context)) {
            String request = new Gson().toJson(bean);
            LogUtil.trace("devlog", "request ---------" + request);
            try {
                // A failing SDK call is only logged, which leaves response unset.
                response = MJSdk.getInstance().Execute(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            onNoNet();
        }
    }

    /**
     * 解析返回结果，按错误码分发
     *
     * @param requestName 请求名
     * @param result      返回内容
     */
    private void handleResponse(String requestName, String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // optInt yields 0 when errorCode is absent, so a reply without it counts as success if
            // it has a result.
            int errorCode = jsonObject.optInt("errorCode");
            String errorMessage = jsonObject.optString("errorMessage");
            String responseText = jsonObject.optString("result");
            LogUtil.trace("devlog", "result ---------" + result);
            // Success needs a non-empty result other than the literal text null. For example,
            // {"errorCode":0,"result":"null"} falls to the last branch and reaches onError with
            // code "0".
            if (errorCode == 0 && !TextUtils.isEmpty(responseText) && !TextUtils.equals(responseText, "null")) {
                // The response class is looked up by request name. A parse failure is only logged,
                // so onNormal may receive a null bean alongside the raw result text.
                Class responseClass = GPActionCode.findClass(requestName);
                JiaBaseResponse responseBean = null;
                try {
                    responseBean = GSONUtil.getResponseBean(responseText, responseClass);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                onNormal(responseBean, errorMessage, responseText);
            } else if (errorCode == 401) {
                // The session-expired dialog's confirm action ends the analytics session, sends
                // the SDK logout, clears the account, opens login and finishes the activity.
                // onError is not called for this code.
                new JiaBaseDialog(new CallBack() {
                    @Override
                    public void execute() {
                        MobclickAgent.onProfileSignOff();
                        MobclickAgent.onKillProcess(activity);
                        //退出当前账号
                        final MJSdkReqBean.SdkLogoutReq logoutReq = new MJSdkReqBean.SdkLogoutReq();
                        MJSdk.getInstance().Execute(logoutReq.getString());
                        AccountManager.getInstance().logout(activity);
                        IntentUtil.getInstance().toJiaLoginActivity(activity);
                        activity.finish();
                    }
                }, "登录状态失效，请重新登录", true).createAndShowDialog(activity);
            } else {
                if (errorCode == 1003) {
                    // For 1003 the request name replaces the message and appears as the action
                    // part of the toast.
                    errorMessage = requestName;
                }
                onError(String.valueOf(errorCode), errorMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Invalid JSON becomes code -1 with an empty message, so onError falls back to
            // code-based text.
            onError("-1", "");
        }
    }

    public void onFinish() {
        if (activity != null) {
            activity.hideProgressDialog();
        }
    }

    public void onNoNet() {
        ToastUtil.showMessage(R.string.network_connection_unavailable);
    }

    public void onFailure() {
        ToastUtil.showMessage(R.string.network_connection_unavailable);
    }

    public void onNormal(JiaBaseResponse resp, String errorMsg, String body) {
    }

    public void onStart(String requestName) {
    }

    public void onError(String errorCode, String errorMessage) {
        if (errorCode.equals("401")) {
            MobclickAgent.onProfileSignOff();
            if (activity != null) {
                MobclickAgent.onKillProcess(activity);
            }
        }
        if (errorCode.equals("1003")) {
            String errorMsg = MyDataCenter.getInstance().GetNetworkErrMsg(errorCode);
            ToastUtil.showMessage("次数:/" + requestCount + "/cmd:" + lastRequestName + "/" + errorMsg +
                    "/action:" + errorMessage);
        } else if (errorMessage == null || errorMessage.isEmpty()) {
            // Without a server message, the code is looked up in the data center. When that lookup
            // returns null, the generic text with the code is shown.
            String errorMsg = MyDataCenter.getInstance().GetNetworkErrMsg(errorCode);
            if (null != errorMsg) {
                ToastUtil.showMessage("error://" + errorCode + "/" + errorMsg);
            } else {
                ToastUtil.showMessage(String.format("网络连接出现错误，错误码：%s", errorCode));
            }
        } else {
            ToastUtil.showMessage(errorMessage);
        }
    }
}
