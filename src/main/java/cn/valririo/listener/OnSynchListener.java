/*
 * Single no-argument callback, so listeners cannot tell success, failure or skip apart.
 */
package cn.valririo.listener;

/**
 * 需求、报价同步结束（成功、失败或无需同步）。
 */
public interface OnSynchListener {
    void complete();
}
