package com.snail.permission.bridge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * <p>A request that runs through {@link BridgeActivity}: the activity asks the system (or opens the
 * system screen), and its {@link Messenger} broadcast brings the request back here.</p>
 * <p>Every bridge shares the messenger's one action, so requests are queued and run one at a
 * time on the main thread.</p>
 */
public final class BridgeRequest {

    public interface Callback {
        /**
         * The system dialog or screen has been left; check the state again.
         */
        void onCallback();
    }

    public static final int TYPE_PERMISSION = 1;
    public static final int TYPE_INSTALL = 2;
    public static final int TYPE_OVERLAY = 3;
    public static final int TYPE_NOTIFY = 4;
    public static final int TYPE_WRITE_SETTING = 5;

    static final String KEY_TYPE = "KEY_TYPE";
    static final String KEY_PERMISSIONS = "KEY_PERMISSIONS";

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final Deque<BridgeRequest> QUEUE = new ArrayDeque<>();
    private static BridgeRequest sRunning;

    private final Context mContext;
    private final int mType;
    private final String[] mPermissions;
    private final Callback mCallback;
    private Messenger mMessenger;

    public BridgeRequest(Context context, int type, String[] permissions, Callback callback) {
        this.mContext = context;
        this.mType = type;
        this.mPermissions = permissions;
        this.mCallback = callback;
    }

    public BridgeRequest(Context context, int type, Callback callback) {
        this(context, type, null, callback);
    }

    /**
     * Queue the request; it starts once the requests before it have come back.
     */
    public void start() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            enqueue(this);
        } else {
            MAIN_HANDLER.post(() -> enqueue(this));
        }
    }

    private static void enqueue(BridgeRequest request) {
        QUEUE.add(request);
        next();
    }

    private static void next() {
        if (sRunning != null) {
            return;
        }
        BridgeRequest request = QUEUE.poll();
        if (request == null) {
            return;
        }
        sRunning = request;
        request.launch();
    }

    private void launch() {
        // Registered on the application context, so a closing caller Activity leaks nothing.
        Context appContext = mContext.getApplicationContext();
        mMessenger = new Messenger(appContext != null ? appContext : mContext, this::onReturn);
        mMessenger.register();

        Intent intent = new Intent(mContext, BridgeActivity.class);
        intent.putExtra(KEY_TYPE, mType);
        intent.putExtra(KEY_PERMISSIONS, mPermissions);
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Without the bridge nothing can be asked: report back with the state as it is.
            onReturn();
        }
    }

    private void onReturn() {
        mMessenger.unRegister();
        sRunning = null;
        mCallback.onCallback();
        next();
    }
}
