/* Stand-in for JMessage's RequestCallback, which no registry serves: a result code, its text and a
   result object. */
package cn.jpush.im.android.api.callback;

public abstract class RequestCallback<T> {
    public abstract void gotResult(int responseCode, String responseMessage, T result);
}
