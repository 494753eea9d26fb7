/* Stand-in for JMessage's BasicCallback, which no registry serves: the result of a JMessageClient
   call, 0 meaning success. */
package cn.jpush.im.api;

public abstract class BasicCallback {
    public abstract void gotResult(int responseCode, String responseMessage);
}
