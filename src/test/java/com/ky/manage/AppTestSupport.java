package com.ky.manage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ky.backend.BackendServer;
import com.ky.manage.activity.PwdLoginActivity;
import com.ky.manage.adapter.FragmentTabAdapter;
import com.ky.manage.ui.EditTextWithPwdView;
import com.ky.manage.utils.http.BusinessHttpReqUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Joins the tests and the launcher to the backend stand-in on loopback and drives the main looper
 * while the app's requests are answered on other threads; also the steps the tests share (tab pages
 * and rows, picked pictures, signatures, reads from the backend).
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

    /** Waits as waitUntil does, letting the app's clock run on (delayed posts, animations). */
    public static void await(String what, BooleanSupplier condition) {
        waitUntil(what, () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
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

    /** The view of a tab page once the pager shows it. */
    public static View page(FragmentActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        await("page " + index, () -> pager.getCurrentItem() == index
                && ((FragmentTabAdapter) pager.getAdapter()).getItem(index).getView() != null);
        return ((FragmentTabAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** The rows a tab's list holds (loaded pages, laid out or not). */
    @SuppressWarnings("unchecked")
    public static <T> List<T> rows(View page) {
        return ((BaseQuickAdapter<T, ?>) ((RecyclerView) page.findViewById(R.id.recyclerView)).getAdapter()).getData();
    }

    /** Taps a list's row once it is laid out. */
    public static void clickRow(RecyclerView recyclerView, int position) {
        await("row laid out", () -> recyclerView.findViewHolderForAdapterPosition(position) != null);
        recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Grants the camera and storage permissions. */
    public static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The app's next started activity of that class, the ones before it passed over. */
    public static Intent started(String className) {
        await("started", () -> true);
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertTrue(className + " not started", intent != null);
        } while (intent.getComponent() == null || !className.equals(intent.getComponent().getClassName()));
        return intent;
    }

    /**
     * The picture picker's result for these files as it hands them over: MediaStore content Uris as
     * the paths, which the app resolves to the files through the resolver.
     */
    public static Intent pickerResult(File... files) {
        return pickerResult(true, files);
    }

    /** As above; without contentUris, the files' own paths, as the picker hands them on older devices. */
    public static Intent pickerResult(boolean contentUris, File... files) {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ArrayList<LocalMedia> picked = new ArrayList<>();
        for (File file : files) {
            MediaStoreProvider.FILES.put(file.getName(), file.getPath());
            LocalMedia media = new LocalMedia();
            media.setPath(contentUris ? "content://media/external/images/media/" + file.getName() : file.getPath());
            media.setRealPath(file.getPath());
            media.setMimeType("image/png");
            picked.add(media);
        }
        return PictureSelector.putIntentResult(picked);
    }

    /**
     * Taps the "add picture" tile, chooses the album in the dialog and returns one PNG of that name
     * in files/ as the picker does.
     */
    public static void pickPicture(FragmentActivity activity, String name) throws IOException, InterruptedException {
        pickPicture(activity, name, true);
    }

    public static void pickPicture(FragmentActivity activity, String name, boolean contentUri) throws IOException, InterruptedException {
        File file = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A user's taps come seconds apart: ReClickHelper drops taps within 0.5 s of app time, the
        // picker's forResult those within 0.8 s of wall time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        clickRow(activity.findViewById(R.id.pic_list_view), 0);
        await("add picture dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("AddPicDialog") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AddPicDialog");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Thread.sleep(800);
        dialog.getDialog().findViewById(R.id.add_pic_album).performClick();
        Intent picker = started(PictureSelectorActivity.class.getName());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, pickerResult(contentUri, file));
    }

    /** Draws a stroke on a signature pad. */
    public static void drawOn(View pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 50, 0));
    }

    /** Draws a stroke on the signature page's pad and confirms; waits until the page closes. */
    public static void drawAndConfirm(Activity sign) {
        drawOn(sign.findViewById(R.id.signature_view));
        sign.findViewById(R.id.confirm_sign_tv).performClick();
        await("signature submitted", sign::isFinishing);
    }

    /** The network as the system reports it to the app: Wi-Fi connected, or disconnected. */
    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** A GET to the backend with the app's stored token, as the app's own requests carry it. */
    public static String backendGet(String path) {
        return backendGet(path, BusinessHttpReqUtils.getInstance().getToken());
    }

    /** A GET to the backend with that token, read outside the app. */
    public static String backendGet(String path, String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(startBackend() + path).openConnection();
            c.setRequestProperty("Authorization", "Bearer " + token);
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The bytes at that address. */
    public static byte[] download(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** MediaStore's images as the picker's content Uris reach it: the last segment -> the file set by pickerResult. */
    public static class MediaStoreProvider extends ContentProvider {
        static final Map<String, String> FILES = new HashMap<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (FILES.containsKey(uri.getLastPathSegment())) cursor.addRow(new Object[]{FILES.get(uri.getLastPathSegment())});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
