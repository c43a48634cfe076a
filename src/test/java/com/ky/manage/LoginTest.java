/*
 * Robolectric tests of password login, of logging in again after a 401 answer, and of logout. Each
 * test checks where a login shows up: the token in BusinessHttpReqUtils, the user in
 * BaseApplication, and the views of the main, mine and settings screens. type fills the login form
 * and taps login. waitUntil and await hold a test until an asynchronous answer has changed those
 * places. Tests either start only the backend and use the login screen, or log in through
 * AppTestSupport and then let the backend's answers decide the outcome.
 */
package com.ky.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ky.manage.activity.MainActivity;
import com.ky.manage.activity.PwdLoginActivity;
import com.ky.manage.activity.SettingActivity;
import com.ky.manage.model.LoginUserInfo;
import com.ky.manage.ui.EditTextWithPwdView;
import com.ky.manage.utils.http.BusinessHttpReqUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Password login, logging in again on code 401, logout from the settings. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Fills in the phone and password and taps login. The password field is the app's
     * EditTextWithPwdView, set through its own setText.
     */
    private static void type(PwdLoginActivity login, String phone, String pwd) {
        ((EditText) login.findViewById(R.id.phone_et)).setText(phone);
        ((EditTextWithPwdView) login.findViewById(R.id.pwd_et)).setText(pwd);
        login.findViewById(R.id.ready_2_login).performClick();
    }

    @Test
    public void passwordLoginStoresTheUserAndShowsItOnHomeAndMine() {
        // Only the backend starts, with no login, so the main screen shows its un-login overlay
        // and starts the login screen.
        AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launch(MainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.un_login_rl).getVisibility());
        PwdLoginActivity login = (PwdLoginActivity) AppTestSupport.nextStarted();

        type(login, "13800000001", "123456");
        AppTestSupport.waitUntil("login", login::isFinishing);
        assertEquals("登陆成功", AppTestSupport.latestToast());
        // A successful login leaves a non-empty token in BusinessHttpReqUtils.
        assertFalse(BusinessHttpReqUtils.getInstance().getToken().isEmpty());
        LoginUserInfo user = BaseApplication.getLoginUserInfo();
        assertEquals("张建国", user.userName);
        assertEquals("13800000001", user.phone);
        // The password is stored with the user; logging in again after a 401 relies on it.
        assertEquals("123456", user.pwd);
        assertEquals("安检员", user.userTypeDesc);

        assertEquals(View.GONE, main.findViewById(R.id.un_login_rl).getVisibility());
        View header = ((BaseQuickAdapter<?, ?>) ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter()).getHeaderLayout();
        // The home header's greeting is built from userName, while the mine tab below shows a
        // different name.
        assertEquals("Hi~ 张建国", ((TextView) header.findViewById(R.id.welcome_tv)).getText().toString());
        ((ViewGroup) main.findViewById(R.id.tabbar)).getChildAt(2).performClick(); // the mine tab
        // Idling a second lets the tab switch settle before the mine views are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("张工", ((TextView) main.findViewById(R.id.nick_name_tv)).getText().toString());
        assertEquals("安检员", ((TextView) main.findViewById(R.id.user_type_tv)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_user_info).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.to_login_tv).getVisibility());
    }

    @Test
    public void emptyFieldOrWrongPasswordStoresNoUser() {
        AppTestSupport.startBackend();
        PwdLoginActivity login = AppTestSupport.launch(PwdLoginActivity.class);
        // A password of one space counts as empty, so the toast comes at once, before any request.
        type(login, "13800000001", " ");
        assertEquals("请完善信息", AppTestSupport.latestToast());

        // A wrong password does reach the backend, so the test waits for its refusal.
        type(login, "13800000001", "000000");
        AppTestSupport.waitUntil("login refused", () -> "登录失败".equals(AppTestSupport.latestToast()));
        assertNull(BaseApplication.getLoginUserInfo());
        // A refused login leaves both the stored user and the token empty, and the login screen
        // stays open.
        assertTrue(BusinessHttpReqUtils.getInstance().getToken().isEmpty());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aListAnsweredWith401LogsInAgainOrClearsTheUser() {
        AppTestSupport.login("13800000001", "123456");
        // Swapping the token for one the backend rejects makes the next request come back 401.
        BusinessHttpReqUtils.getInstance().saveToken("forgotten-token");
        // The home list is asked for with the bogus token and answered 401: the stored password logs in again.
        MainActivity main = AppTestSupport.launch(MainActivity.class);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the home list's automatic pull-to-refresh
        // The token changes only once the stored password has logged in again.
        AppTestSupport.waitUntil("new token", () -> !"forgotten-token".equals(BusinessHttpReqUtils.getInstance().getToken()));
        assertFalse(BusinessHttpReqUtils.getInstance().getToken().isEmpty());
        // After the re-login the home list's refresh must end instead of staying in progress.
        AppTestSupport.await("refresh stopped", () -> ((RefreshLayout) main.findViewById(R.id.refreshLayout)).getState() == RefreshState.None);
        assertTrue(BaseApplication.isValidLogin());

        // A stored password that no longer logs in clears the stored user.
        BusinessHttpReqUtils.getInstance().saveToken("forgotten-token");
        // Saving a wrong password through updateLoginUserInfo, with the rejected token still
        // stored, makes the next re-login fail.
        LoginUserInfo user = BaseApplication.getLoginUserInfo();
        user.pwd = "000000";
        BaseApplication.updateLoginUserInfo(user);
        // The failed re-login clears the user, shows the expired-login toast and brings back the
        // overlay.
        AppTestSupport.waitUntil("user cleared", () -> !BaseApplication.isValidLogin());
        assertEquals("登录失效，请重新登陆", AppTestSupport.latestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.un_login_rl).getVisibility());
    }

    @Test
    public void logoutForgetsTheTokenClearsTheUserAndShowsTheOverlay() throws Exception {
        // The second account is used here, whose password differs from the first.
        AppTestSupport.login("13800000002", "654321");
        // The token is kept so the backend can be asked afterwards whether it still accepts it.
        String token = BusinessHttpReqUtils.getInstance().getToken();
        MainActivity main = AppTestSupport.launch(MainActivity.class);
        assertEquals(View.GONE, main.findViewById(R.id.un_login_rl).getVisibility());
        SettingActivity setting = AppTestSupport.launch(SettingActivity.class);
        View logout = setting.findViewById(R.id.logout_tv);
        assertEquals(View.VISIBLE, logout.getVisibility());

        logout.performClick();
        AppTestSupport.waitUntil("logout", () -> !BaseApplication.isValidLogin());
        assertEquals("已退出登录", AppTestSupport.latestToast());
        assertTrue(BusinessHttpReqUtils.getInstance().getToken().isEmpty());
        // The old token sent explicitly is answered 401, so logout also ended it on the backend,
        // not only in the app.
        assertTrue(AppTestSupport.backendGet("/appApi/getUserInfo", token).contains("\"code\":401"));
        // Once logged out, the settings screen hides its logout entry.
        assertEquals(View.GONE, logout.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.un_login_rl).getVisibility());
    }
}
