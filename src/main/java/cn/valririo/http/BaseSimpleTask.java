/*
 * Runs work off the main thread through a fresh AsyncTask whose three callbacks only forward to
 * the subclass hooks; just myDoInBackground must be implemented.
 */
package cn.valririo.http;

import android.os.AsyncTask;

/**
 * 后台任务：myDoInBackground 在后台线程执行，myOnPreExecute / myOnPostExecute 在主线程执行。
 */
public abstract class BaseSimpleTask<T> {

    protected abstract T myDoInBackground(Object... params);

    protected void myOnPreExecute() {
    }

    protected void myOnPostExecute(T result) {
    }

    public void execute(Object... params) {
        // A new AsyncTask for each call on the shared thread pool, so calls may overlap and one
        // task object can be executed repeatedly.
        new AsyncTask<Object, Void, T>() {
            @Override
            protected void onPreExecute() {
                myOnPreExecute();
            }

            @Override
            protected T doInBackground(Object... args) {
                return myDoInBackground(args);
            }

            @Override
            protected void onPostExecute(T result) {
                myOnPostExecute(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
