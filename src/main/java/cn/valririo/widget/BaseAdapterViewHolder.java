package cn.valririo.widget;

import cn.valririo.common.UnMixable;

/**
 * 列表行的 holder：字段按名字绑定到同名 id 的视图（AbstractAdapter 在新建行时注入），
 * setFixedData 在注入后执行一次，setData 每次绑定数据时执行。
 */
public abstract class BaseAdapterViewHolder<T> implements UnMixable {

    /**
     * 行创建后只执行一次，用于设置不随数据变化的内容（监听器、固定文字等）
     */
    public void setFixedData() {
    }

    /**
     * 绑定一行数据，data 可能为 null
     */
    public abstract void setData(T data, int position);
}
