/*
 * Broadcast receiver whose onReceive has an empty body, so every intent delivered here is ignored.
 */
package net.calrorex.notes.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WidgetBrocastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
