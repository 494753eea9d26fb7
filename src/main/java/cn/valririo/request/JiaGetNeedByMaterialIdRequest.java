/*
 * Looks up the items under one material through "/budget/getMaterialCItem", with the token
 * captured at construction.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

/**
 * 通过物料 id 获取物料需求
 */
public class JiaGetNeedByMaterialIdRequest  extends JiaHttpRequest implements RequestBean {
    private String action = "/budget/getMaterialCItem";
    public Body body = new Body();

    public void setMaterialId(String materialId) {
        // The material id is stored in Body under the name pId.
        this.body.pId = materialId;
    }

    public class Body {
        public String token = AccountManager.getInstance().getToken(); // 必须
        public String pId; // 必须
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
