/*
 * One visit record: owner and user ids, owner avatar and name, scheme, source and item with their
 * descriptions, and timestamps.
 */
package cn.valririo.bean;

public class JiaVisitorsBean {

    public String ownerId;

    public String ownerAvatar;

    public String userId;

    public String ownerName;

    public String openId;

    public String schemeId;

    public String schemeName;

    public String statSourceDesc;

    public String statItem;

    public String statItemDesc;

    public String createdAt;

    public String updatedAt;

}
