/*
 * Appointment record with contact name, phone, booking time, door model, village, avatar and
 * timestamps.
 */
package cn.valririo.bean;

public class JiaMakeAppointmentBean {

    public String name;

    public String phone;

    public String openId;

    public String bookingTime;

    public String doorModel;

    public String village;

    public String avatar;

    public String createdAt;

}
