/*
 * Read-only from outside: both fields have getters but no setters.
 */
package cn.valririo.bean;

/**
 * 量房备注的基本信息。
 */
public class JiaNoteBaseInfo {
    private String name;
    private String measureTime; // 量房时间

    public String getName() {
        return name;
    }

    public String getMeasureTime() {
        return measureTime;
    }
}
