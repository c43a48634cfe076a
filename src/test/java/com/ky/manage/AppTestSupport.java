package com.ky.manage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ky.backend.BackendServer;
import com.ky.manage.activity.PwdLoginActivity;
import com.ky.manage.ui.EditTextWithPwdView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Joins the tests and the launcher to the backend stand-in on loopback and drives the main looper
 * while the app's requests are answered on other threads.
 */
public final class AppTestSupport {
    private static BackendServer sBackend;

    private AppTestSupport() {
    }

    /** Starts the backend stand-in once per class loader and points the app's service domain at it. */
    public static synchronized String startBackend() {
        if (sBackend == null) {
            try {
                sBackend = BackendServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("ky.service.domain", "http://127.0.0.1:" + sBackend.port());
        }
        return System.getProperty("ky.service.domain");
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    public static <T extends Activity> T launch(Class<T> activityClass) {
        return launch(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass));
    }

    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The next activity of the app's own that it started, built and shown as the system would;
     * system screens (intents without a component) are passed over.
     */
    public static Activity nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) return null;
        } while (intent.getComponent() == null);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return launch(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs in through the password login screen, as a user does, and waits for the stored user. */
    public static void login(String phone, String pwd) {
        startBackend();
        PwdLoginActivity login = launch(PwdLoginActivity.class);
        ((EditText) login.findViewById(R.id.phone_et)).setText(phone);
        ((EditTextWithPwdView) login.findViewById(R.id.pwd_et)).setText(pwd);
        login.findViewById(R.id.ready_2_login).performClick();
        waitUntil("login", () -> BaseApplication.isValidLogin() && login.isFinishing());
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every visible text under a view, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
