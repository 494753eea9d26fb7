/*
 * Single-method contract; each request type returns its own action path.
 */
package cn.valririo.bean;

/**
 * 请求：以 Gson 序列化后交给 MJSdk.Execute 发送，getRequestName 即接口路径（action）。
 */
public interface RequestBean {
    String getRequestName();
}
