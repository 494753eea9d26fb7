/*
 * Delete request carrying only the token and the item id.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

/**
 * 删除自定义项目（报价模板、需求中的增项）
 */
public class JiaDelCustomItemRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/budget/deleteCItem";
    public Body body = new Body();

    /**
     * The id is required, but nothing here checks it; a request built without this call carries
     * null.
     */
    public void setCustomItemId(String customItemId) {
        this.body.customItemId = customItemId;
    }

    public class Body {
        public String token = AccountManager.getInstance().getToken();
        public String customItemId; // 必须
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
