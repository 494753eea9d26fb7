package cn.valririo.util;

import cn.valririo.common.GPActionCode;

/**
 * 全局值：常量键名，以及运行中更新的路径和定位结果。
 */
public class GPValues {
    /**
     * 保存手机号的 SharedPreferences 名与键名，也是注册页返回手机号的 extra 名。
     */
    public static final String JIA_PHONE = "jia_phone";
    /**
     * 测量设置（取整开关）的 SharedPreferences 名与键名，与 MeasureDevice 读取的相同。
     */
    public static final String MEASURE_SETTING = "MEASURE_SETTING";
    /**
     * 设计师小程序码图片，%s 为设计师 id。
     */
    public static String WXXCX_QR_CODE_URL = GPActionCode.IP + "/wxcode/designer?id=%s";

    public static String RootPath;
    public static String ADDRESSJSON;
    public static String ADDRESS;
}
