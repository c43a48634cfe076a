package com.ky.manage;


import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app in Robolectric the way the launcher does: the backend stand-in on loopback, the
 * launcher activity from the manifest, then every screen it opens, printing what each shows and
 * writing a screenshot of each to target/screenshots. It runs the app's own BaseApplication (not the
 * tests' TestBaseApplication). Run with `mvn test-compile exec:exec@start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = BaseApplication.class)
public class AppLauncher {

    public static void main(String[] args) {
        AppTestSupport.startBackend();
        Result result = new JUnitCore().run(AppLauncher.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // Called here too, so a run started by a JUnit runner rather than main still gets the
        // backend; a repeated call returns the same domain.
        System.out.println("backend: " + AppTestSupport.startBackend());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity matching MAIN with LAUNCHER in the app's package; get(0) throws
        // if none is declared.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        Activity activity = AppTestSupport.launch(cls, main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name));
        report(activity);
        // Runs 1.5 s of app time so the first screen's delayed posts fire and whatever they start
        // is queued for nextStarted.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        for (Activity next; (next = AppTestSupport.nextStarted()) != null; ) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            report(next);
        }
    }

    private static void report(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("screen: " + activity.getClass().getSimpleName());
        System.out.println("  shows: " + AppTestSupport.texts(decor));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        // A view not yet laid out can measure 0, which createBitmap rejects, so each side is at
        // least 1.
        int width = Math.max(decor.getWidth(), 1), height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Named by class, so a later screen of the same class overwrites the earlier picture.
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + png.getPath());
    }
}
