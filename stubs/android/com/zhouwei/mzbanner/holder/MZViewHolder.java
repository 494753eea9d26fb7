/* Stand-in for MZBannerView's page holder (com.zhouwei.mzbanner), which no registry serves:
   makes one banner page view and binds its data, written from this app's calls. */
package com.zhouwei.mzbanner.holder;

import android.content.Context;
import android.view.View;

public interface MZViewHolder<T> {
    View createView(Context context);

    void onBind(Context context, int position, T data);
}
