package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.Utils;

/**
 * 版本检查：带上当前版本，服务端有更新的版本时才返回版本信息。
 */
public class JiaVersionUpdateRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/app/version";
    public Body body = new Body();

    @Override
    public String getRequestName() {
        return action;
    }

    public class Body {
        public String osType = "Android";
        public String packageName = Utils.getPackageName();
        public String versionNo = Utils.getVersionName();
    }
}
