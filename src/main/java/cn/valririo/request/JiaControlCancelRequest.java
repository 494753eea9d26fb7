/*
 * Describes the device to "/app/showBtn". The Body constructor fills the OS type, package name,
 * version name and device identifier once, when the request is created. Because the fields are
 * final, nothing can change them afterwards.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.Utils;

/**
 *  审核中取消作品
 */
public class JiaControlCancelRequest extends JiaHttpRequest implements RequestBean {

    private String action = "/app/showBtn";
    Body body = new Body();

    @Override
    public String getRequestName() {
        return action;
    }

    class Body {
        private final String osType;    // 手机类型
        private final String packageName; // 打包名
        private final String currentVersion; // 版本号
        private final String deviceId;      // 手机唯一标识

        Body() {
            // The OS type is a fixed literal; the other three values come from Utils.
            this.osType = "Android";
            this.packageName = Utils.getPackageName();
            this.currentVersion = Utils.getVersionName();
            this.deviceId = Utils.getIMEI();
        }
    }
}
