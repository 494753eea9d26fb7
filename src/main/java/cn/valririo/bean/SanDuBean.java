/*
 * Read-only holder: from has a getter but no setter.
 */
package cn.valririo.bean;

import java.io.Serializable;

/**
 * 三度绑定信息，通过 Intent 传递。
 */
public class SanDuBean implements Serializable {
    private String from; // 来源厂商，为空时按 SD

    public String getFrom() {
        return from;
    }
}
