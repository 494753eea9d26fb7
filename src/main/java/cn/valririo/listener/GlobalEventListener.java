/*
 * Opens the main screen when the user taps a chat notification. Registering in the constructor
 * hooks this object into the client's event delivery. On a click, the message id and the sender's
 * user name and nickname are passed as extras.
 */
package cn.valririo.listener;

import android.content.Context;
import android.content.Intent;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.model.Message;

import com.jalreza.homedraw.MainActivity;

public class GlobalEventListener {
    private Context appContext;

    public GlobalEventListener(Context context) {
        this.appContext = context;
        JMessageClient.registerEventReceiver(this);
    }

    public void onEvent(NotificationClickEvent event) {
        jumpToActivity(event.getMessage());
    }

    private void jumpToActivity(Message message) {
        Intent mainIntent = new Intent(appContext, MainActivity.class);
        // A new-task flag lets the activity start from the non-activity context this listener
        // holds.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.putExtra("boolean_extra", true);
        mainIntent.putExtra("int_extra2", message.getId());
        mainIntent.putExtra("string_extra", message.getFromUser().getUserName());
        mainIntent.putExtra("string_extra2", message.getFromUser().getNickname());
        appContext.startActivity(mainIntent);
    }
}
