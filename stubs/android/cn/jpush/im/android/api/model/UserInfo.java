/* Stand-in for JMessage's UserInfo, which no registry serves: a user registered with the in-process
   JMessageClient (no nickname or avatar is ever set). */
package cn.jpush.im.android.api.model;

public class UserInfo {
    private final String userName;

    /** Made by JMessageClient.register. */
    public UserInfo(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickname() {
        return "";
    }

    public String getAvatar() {
        return null;
    }
}
