/*
 * Shared base holding only cmd, which stays null until setCmd is called.
 */
package cn.valririo.request;

/**
 * 所有接口请求的基类。子类声明自己的 action 和 body；cmd 为 "get" 时以 GET 发送，否则 POST。
 */
public class JiaHttpRequest {
    protected String cmd;

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }
}
