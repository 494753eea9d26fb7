/* Stand-in for JMessage's IMReceiver, which no registry serves: no push broadcasts arrive here (the
   in-process JMessageClient delivers events itself), so it ignores what it gets. */
package cn.jpush.im.android.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IMReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
