/* Stand-in for IMUI's IUser (cn.jiguang.imui), which no registry serves: the sender of a
   message as the message list shows it. */
package cn.jiguang.imui.commons.models;

public interface IUser {
    String getId();

    String getDisplayName();

    String getAvatarFilePath();
}
