/*
 * Owns the Play Billing client and keeps it connected, retrying after setup failures or
 * disconnects with a delay that doubles from one second up to fifteen minutes. startConnection
 * builds the client off the main thread and schedules the first attempt. Setup callbacks then move
 * connectionState between 0, 1 and 2, and purchase updates are forwarded to the
 * ConnectionListener.
 */
package app.billing;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import app.util.AppHolder;
import app.util.Logger2;
import app.executor.MainThreadHandler;

import app.executor.ThreadPools;

import java.util.List;

public class BillingConnection {
    private BillingClient billingClient;
    private long reconnectDelayMs = 1000L;
    // 0: disconnected, 1: connecting, 2: connected
    private int connectionState = 0;
    private final ConnectionListener listener;
    /**
     * Starts an attempt only from state 0 with a built client, so a queued retry cannot overlap an
     * attempt that is running or has succeeded.
     */
    private final Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            if (connectionState == 0 && billingClient != null) {
                connectionState = 1;
                billingClient.startConnection(setupListener);
            }
        }
    };
    
    private final BillingClientStateListener setupListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            if (Logger2.enabled) {
                Log.i("BillingManager", "onBillingSetupFinished: " + responseCode + " " + debugMessage);
            }
            // Success resets the backoff, marks the connection ready and notifies the listener
            // through onDisconnected; any other code returns to state 0 and schedules a retry.
            if (responseCode == 0) {
                reconnectDelayMs = 1000L;
                connectionState = 2;
                listener.onDisconnected();
            } else {
                connectionState = 0;
                scheduleReconnect();
            }
        }
        
        @Override
        public void onBillingServiceDisconnected() {
            connectionState = 0;
            scheduleReconnect();
        }
    };
    
    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            listener.onPurchasesUpdated(billingResult, purchases);
        }
    };
    
    private static final long MAX_RECONNECT_DELAY_MS = 15 * 60 * 1000; // 15 minutes

    public interface ConnectionListener {
        void onDisconnected();

        void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
    }
    
    public BillingConnection(ConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces any queued attempt with one after the current delay, then doubles the delay for
     * next time. Example: delays run 1 s, 2 s, 4 s and on to 512 s; the next doubling, 1024 s, is
     * capped at 900 s.
     */
    private void scheduleReconnect() {
        MainThreadHandler.getHandler().removeCallbacks(reconnectRunnable);
        MainThreadHandler.getHandler().postDelayed(reconnectRunnable, reconnectDelayMs);
        reconnectDelayMs = Math.min(reconnectDelayMs * 2, MAX_RECONNECT_DELAY_MS);
    }

    /**
     * Throws until the background task in startConnection has built the client.
     */
    public BillingClient getBillingClient() {
        if (billingClient == null) {
            throw new NullPointerException("getBillingClient");
        }
        return billingClient;
    }

    public void startConnection() {
        ThreadPools.getQuickExecutor().execute(() -> {
            billingClient = BillingClient.newBuilder(AppHolder.getInstance().getContext())
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                            .enableOneTimeProducts()
                            .enablePrepaidPlans()
                            .build())
                    .build();
            // The first attempt waits the current delay, one second at first, instead of starting
            // at once.
            MainThreadHandler.getHandler().postDelayed(reconnectRunnable, reconnectDelayMs);
        });
    }

    public boolean isReady() {
        return connectionState == 2;
    }

    /**
     * Returns false before the client exists; otherwise true only for library response code 0.
     */
    public boolean isFeatureSupported(String feature) {
        if (billingClient == null) {
            return false;
        }
        int responseCode = billingClient.isFeatureSupported(feature).getResponseCode();
        if (Logger2.enabled) {
            Log.e("BillingManager", "isFeatureSupported featureType:" + feature + " responseCode:" + responseCode);
        }
        return responseCode == 0;
    }

    /**
     * Cuts a pending backoff short, but only when disconnected with a built client. It queues an
     * immediate attempt on the main handler and resets the delay to one second.
     */
    public void retryNow() {
        if (connectionState == 0 && billingClient != null) {
            MainThreadHandler.getHandler().removeCallbacks(reconnectRunnable);
            MainThreadHandler.getHandler().post(reconnectRunnable);
            reconnectDelayMs = 1000L;
        }
    }
}
