package com.ky.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ky.manage.activity.SettingActivity;
import com.ky.manage.activity.SplashActivity;
import com.ky.manage.activity.emergency.EmergencyListActivity;
import com.ky.manage.activity.indoor.ClientSignActivity;
import com.ky.manage.constant.OverallData;
import com.ky.manage.utils.TimeUtil;
import com.ky.manage.utils.ZyUtils;
import com.ky.manage.utils.log.StaticLogUtil;
import com.ky.manage.utils.threadpool.ThreadPoolUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.snail.permission.bridge.BridgeActivity;
import com.yhao.floatwindow.FloatWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.peldatix.ycthreadpoollib.callback.AsyncCallback;
import cn.peldatix.ycthreadpoollib.callback.ThreadCallback;

/** In-app log, permissions, offline, crash and ANR restart, background pool and tracking log. */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

    /** The login's log lines show in the dialog that the floating entry of a resumed screen opens. */
    @Test
    public void floatingEntryOfResumedScreenOpensLogDialogWithInsertedLines() {
        AppTestSupport.login("13800000001", "123456");
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity screen = controller.get();
        assertNotNull(FloatWindow.get(ZyUtils.SEE_LOG_ENTRY_FLOAT_WINDOW_TAG));
        View entry = ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews().stream()
                .filter(v -> v instanceof TextView && "日志".contentEquals(((TextView) v).getText()))
                .findFirst().orElseThrow(AssertionError::new);
        assertTrue(entry.isAttachedToWindow());

        entry.performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("LogListDialog");
        TextView logTv = dialog.getDialog().findViewById(R.id.log_list_tv);
        String log = logTv.getText().toString();
        assertTrue(log, log.contains("requestLoginUserInfo_onSuccess responseString = ") && log.contains("张建国"));
        // A line logged while the dialog is open shows at once.
        ZyUtils.getInstance().insertLog("later", "line");
        assertTrue(logTv.getText().toString().endsWith(": later_line\n\n"));

        controller.pause();
        assertNull(FloatWindow.get(ZyUtils.SEE_LOG_ENTRY_FLOAT_WINDOW_TAG));
    }

    /**
     * The signature's storage permission, refused (toast), refused for good (guide dialog
     * to the app's settings), then granted (the signature is saved and goes on to the upload).
     */
    @Test
    public void storagePermissionDeniedThenDeniedForGoodThenGranted() throws Exception {
        AppTestSupport.startBackend();
        Application app = RuntimeEnvironment.getApplication();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(app).denyPermissions(storage);
        Intent intent = new Intent(app, ClientSignActivity.class).putExtra("id", "1").putExtra("type", 1);
        ClientSignActivity sign = AppTestSupport.launch(ClientSignActivity.class, intent);
        AppTestSupport.drawOn(sign.findViewById(R.id.signature_view));

        // Refused, and the system may still ask again: the toast.
        for (String p : storage) shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        answerBridge(sign, storage, PackageManager.PERMISSION_DENIED);
        assertEquals("权限申请失败，部分功能将无法使用", AppTestSupport.latestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Refused for good: the guide dialog, whose button opens the app's details settings.
        for (String p : storage) shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, false);
        answerBridge(sign, storage, PackageManager.PERMISSION_DENIED);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        assertTrue(((TextView) guide.findViewById(R.id.dialog_content)).getText().toString().contains("存储"));
        guide.findViewById(R.id.posButton).performClick();
        Intent settings = shadowOf(sign).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), settings.getData());
        assertFalse(guide.isShowing());

        // Granted: the signature is written and uploaded.
        // Signatures saved by earlier tests at the same clock time would share these file names.
        File dir = new File(OverallData.sdkPath + "ky/");
        File[] earlier = dir.listFiles();
        for (File f : earlier == null ? new File[0] : earlier) f.delete();
        int before = 0;
        answerBridge(sign, storage, PackageManager.PERMISSION_GRANTED);
        assertEquals(before + 1, dir.list().length);
        // Granted already: no system request, the signature goes on at once. A second later on the
        // wall clock too, as the file is named by System.currentTimeMillis() to the second.
        SystemClock.sleep(1000);
        Thread.sleep(1000);
        sign.findViewById(R.id.confirm_sign_tv).performClick();
        assertNull(AppTestSupport.nextStarted());
        assertEquals(before + 2, dir.list().length);
        AppTestSupport.waitUntil("upload answer", () -> AppTestSupport.latestToast().startsWith("上传文件失败"));
    }

    /** Offline, the list screen warns and sends nothing; once online a pull loads its rows. */
    @Test
    public void offlineListWarnsAndSendsNothing() throws InterruptedException {
        AppTestSupport.login("13800000001", "123456");
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        AppTestSupport.setOnline(false);
        // The system reports the loss to the callback registered at start.
        shadowOf(cm).getNetworkCallbacks().forEach(callback -> callback.onLost(null));
        assertEquals("网络不可用, 请检查网络", AppTestSupport.latestToast());
        ShadowToast.reset();
        EmergencyListActivity list = AppTestSupport.launch(EmergencyListActivity.class,
                new Intent(app, EmergencyListActivity.class).putExtra("type", 1));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("网络不可用, 请检查网络", AppTestSupport.latestToast());
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(0, rows.getAdapter().getItemCount());

        AppTestSupport.setOnline(true);
        ((RefreshLayout) list.findViewById(R.id.refreshLayout)).autoRefresh();
        AppTestSupport.await("rows", () -> rows.getAdapter().getItemCount() > 0);
    }

    /**
     * XCrash and the ANR watchdog are set up at start; a crash reported by XCrash on a
     * worker thread and an ANR seen by the watchdog each start the launcher in a fresh task at
     * once (the main thread may be blocked, and XCrash ends the process right after its
     * callback); the ANR is also written to a file.
     */
    @Test
    @Config(application = BaseApplication.class)
    public void crashAndAnrRestartTheLauncherTask() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A crash on a worker thread, handled by XCrash's java handler as installed at start.
        Class<?> handlerClass = Class.forName("xcrash.JavaCrashHandler");
        Method getInstance = handlerClass.getDeclaredMethod("getInstance");
        getInstance.setAccessible(true);
        Object handler = getInstance.invoke(null);
        Method handle = handlerClass.getDeclaredMethod("handleException", Thread.class, Throwable.class);
        handle.setAccessible(true);
        Thread worker = new Thread(() -> {
            try {
                handle.invoke(handler, Thread.currentThread(), new IllegalStateException("crash"));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        worker.start();
        worker.join();
        assertRestarted(app);

        // An ANR: the main thread stops running its messages until the watchdog reports.
        long start = System.currentTimeMillis();
        while (shadowOf(app).peekNextStartedActivity() == null && System.currentTimeMillis() < start + 30_000) {
            Thread.sleep(100);
        }
        assertRestarted(app);
        File[] anrFiles = new File(OverallData.sdkPath + "zyANR/").listFiles(f -> f.lastModified() >= start - 1000);
        assertEquals(1, anrFiles.length);
        assertTrue(new String(Files.readAllBytes(anrFiles[0].toPath()), StandardCharsets.UTF_8).contains("ANR duration = 8000ms"));
    }

    /**
     * Pool jobs run off the main thread and report on it (start, completion, a thrown
     * error, an async result); tracking log lines reach the day's file.
     */
    @Test
    public void poolJobsReportOnMainThreadAndTrackingLogReachesItsFile() throws Exception {
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        Thread main = Looper.getMainLooper().getThread();
        ThreadCallback callback = new ThreadCallback() {
            @Override
            public void onStart(String name) {
                events.add("start " + name + " " + (Thread.currentThread() == main));
            }

            @Override
            public void onCompleted(String name) {
                events.add("done " + name + " " + (Thread.currentThread() == main));
            }

            @Override
            public void onError(String name, Throwable t) {
                events.add("error " + name + " " + t.getMessage() + " " + (Thread.currentThread() == main));
            }
        };
        ThreadPoolUtils.getInstance().executeCoreJob("ok", 0,
                () -> events.add("ran " + Thread.currentThread().getName() + " " + (Thread.currentThread() == main)), callback);
        ThreadPoolUtils.getInstance().executeNormalJob("bad", 0, () -> {
            throw new IllegalStateException("boom");
        }, callback);
        ThreadPoolUtils.getInstance().executeSyncCoreJob("sum", 0, () -> 1 + 2, new AsyncCallback<Integer>() {
            @Override
            public void onStart(String name) {
            }

            @Override
            public void onSuccess(Integer result) {
                events.add("result " + result + " " + (Thread.currentThread() == main));
            }

            @Override
            public void onFailed(Throwable t) {
                events.add("failed " + t);
            }
        });
        AppTestSupport.waitUntil("pool callbacks", () -> events.size() >= 6);
        assertTrue(events.toString(), events.containsAll(Arrays.asList("ran zy_ok false", "start zy_ok true",
                "done zy_ok true", "start zy_bad true", "error zy_bad boom true", "result 3 true")));

        StaticLogUtil.getInstance().logInfo("platformTest", "a", "b");
        File file = new File(Environment.getExternalStorageDirectory(), "zyStatisticInfo/zy_statistic_"
                + TimeUtil.getStatisticDate(System.currentTimeMillis()) + ".txt");
        AppTestSupport.waitUntil("tracking line", () -> {
            try {
                return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("_platformTest_a_b\n");
            } catch (IOException e) {
                return false;
            }
        });
    }

    private static void assertRestarted(Application app) {
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertNotNull(restart);
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, restart.getFlags() & flags);
        shadowOf(app).clearNextStartedActivities();
    }

    /** Taps confirm, and answers the bridge's system permission request as the user would. */
    private static void answerBridge(ClientSignActivity sign, String[] permissions, int result) {
        sign.findViewById(R.id.confirm_sign_tv).performClick();
        ActivityController<BridgeActivity> controller = Robolectric.buildActivity(BridgeActivity.class,
                AppTestSupport.started(BridgeActivity.class.getName())).setup();
        BridgeActivity bridge = controller.get();
        String[] asked = shadowOf(bridge).getLastRequestedPermission().requestedPermissions;
        Application app = RuntimeEnvironment.getApplication();
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(asked);
        else shadowOf(app).denyPermissions(asked);
        int[] results = new int[asked.length];
        Arrays.fill(results, result);
        bridge.onRequestPermissionsResult(shadowOf(bridge).getLastRequestedPermission().requestCode, asked, results);
        ShadowLooper.idleMainLooper();
        // The finished bridge is then paused, stopped and destroyed, as the system does.
        assertTrue(bridge.isFinishing());
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }
}
