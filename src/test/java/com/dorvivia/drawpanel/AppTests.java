package com.dorvivia.drawpanel;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.dorvivia.baseframe.common.Utils;
import com.dorvivia.drawpanel.db.UserManager;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared test support: the backend stand-in, started once per run and set as the app's base URL. */
public final class AppTests {
    private static StubServer server;

    private AppTests() {
    }

    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("drawpanel.url_base", server.url());
            System.setProperty("drawpanel.qiniu_up", server.url() + "qiniu/up");
        }
        // Android installs the libraries' content providers at start; Robolectric doesn't. Picasso's gives it its context.
        Robolectric.setupContentProvider(PicassoProvider.class);
        return server;
    }

    /**
     * An account on the backend stand-in, stored as the app's logged-in user (as a successful log in
     * leaves it).
     */
    public static User loggedIn(String userName) {
        JsonObject account = server().store.addUser(userName, Utils.encryptMD5("secret1"), "13800000000");
        User user = new Gson().fromJson(account, User.class);
        UserManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        return user;
    }

    /** UserManager keeps its user and context in statics, which outlive one test's application. */
    public static void forgetUser() {
        try {
            for (String name : new String[]{"userManager", "user"}) {
                java.lang.reflect.Field f = UserManager.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper (and lets background requests finish) until the condition holds, at most 30 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Hands the panel a touch while its render thread waits between two frames: that thread, as it
     * draws, copies the layer matrix a move changes and rebuilds the widget lists a touch reads.
     */
    public static void betweenFrames(DrawPanelView panel, Runnable touch) {
        CountDownLatch parked = new CountDownLatch(1);
        CountDownLatch touched = new CountDownLatch(1);
        HandlerThread render = ReflectionHelpers.getField(panel, "invalidateThread");
        try {
            if (new Handler(render.getLooper()).post(() -> {
                parked.countDown();
                try {
                    touched.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            })) {
                parked.await();
            }
            touch.run();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        } finally {
            touched.countDown();
        }
    }

    /**
     * Waits until the panel's render thread has drawn a whole frame begun after this call, frames
     * counting the frames drawn. The main looper and its clock stand still meanwhile.
     */
    public static void frameDrawn(DrawPanelView panel, IntSupplier frames) {
        for (int i = 0; i < 2; i++) {  // the first may be a frame already under way
            int before = frames.getAsInt();
            panel.invalidateNew();
            for (int t = 0; frames.getAsInt() <= before; t++) {
                if (t == 3000) {
                    fail("timed out waiting for a frame");
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
