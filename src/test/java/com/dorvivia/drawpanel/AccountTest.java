/*
 * Robolectric tests that walk the login, sign-up, password reset, splash and logout screens
 * against the stub server, checking the toasts, field errors, next screens and stored user that
 * result. Each test seeds accounts or SMS state in the server's store, fills forms with type and
 * presses buttons, then polls with AppTests.waitFor because the app's requests finish
 * asynchronously. fillForm makes the app request a code and reads it back from the store's
 * smsCodes map, and nextScreen pulls the next started activity out of the application's queue.
 * tearDown resets the clock offsets the splash test changes and forgets the user.
 */
package com.dorvivia.drawpanel;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dorvivia.baseframe.common.Utils;
import com.dorvivia.drawpanel.db.UserManager;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.ui.mvp.activities.LoginActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.NewHomeActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.ResetPwdActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.SignUpActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.SplashActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts against the backend stand-in: log in, sign up and reset with SMS codes, splash, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTests.server();
        forgetAppUser();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        // The splash test sets a server clock skew and MainApp.timeInterval keeps the measured
        // offset; both return to zero so later tests start with no offset.
        server.store.clockSkew = 0;
        MainApp.timeInterval = 0;
        forgetAppUser();
    }

    /**
     * Also called from AccountProfileTest's setUp and tearDown.
     */
    static void forgetAppUser() {
        AppTests.forgetUser();
    }

    @Test
    public void logInReachesHome() {
        // The store is seeded with the MD5 hash of the password, not the plain text.
        JsonObject account = server.store.addUser("alice1", Utils.encryptMD5("secret1"), "13800000001");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, "alice1", "secret1");
        assertEquals(NewHomeActivity.class.getName(), nextScreen().getComponent().getClassName());
        // The user saved by UserManager must be the server's record, matched by UserId.
        assertEquals(account.get("UserId").getAsString(), UserManager.getInstance(login).getCurrentUser().getUserId());
    }

    @Test
    public void logInRefusesShortNameShortPasswordAndWrongPassword() {
        server.store.addUser("alice2", Utils.encryptMD5("secret1"), "13800000002");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A one-letter name fails the client-side check and sets an error on the name field.
        logIn(login, "a", "secret1");
        assertEquals("用户名或手机号输入不正确", ((EditText) login.findViewById(R.id.user_name_view)).getError().toString());
        // A five-character password fails the password format check.
        logIn(login, "alice2", "12345");
        assertEquals("密码格式不正确", ((EditText) login.findViewById(R.id.pwd_view)).getError().toString());
        // A well-formed but wrong password reaches the server, whose message comes back as a
        // toast; the activity stays open and no user is stored.
        logIn(login, "alice2", "secret2");
        AppTests.waitFor("the server's msg", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(UserManager.getInstance(login).getCurrentUser());
    }

    @Test
    public void signUpWithSmsCodeThenLogIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.sign_up_view).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, next).setup().get();
        // Returns the code the server recorded under the register type for this phone, already
        // typed into the form.
        String code = fillForm(signUp, "bob123", "13900000001", "register", "abc123");
        type(signUp, R.id.user_name_view, "Ko8"); // shorter than reset takes
        signUp.findViewById(R.id.submit_btn).performClick();
        assertEquals("用户名为6-16位字母，数字下滑线组合，且不能以下划线和数字开头",
                ((EditText) signUp.findViewById(R.id.user_name_view)).getError().toString());
        type(signUp, R.id.user_name_view, "bob123");
        // Changes only the first digit of the real code, to 0 or to 9 if it already starts with 9,
        // so the length stays the same but it cannot match; 123456 becomes 923456.
        type(signUp, R.id.v_code_view, (code.startsWith("9") ? "0" : "9") + code.substring(1));
        signUp.findViewById(R.id.submit_btn).performClick();
        AppTests.waitFor("the wrong code refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code must leave no account behind on the server.
        assertNull(server.store.userByName("bob123"));

        type(signUp, R.id.v_code_view, code);
        signUp.findViewById(R.id.submit_btn).performClick();
        // Sign-up finishes its own activity on success; the login activity built earlier stays
        // usable for logging in.
        AppTests.waitFor("sign-up", signUp::isFinishing);
        assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());

        logIn(login, "bob123", "abc123");
        assertEquals(NewHomeActivity.class.getName(), nextScreen().getComponent().getClassName());
        // The phone given at sign-up comes back in the stored user.
        assertEquals("13900000001", UserManager.getInstance(login).getCurrentUser().getMobileNumber());
    }

    @Test
    public void resetPasswordWithSmsCodeThenLogIn() {
        server.store.addUser("carol12", Utils.encryptMD5("old123"), "13900000002");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.reset_pwd_view).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ResetPwdActivity.class.getName(), next.getComponent().getClassName());
        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, next).setup().get();
        // Same helper with the reset type, so the code is stored under reset:13900000002.
        fillForm(reset, "carol12", "13900000002", "reset", "new456");
        // A number the account does not own must be refused by the server even with a valid code.
        type(reset, R.id.phone_number_view, "13900000003");
        reset.findViewById(R.id.submit_btn).performClick();
        AppTests.waitFor("another phone refused", () -> "用户名与手机号不匹配".equals(ShadowToast.getTextOfLatestToast()));

        // Restoring the account's own number lets the same code and the new password go through.
        type(reset, R.id.phone_number_view, "13900000002");
        reset.findViewById(R.id.submit_btn).performClick();
        AppTests.waitFor("reset", reset::isFinishing);
        assertEquals("密码已重置，请登录", ShadowToast.getTextOfLatestToast());

        logIn(login, "carol12", "new456");
        assertEquals(NewHomeActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void splashTakesServerClockAndSendsCheckedUserHome() {
        server.store.clockSkew = 1000; // the server's clock runs 1000 s ahead: signing needs the offset
        AppTests.loggedIn("dave123");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(NewHomeActivity.class.getName(), nextScreen().getComponent().getClassName());
        // The offset is local minus server time, about -1000 s, with 5 s allowed for request time;
        // for example -998 passes.
        assertTrue(Math.abs(MainApp.timeInterval + 1000) <= 5);
        // The offset is also saved under timeMargin in the server_time preferences and must equal
        // the value in memory.
        long stored = RuntimeEnvironment.getApplication().getSharedPreferences("server_time", Context.MODE_PRIVATE)
                .getLong("timeMargin", 0);
        assertEquals(MainApp.timeInterval, stored);
    }

    @Test
    public void splashLeftBeforeItsDelayOpensNothing() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Waits for the clock reply so the splash has reached its delay before the user leaves.
        AppTests.waitFor("the server's clock", () -> RuntimeEnvironment.getApplication()
                .getSharedPreferences("server_time", Context.MODE_PRIVATE).contains("timeMargin"));
        splash.pause().stop().destroy();  // the user leaves with back
        // Advances the main looper 3 s so any pending delayed start would have run; none may
        // appear.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void splashSendsRefusedUserToLogin() {
        User user = AppTests.loggedIn("erin123");
        // Removing the account on the server makes the splash's check of the saved user fail,
        // which must lead to the login screen.
        server.store.users.remove(user.getUserId());
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void logOutFromDrawer() {
        User user = AppTests.loggedIn("frank12");
        JsonObject account = server.store.users.get(user.getUserId());
        // A ClientId on the record lets the test see that logout reaches the server: the field
        // must disappear.
        account.addProperty("ClientId", "push-1");
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        home.findViewById(R.id.logout).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
        // Logout finishes home, clears the user in UserManager and removes loginUser from the user
        // preferences.
        assertTrue(home.isFinishing());
        assertNull(UserManager.getInstance(home).getCurrentUser());
        assertFalse(home.getSharedPreferences("user", Context.MODE_PRIVATE).contains("loginUser"));
        AppTests.waitFor("the server told", () -> !account.has("ClientId"));
    }

    private static void logIn(LoginActivity login, String name, String pwd) {
        type(login, R.id.user_name_view, name);
        type(login, R.id.pwd_view, pwd);
        // Leaves the activity open; callers check field errors, toasts or the next screen
        // themselves.
        login.findViewById(R.id.login_btn).performClick();
    }

    /** Fills the sign-up/reset form and asks for a code; returns the code the SMS stand-in sent. */
    private String fillForm(Activity form, String name, String phone, String smsType, String pwd) {
        type(form, R.id.user_name_view, name);
        type(form, R.id.phone_number_view, phone);
        type(form, R.id.pwd_view, pwd);
        type(form, R.id.confirm_pwd_view, pwd);
        // Drops any earlier code under this type:phone key so the wait below only sees a freshly
        // sent one.
        server.store.smsCodes.remove(smsType + ":" + phone);
        form.findViewById(R.id.get_code_btn).performClick();
        AppTests.waitFor("the SMS code", () -> server.store.smsCodes.containsKey(smsType + ":" + phone));
        // The code is typed in as sent; tests that want a wrong code overwrite it afterwards.
        String code = server.store.smsCodes.get(smsType + ":" + phone);
        type(form, R.id.v_code_view, code);
        return code;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The next activity started (other intents, e.g. permission requests, passed over). */
    private static Intent nextScreen() {
        // A one-element array lets the lambda store the intent it found, since a lambda cannot
        // assign to a local variable.
        Intent[] next = new Intent[1];
        // Each poll takes one intent off the queue; intents with no component are dropped and
        // polling goes on.
        AppTests.waitFor("the next screen", () ->
                (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                        && next[0].getComponent() != null);
        return next[0];
    }
}
