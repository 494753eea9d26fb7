package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

/**
 * 同步本地报价清单到服务端
 */
public class JiaSaveBaoJiaRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/budget/saveQuotation";
    public Body body = new Body();

    public void setHouseId(String houseId) {
        this.body.houseId = houseId;
    }

    public void setReport(String report) {
        this.body.report = report;
    }

    public class Body {
        public String token = AccountManager.getInstance().getToken();
        public String houseId;
        public String report; // 报价清单 json
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
