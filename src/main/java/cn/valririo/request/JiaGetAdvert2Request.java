/*
 * Advert fetch that reports the locally cached advert id along with the token.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

/**
 * 开屏广告：带上本地已缓存的广告 id
 */
public class JiaGetAdvert2Request extends JiaHttpRequest implements RequestBean {
    private String action = "/advert/get";
    public Body body = new Body();

    /**
     * The setter name uses a lower-case i but writes advertId. Left unset, advertId is null.
     */
    public void setAdvertid(String advertId) {
        this.body.advertId = advertId;
    }

    @Override
    public String getRequestName() {
        return action;
    }

    public class Body {
        public String token = AccountManager.getInstance().getToken();
        public String advertId;
    }
}
