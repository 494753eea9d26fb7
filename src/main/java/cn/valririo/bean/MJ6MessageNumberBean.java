package cn.valririo.bean;

import java.io.Serializable;

public class MJ6MessageNumberBean implements Serializable {

    /**
     * messNum : 2  消息通知
     * checkScaleNum : 1  权益消息
     * visitNum : 3 公告消息
     */

    public int messNum;
    public int checkScaleNum;
    public int visitNum;
    /**
     * syncTime is a double, unlike the int counters.
     */
    public double syncTime;
}
