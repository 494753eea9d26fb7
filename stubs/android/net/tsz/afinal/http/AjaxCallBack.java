/* Stand-in for afinal's AjaxCallBack (net.tsz.afinal), which no registry serves: the result of a
   FinalHttp request, delivered on the main thread, written from this app's calls. */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    /** t is the response body as a String. */
    public void onSuccess(T t) {
    }

    /** errorNo is the HTTP status (0 when no response came); strMsg the body or the error. */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
