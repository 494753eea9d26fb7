package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

/**
 * 把户型协同给另一个账号（按手机号）
 */
public class JiaShareFileRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/house/share";
    public Body body = new Body();

    public void setHouseId(String houseId) {
        this.body.houseId = houseId;
    }

    public void setReceiver(String receiver) {
        this.body.receiver = receiver;
    }

    public class Body {
        public String token = AccountManager.getInstance().getToken();
        public String houseId;
        public String receiver; // 接收人手机号
    }

    @Override
    public String getRequestName() {
        return action;
    }
}
