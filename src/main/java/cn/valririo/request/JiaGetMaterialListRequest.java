package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

/**
 * 房间材料与施工项配置（缓存为 MaterialRoadWork）
 */
public class JiaGetMaterialListRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/budget/materialRoadWork";
    public Body body = new Body();

    @Override
    public String getRequestName() {
        return action;
    }

    public class Body {
        public String token = AccountManager.getInstance().getToken();
    }
}
