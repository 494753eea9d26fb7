package cn.valririo.response;

import java.io.Serializable;

/**
 * 接口返回的基类：errorCode 为 0 表示成功。
 */
public class JiaBaseResponse implements Serializable {
    protected int errorCode;
    protected String errorMessage;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
