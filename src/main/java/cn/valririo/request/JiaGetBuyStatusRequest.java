/*
 * Order-status query. The caller writes body.out_trade_no directly, since no setter exists.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

/**
 * 查询订单支付状态，返回 payState（SUCCESS 为已支付）
 */
public class JiaGetBuyStatusRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/pay/orderQuery";
    public Body body = new Body();

    public class Body {
        public String token = AccountManager.getInstance().getToken();
        /**
         * The only snake_case field here; callers assign it directly.
         */
        public String out_trade_no; // 订单号
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
