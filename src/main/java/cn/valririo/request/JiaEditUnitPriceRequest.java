/*
 * Updates one budget item through "/budget/updateCItem". The id is required, while price, name and
 * description are optional strings, each filled by its own setter. The token is read from
 * AccountManager at construction.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

/**
 * 修改项目属性(单价)
 */
public class JiaEditUnitPriceRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/budget/updateCItem";
    public Body body = new Body();

    public void setId(String id) {
        this.body.id = id;
    }

    public void setPrice(String price) {
        this.body.price = price;
    }

    public void setName(String name) {
        this.body.name = name;
    }

    public void setInfo(String info) {
        // The info text is stored as detailedDescription.
        this.body.detailedDescription = info;
    }

    public class Body {
        public String token = AccountManager.getInstance().getToken(); // 必须
        public String id; // 必须
        /**
         * Held as a string, so no numeric check happens here.
         */
        public String price;
        public String name;
        public String detailedDescription;
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
