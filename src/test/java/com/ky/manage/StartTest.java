/*
 * Checks a cold start under Robolectric with the test backend running. It launches the splash
 * screen and runs 1.5 s of the main looper's delayed work. It then takes the activities started
 * after that from AppTestSupport one by one and expects, in turn, the main screen in its
 * logged-out state, the password login and the permission bridge.
 */
package com.ky.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ky.manage.activity.MainActivity;
import com.ky.manage.activity.PwdLoginActivity;
import com.ky.manage.activity.SplashActivity;
import com.snail.permission.bridge.BridgeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The launcher opens the main screen, which asks a logged-out user to log in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainWithThreeTabsAndTheLoginWhenLoggedOut() {
        AppTestSupport.startBackend();
        SplashActivity splash = AppTestSupport.launch(SplashActivity.class);
        // Moves the looper clock forward 1.5 s so the splash's timed work runs; the splash must be
        // finishing by then.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());

        Activity main = AppTestSupport.nextStarted();
        assertTrue(main instanceof MainActivity);
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Three pages, to match the three tab labels checked next.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(AppTestSupport.texts(main.findViewById(R.id.tabbar)).containsAll(Arrays.asList("首页", "消息", "我的")));
        assertEquals(View.VISIBLE, main.findViewById(R.id.un_login_rl).getVisibility());

        // The password login opens over the main screen, and the permissions are asked for.
        assertTrue(AppTestSupport.nextStarted() instanceof PwdLoginActivity);
        // If another activity comes next, the cast throws. A null passes the cast, so the next
        // line checks for it.
        BridgeActivity bridge = (BridgeActivity) AppTestSupport.nextStarted();
        assertNotNull(bridge);
        // Only CAMERA is checked; the request may also hold other permissions.
        assertTrue(Arrays.asList(shadowOf(bridge).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));
    }
}
