package com.dorvivia.drawpanel;

import android.app.Activity;
import android.content.Intent;

import com.dorvivia.drawpanel.ui.mvp.activities.LoginActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start against the backend stand-in: the launcher SplashActivity, with no stored user,
 * routes to the login screen. Run alone it is the README's start command and prints the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashRoutesToLoginWithoutStoredUser() {
        AppTests.server();
        AppTests.forgetUser();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent[] next = new Intent[1];
        AppTests.waitFor("the next screen", () ->
                (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, next[0]).setup().get();
        System.out.println("Start: SplashActivity -> " + login.getClass().getSimpleName());
    }
}
