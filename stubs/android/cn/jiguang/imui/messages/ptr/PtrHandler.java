/* Stand-in for IMUI's PtrHandler (cn.jiguang.imui), which no registry serves: told when the user
   pulls PullToRefreshLayout far enough and lets go. */
package cn.jiguang.imui.messages.ptr;

public interface PtrHandler {
    void onRefreshBegin(PullToRefreshLayout refreshLayout);
}
