/*
 * BroadcastReceiver that relays a broadcast with a fixed action to a Callback: send broadcasts it,
 * and any registered instance calls onCallback when it arrives. mReceiverTag tracks registration,
 * so repeated register or unRegister calls do nothing. unRegister tolerates only the "Receiver not
 * registered" IllegalArgumentException and rethrows any other.
 */
package com.snail.permission.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * <p>Send and receive broadcast.</p>
 */
class Messenger extends BroadcastReceiver {

    public interface Callback {
        /**
         * Callback.
         */
        void onCallback();
    }

    private static final String ACTION = "com.snail.permission.bridge";

    private final Context mContext;

    private final Callback mCallback;

    private boolean mReceiverTag = false;

    public Messenger(Context context, Callback callback) {
        this.mContext = context;
        this.mCallback = callback;
    }

    public static void send(Context context) {
        Intent intent = new Intent(ACTION);
        context.sendBroadcast(intent);
    }


    public Context getContext() {
        return mContext;
    }

    public void register() {
        if (!mReceiverTag) {
            // The flag is set before registerReceiver, so an exception there still leaves the
            // instance marked as registered.
            mReceiverTag = true;
            IntentFilter filter = new IntentFilter(ACTION);
            mContext.registerReceiver(this, filter);
        }
    }

    public void unRegister() {
        if (mReceiverTag) {
            mReceiverTag = false;
            try {
                mContext.unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                String message = e.getMessage();
                Log.d("devuser01", "unRegister e = " + message);
                // Only an unregistered receiver is tolerated
                if (!message.contains("Receiver not registered")) {
                    throw e;
                }
            }
        }
    }

    /**
     * The intent's contents are ignored; each received broadcast with ACTION fires the callback
     * once.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        mCallback.onCallback();
    }
}
