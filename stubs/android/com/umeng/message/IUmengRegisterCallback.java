/* Stand-in for Umeng push's IUmengRegisterCallback, which no registry serves: the result of
   PushAgent.register. */
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errorCode, String errorDesc);
}
