package com.ky.manage;

import com.github.anrwatchdog.ANRWatchDog;
import com.ky.manage.utils.ReClickHelper;

import java.lang.reflect.Field;
import java.util.Collection;

/**
 * The application as Robolectric runs it in tests (it picks this class by its name): the app's own
 * start, then what would outlive one test's app in this JVM is undone. Its ANR watchdog is stopped
 * (a slow first screen build on a busy machine, or a later test, would otherwise see an ANR and
 * restart the app), XCrash's process-ending handler is taken off, a permission request left
 * open by an earlier test's app is dropped, and the last tap is forgotten (each test's clock
 * starts again near zero, so an earlier test's tap would look recent). PlatformTest runs BaseApplication itself for the crash and ANR restart.
 */
public class TestBaseApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(null);
        Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof ANRWatchDog).forEach(Thread::interrupt);
        try {
            Class<?> request = Class.forName("com.snail.permission.bridge.BridgeRequest");
            Field running = request.getDeclaredField("sRunning");
            running.setAccessible(true);
            running.set(null, null);
            Field queue = request.getDeclaredField("QUEUE");
            queue.setAccessible(true);
            ((Collection<?>) queue.get(null)).clear();
            Field lastClick = ReClickHelper.class.getDeclaredField("sLastClickTime");
            lastClick.setAccessible(true);
            lastClick.set(null, Long.MIN_VALUE / 2);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
