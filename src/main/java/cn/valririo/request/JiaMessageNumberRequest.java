/*
 * Asks "/user/messNum" for message counts by passing three timestamps, each of which stays 0.0
 * until its setter is called.
 */
package cn.valririo.request;

import cn.valririo.bean.RequestBean;

/**
 * 获取第一个接口消息数量
 */
public class JiaMessageNumberRequest extends JiaHttpRequest implements RequestBean {
    private String action = "/user/messNum";
    /**
     * Private, with no getter, so the setters are the only way to fill it.
     */
    private Body body = new Body();

    public void setVisitorsTimestamp(double timestamp) {
        this.body.visitST = timestamp;
    }

    public void setAppointmenTimestamp(double timestamp) {
        // Fills checkScaleST, a field whose name differs from the setter's.
        this.body.checkScaleST = timestamp;
    }

    public void setSisitemMessageTimestamp(double timestamp) {
        this.body.messST = timestamp;
    }

    @Override
    public String getRequestName() {
        return action;
    }

    class Body {
        public double visitST; // 访客通知的时间戳
        public double checkScaleST; // 预约量房的时间戳
        public double messST; // 系统消息的时间戳
    }
}
