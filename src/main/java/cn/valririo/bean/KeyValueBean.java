/*
 * Generic pair: key and value are set once in the constructor and only read after that.
 */
package cn.valririo.bean;

/**
 * 键值对，如下拉列表的文字和点击回调。
 */
public class KeyValueBean<K, V> {
    private K key;
    private V value;

    public KeyValueBean(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
