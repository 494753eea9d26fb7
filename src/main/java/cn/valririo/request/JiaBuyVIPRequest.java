/*
 * Carries the order parameters for "/pay/unifiedOrder2". There are no setters, so callers assign
 * the public Body fields directly.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;
import cn.valririo.common.manager.AccountManager;

public class JiaBuyVIPRequest  extends JiaHttpRequest implements RequestBean{
	private String action = "/pay/unifiedOrder2";
	public Body body = new Body();

	@Override
	public String getRequestName() {
		return action;
	}

	public class Body {
		public String token = AccountManager.getInstance().getToken();
		public String code;
		public String goodId;
		/**
		 * Fixed to the loopback address unless a caller overwrites it.
		 */
		public String ip = "127.0.0.1";
		public String currentVersion;
		public String giftName;
		// 收件人地址
		public String giftAddress;
		// 收件人手机号
		public String giftPhone;
	}

}
