/*
 * Records app usage events with the Umeng MobclickAgent analytics SDK, one static method per user
 * action. Each method is guarded by the constant ANALYTICS_ENABLED and sends a fixed event id that
 * often differs from the method name. The methods before ShowCAD send a plain event with the label
 * "JalreZa" through onEvent. ShowCAD and every method after it instead use onEventValue with a
 * one-entry attribute map, whose key is a Chinese label for the screen or action and whose value
 * is "1", plus a numeric value of 1.
 */
package cn.valririo.util;

import android.app.Activity;
import android.content.Context;

import cn.valririo.toolkit.BaseActivity;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UmengAppUtil {
	
	/**
	 * A compile-time constant; setting it to false turns every method here into a no-op.
	 */
	private final static boolean ANALYTICS_ENABLED = true;

	/**
	 * The parameter type varies between BaseActivity, Activity and Context across this class; each
	 * method simply hands it to the SDK as the event's context.
	 */
	public static void mjlfSet(BaseActivity activity) {
		if (ANALYTICS_ENABLED) {
			// Every event in this class carries the same label, "JalreZa".
			MobclickAgent.onEvent(activity, "mjlf_set", "JalreZa");
		}
	}
	/**
	 * 开通VIP
	 */
	public static void openVip(Context context) {
		if (ANALYTICS_ENABLED) {
			// Event id "vip" counts activations, kept apart from the renewal event below.
			MobclickAgent.onEvent(context, "vip", "JalreZa");
		}
	}
	
	/**
	 * 续费VIP
	 */
	public static void renewalVip(Context context) {
		if (ANALYTICS_ENABLED) {
			// "renewal_vip" is its own event id, so renewals and first activations are counted
			// separately.
			MobclickAgent.onEvent(context, "renewal_vip", "JalreZa");
		}
	}
	
	/**
	 * 首页主界面第一个按钮
	 */
	public static void home_photo(Context context){
		if (ANALYTICS_ENABLED) {
			MobclickAgent.onEvent(context, "home_photo", "JalreZa");
		}
	}
	
    /**
     * 首页主界面点击蓝牙按钮
     */
    public static void buyBluetooth(Context context){
          if (ANALYTICS_ENABLED) {
                  // The event id "buyBlue" differs from the method name; reports list the event
                  // under the id.
                  MobclickAgent.onEvent(context, "buyBlue", "JalreZa");
          }
    }
    
    /**
     * 首页主界面点击设置平面图模版
     */
    public static void setDrawingTemplate(Context context){
          if (ANALYTICS_ENABLED) {
                  // Sent under the id "setDrawing".
                  MobclickAgent.onEvent(context, "setDrawing", "JalreZa");
          }
    }
    /**
	 * 设置工程价格模版
	 */
	public static void setProjectPriceTemplate(Context context) {
		if (ANALYTICS_ENABLED) {
			// Sent under the id "setPrice", separate from the drawing template event above.
			MobclickAgent.onEvent(context, "setPrice", "JalreZa");
		}
	}
    /**
     * 首页主界面点击推荐给好友
     */
    public static void recommendToAll(Context context){
          if (ANALYTICS_ENABLED) {
                  // The id is "recommend", not the method name.
                  MobclickAgent.onEvent(context, "recommend", "JalreZa");
          }
    }
    
    /**
     * 首页主界面点击意见反馈
     */
    public static void ideaFeedback(Context context){
          if (ANALYTICS_ENABLED) {
                  // The id is "idea".
                  MobclickAgent.onEvent(context, "idea", "JalreZa");
          }
    }
    
    /**
     * 添加新户型
     * @param activity
     */
	public static void AddNewHouse(Activity activity) {
		if (ANALYTICS_ENABLED) {
			// This id, "AddNewHouse_Android", is the only one in the class that carries a platform
			// suffix.
			MobclickAgent.onEvent(activity, "AddNewHouse_Android", "JalreZa");
		}
	}
	public static void measure_view(BaseActivity activity){//记录一次视觉测距的会话
		if (ANALYTICS_ENABLED) {
			// The view measuring and bird's-eye measuring sessions use distinct ids,
			// "measure_view" and "measure_bird".
			MobclickAgent.onEvent(activity, "measure_view", "JalreZa");
		}
	}
	public static void measure_bird(BaseActivity activity){//记录一次鸟瞰测距的会话
		if (ANALYTICS_ENABLED) {
			MobclickAgent.onEvent(activity, "measure_bird", "JalreZa");
		}
	}
	public static void intelligenceMeasure(BaseActivity activity){//智能测量一次会话记一次
		if (ANALYTICS_ENABLED) {
			// The id is "intelligence"; intelligenceLayout below uses "layout", so the two are
			// counted apart.
			MobclickAgent.onEvent(activity, "intelligence", "JalreZa");
		}
	}
	public static void Show3D(BaseActivity activity){//3D进入一次会话记一次
		if (ANALYTICS_ENABLED) {
			// The id "3D" is separate from "Design3D", which ShowDesign3D sends through
			// onEventValue.
			MobclickAgent.onEvent(activity, "3D", "JalreZa");
		}
	}
	public static void originalDrawings(BaseActivity activity){//切换平面图一次会话记一次
		if (ANALYTICS_ENABLED) {
			MobclickAgent.onEvent(activity, "originalDrawings", "JalreZa");
		}
	}
	public static void areaList(BaseActivity activity){//切换工程清单一次会话记一次
		if (ANALYTICS_ENABLED) {
			// Project list switches are sent as "areaList"; entering the circuit project list is
			// "circuitList".
			MobclickAgent.onEvent(activity, "areaList", "JalreZa");
		}
	}
	public static void photo(BaseActivity activity){//拍照一次会话记一次
		if (ANALYTICS_ENABLED) {
			// Plain "photo" event; the upload events home_upPhoto and upPhoto are separate ids
			// sent with attribute maps.
			MobclickAgent.onEvent(activity, "photo", "JalreZa");
		}
	}
	public static void downlodeDrawing(BaseActivity activity){//导出一次会话记一次
		if (ANALYTICS_ENABLED) {
			// The ids keep the method's spelling, "downlodeDrawing" and "downlodeCAD", so reports
			// must be searched by those exact strings.
			MobclickAgent.onEvent(activity, "downlodeDrawing", "JalreZa");
		}
	}
	public static void downlodeCAD(BaseActivity activity){//下载一次会话记一次
		if (ANALYTICS_ENABLED) {
			MobclickAgent.onEvent(activity, "downlodeCAD", "JalreZa");
		}
	}
	public static void budget(BaseActivity activity){//预算概算一次会话记一次
		if (ANALYTICS_ENABLED) {
			MobclickAgent.onEvent(activity, "budget", "JalreZa");
		}
	}
	public static void materialsalculate(BaseActivity activity){//材料精算一次会话记一次
		if (ANALYTICS_ENABLED) {
			// The id is the shortened "materials", not the method name.
			MobclickAgent.onEvent(activity, "materials", "JalreZa");
		}
	}
	public static void intelligenceLayout(BaseActivity activity){//智能布局一次会话记一次
		if (ANALYTICS_ENABLED) {
			MobclickAgent.onEvent(activity, "layout", "JalreZa");
		}
	}
	public static void circuit(BaseActivity activity){//电路改造一次会话记一次
		if (ANALYTICS_ENABLED) {
			MobclickAgent.onEvent(activity, "circuit", "JalreZa");
		}
	}
	public static void circuitList(BaseActivity activity){//进入一次工程清单会话记一次
		if (ANALYTICS_ENABLED) {
			MobclickAgent.onEvent(activity, "circuitList", "JalreZa");
		}
	}
	public static void syn(BaseActivity activity){//同步数据一次会话记一次
		if (ANALYTICS_ENABLED) {
			// Counts sync runs; the sync itself is not started here.
			MobclickAgent.onEvent(activity, "syn", "JalreZa");
		}
	}
	public static void shared(BaseActivity activity){//分享一次会话记一次
		if (ANALYTICS_ENABLED) {
			MobclickAgent.onEvent(activity, "shared", "JalreZa");
		}
	}
	public static void wx(BaseActivity activity){//微信一次分享会话记一次
		if (ANALYTICS_ENABLED) {
			// The WeChat share ("wx") and the Moments share ("pyq") are separate from the general
			// "shared" event.
			MobclickAgent.onEvent(activity, "wx", "JalreZa");
		}
	}
	public static void pyq(BaseActivity activity){//朋友圈一次分享会话记一次
		if (ANALYTICS_ENABLED) {
			MobclickAgent.onEvent(activity, "pyq", "JalreZa");
		}
	}
	public static void ShowCAD(BaseActivity activity){//进入CAD一次会话记一次活跃
		if (ANALYTICS_ENABLED) {
			 // A new map is built per call; its single key names the floor plan screen, and the
			 // final argument 1 is the numeric value attached to the "CAD" event.
			 Map<String, String> map = new HashMap<String, String>();
			 map.put("平面图", "1");
			   MobclickAgent.onEventValue(activity, "CAD", map, 1);
		 }
	}
	public static void draft(BaseActivity activity){//进入草图一次会话记一次活跃
		if (ANALYTICS_ENABLED) {
			Map<String, String> map = new HashMap<String,String>();
			map.put("草图", "1");
			// Same pattern as ShowCAD: one attribute, value "1", numeric value 1, under event id
			// "draft".
			MobclickAgent.onEventValue(activity, "draft", map, 1);
		}
	}
	public static void ShowDesign2D(BaseActivity activity){//进入设计图2D一次会话记一次活跃
		if (ANALYTICS_ENABLED) {
			Map<String, String> map = new HashMap<String,String>();
			map.put("平面布局-2d", "1");
			// The 2D and 3D layout views differ only in map key and event id, "Design2D" versus
			// "Design3D".
			MobclickAgent.onEventValue(activity, "Design2D", map, 1);
		}
	}
	public static void ShowDesign3D(BaseActivity activity){//进入设计图3D一次会话记一次活跃
		if (ANALYTICS_ENABLED) {
			Map<String, String> map = new HashMap<String,String>();
			map.put("平面布局-3d", "1");
			MobclickAgent.onEventValue(activity, "Design3D", map, 1);
		}
	}
	public static void home_upPhoto(BaseActivity activity){//随手量上传照片一次会话记一次活跃
		if (ANALYTICS_ENABLED) {
			Map<String, String> map = new HashMap<String,String>();
			map.put("随手量上传照片", "1");
			// The map key marks an upload from the quick measure screen, while upPhoto below sends
			// "upPhoto" with a different key.
			MobclickAgent.onEventValue(activity, "home_upPhoto", map, 1);
		}
	}

	public static void measure(BaseActivity activity){//点击测距一次会话记一次活跃
		if (ANALYTICS_ENABLED) {
			Map<String, String> map = new HashMap<String,String>();
			map.put("测距", "1");
			// This "measure" event uses the attribute map form, unlike the plain "measure_view"
			// and "measure_bird" events.
			MobclickAgent.onEventValue(activity, "measure", map, 1);
		}
	}
	public static void memo(BaseActivity activity){//点击备忘录一次会话记一次活跃
		if (ANALYTICS_ENABLED) {
			Map<String, String> map = new HashMap<String,String>();
			map.put("备忘录", "1");
			MobclickAgent.onEventValue(activity, "memo", map, 1);
		}
	}
	public static void sms(BaseActivity activity){//点击短信分享一次会话记一次活跃
		if (ANALYTICS_ENABLED) {
			Map<String, String> map = new HashMap<String,String>();
			map.put("短信分享", "1");
			// Text message sharing is counted here under "sms", outside the "shared", "wx" and
			// "pyq" events.
			MobclickAgent.onEventValue(activity, "sms", map, 1);
		}
	}
	public static void upPhoto(BaseActivity activity){//点击上传照片一次会话记一次活跃
		if (ANALYTICS_ENABLED) {
			Map<String, String> map = new HashMap<String,String>();
			map.put("上传照片", "1");
			MobclickAgent.onEventValue(activity, "upPhoto", map, 1);
		}
	}
	public static void ShowVCAD(BaseActivity activity){//进入VCAD一次会话记一次活跃
		if (ANALYTICS_ENABLED) {
			Map<String, String> map = new HashMap<String,String>();
			map.put("立面图", "1");
			// The map key names the elevation drawing; the event id is "VCAD", separate from
			// "CAD".
			MobclickAgent.onEventValue(activity, "VCAD", map, 1);
		}
	}
}
