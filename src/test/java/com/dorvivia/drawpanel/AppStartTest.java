package com.dorvivia.drawpanel;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dorvivia.drawpanel.ui.mvp.activities.LoginActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: the launcher SplashActivity, with no stored user, routes to the login screen.
 * Run alone it is the README's start command and prints the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashRoutesToLoginWithoutStoredUser() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("SplashActivity started no screen", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        System.out.println("Start: SplashActivity -> " + login.getClass().getSimpleName());
    }
}
