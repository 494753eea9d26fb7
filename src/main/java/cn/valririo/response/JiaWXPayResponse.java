package cn.valririo.response;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 下单返回的微信支付参数，用来组装 PayReq。
 */
public class JiaWXPayResponse {
    public String orderId;
    public String appid;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    // 微信的字段名是 package，与关键字冲突
    @JSONField(name = "package", alternateNames = {"packageValue"})
    public String packageValue;
    public String sign;
}
