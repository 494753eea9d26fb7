/*
 * Plain message record with sender, recipient, type, title and text, plus name, phone, village and
 * string timestamps; it has no logic.
 */
package cn.valririo.bean;

public class SystemMessageBean {

    public String id;
    public String from;
    public String to;
    public String type;
    public String text;
    public String time;
    public String title;
    public String name;
    public String openId;
    public String phone;

    public String village;





    public String createdAt;
    public String updatedAt;
}
