/*
 * Extends JiaBaseResponse with advert, launch window, message timestamp, popup flag and token
 * fields.
 */
package cn.valririo.bean;

import cn.valririo.response.JiaBaseResponse;

import java.io.Serializable;

public class UserMoreInfoBean extends JiaBaseResponse implements Serializable {

    public String advertClickUrl;
    public String advertId;
    public int advertExistTime;
    public String launchWindowId;
    public double messageTxtVisitorsTimestamp;
    public double messageRemindingSettingTimestamp;
    public double messageMakeAppointmenTimestamp;
    public boolean mjVideoPopFlag;
    public String sosHelpUr;

    /**
     * Starts non-null, so readers get a string even if nothing assigns it.
     */
    public String registrationID = "";


    public String token;

}
