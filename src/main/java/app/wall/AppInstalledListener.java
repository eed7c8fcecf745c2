/*
 * Tracks the app's started plus resumed count from lifecycle events, and while that count is above
 * zero listens for package add and remove broadcasts, forwarding each one to the gift repository.
 * onEvent acts only when the total changes. Rising from zero triggers an update check and
 * registers the receiver; falling back to zero unregisters it. The single instance keeps the
 * application context and the receiver across these changes.
 */
package app.wall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import app.wall2.AppWallManager;
import app.util.AppHolder;
import utils.ReceiverRegistrar;
import walldebug.DebugConfig;

public class AppInstalledListener implements AppHolder.EventListener {
    public static final AppInstalledListener INSTANCE = new AppInstalledListener();
    private int installedCount;
    private Context context;
    private PackageReceiver receiver;
    private boolean isFirstChange=true;

    private AppInstalledListener() {
    }

    @Override
    public void onEvent(AppHolder.Event event) {
        // For example, one started and one resumed gives 2; repeated events with the same total do
        // nothing.
        final int count = event.getStartedCount() + event.getResumedCount();
        if (installedCount != count) {
            if (installedCount == 0 && count > 0) {
                if (DebugConfig.isDebug()) {
                    Log.e("AppInstalledListener", "checkUpdate");
                }
                AppWallDataSource dataSource = AppWallManager.getInstance().getGiftRepository();
                dataSource.checkUpdate();
                if (receiver == null) {
                    receiver = new PackageReceiver();
                }
                if (context == null) {
                    // The application context is kept so the later unregister call uses the same
                    // context the receiver was registered with.
                    context = event.getContext().getApplicationContext();
                }
                IntentFilter filter = new IntentFilter();
                filter.addDataScheme("package");
                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                ReceiverRegistrar.registerReceiver(context, receiver, filter, true);
                // the first registration skips the install state check
                if(isFirstChange){
                    isFirstChange=false;
                }else {
                    // Broadcasts were not received while the count was zero, so on later rises the
                    // gift list's install states are checked again.
                    dataSource.checkGiftInstallState();
                }
                if (DebugConfig.isDebug()) {
                    Log.e("AppInstalledListener", "registerReceiver");
                }
            } else if (installedCount > 0 && count == 0) {
                if (receiver != null && context != null) {
                    // Reached only when the count falls from positive to zero, pairing with the
                    // registration made on the rising edge.
                    context.unregisterReceiver(receiver);
                    if (DebugConfig.isDebug()) {
                        Log.e("AppInstalledListener", "unregisterReceiver");
                    }
                }
            }
            installedCount = count;
        }
    }

    private static class PackageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String data = intent.getDataString();
                if (data != null) {
                    String packageName = data;
                    // Broadcast data is a package URI such as package:com.example.app; the prefix
                    // is stripped to leave the bare name, and data without it passes unchanged.
                    if (data.startsWith("package:")) {
                        packageName = data.substring("package:".length());
                    }
                    // Given the filter, any action other than PACKAGE_ADDED is PACKAGE_REMOVED and
                    // is reported as not installed.
                    boolean installed = Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction());
                    AppWallManager.getInstance().getGiftRepository().onGiftInstallStateChanged(packageName, installed);
                }
            }
        }
    }
}
