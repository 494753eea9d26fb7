/* Stand-in for JPush's BasicPushNotificationBuilder, which no registry serves: holds the notification
   style the app sets (icon, flags, defaults); no push ever arrives to use it. */
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
    public int statusBarDrawable;
    public int notificationFlags;
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}
