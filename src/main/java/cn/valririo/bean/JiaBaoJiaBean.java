/*
 * Plain holder; isEditSynch is an int flag, and itemArray may be null.
 */
package cn.valririo.bean;

import java.util.List;

/**
 * 本地保存的报价清单，按条目保存。
 */
public class JiaBaoJiaBean {
    public int isEditSynch; // 0 未同步，1 已同步
    public String uid;      // 报价所属用户
    public List<JiaBaoJiaItemBean> itemArray;
}
