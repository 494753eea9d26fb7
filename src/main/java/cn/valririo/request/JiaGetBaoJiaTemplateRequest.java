/*
 * Quotation-template fetch that setIsOther can narrow to extra items.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

/**
 * 报价模板（按分组的报价项目）
 */
public class JiaGetBaoJiaTemplateRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/budget/quotationTemplate";
    public Body body = new Body();

    // 只查询增项
    public void setIsOther() {
        // Only switches the filter on. No setter returns it to 0, so the full template needs a
        // fresh request.
        this.body.isOther = 1;
    }

    public class Body {
        public String token = AccountManager.getInstance().getToken();
        public int isOther; // 1 只取增项
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
