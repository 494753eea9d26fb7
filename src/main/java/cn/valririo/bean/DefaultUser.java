/*
 * The three values are set once in the constructor and only read back through IUser;
 * getAvatarFilePath() returns the avatar value as given.
 */
package cn.valririo.bean;

import cn.jiguang.imui.commons.models.IUser;

/**
 * 微聊消息的发送者：用户名、昵称、头像地址。
 */
public class DefaultUser implements IUser {

    private String id;
    private String displayName;
    private String avatar;

    public DefaultUser(String id, String displayName, String avatar) {
        this.id = id;
        this.displayName = displayName;
        this.avatar = avatar;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getAvatarFilePath() {
        return avatar;
    }
}
