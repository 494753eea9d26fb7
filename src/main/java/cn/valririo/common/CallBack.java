/*
 * Adapter with empty overloads; a caller overrides only the variant it invokes, as FragmentUtil
 * does with execute(T).
 */
package cn.valririo.common;

public class CallBack<T> {

    public void execute() {
    }

    public void execute(int position) {
    }

    public void execute(T t) {
    }

    public void execute(T first, T second) {
    }

    public void execute(T t, int position) {
    }

    public void cancel() {

    }
}
