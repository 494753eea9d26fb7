/* Stand-in for JMessage's IMReceiver, which no registry serves: the in-process JMessageClient
   delivers its events itself; the one broadcast that arrives here is the tap on a message
   notification (JMessageClient.ACTION_NOTIFICATION_CLICK), which it hands back to JMessageClient
   as a NotificationClickEvent for the user the notification was for. */
package cn.jpush.im.android.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.im.android.api.JMessageClient;

public class IMReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (JMessageClient.ACTION_NOTIFICATION_CLICK.equals(intent.getAction())) {
            JMessageClient.notificationClicked(intent.getStringExtra("owner"), intent.getIntExtra("messageId", 0));
        }
    }
}
