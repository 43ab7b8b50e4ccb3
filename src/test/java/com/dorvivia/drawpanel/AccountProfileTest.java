/*
 * Robolectric tests that drive the home drawer, the identity-verification screen and the splash
 * screen against the stub server, then check both the UI and the account JSON kept in the server's
 * store. Each test logs a user in through AppTests, edits that user's server record before opening
 * the screen that should read it, and polls with AppTests.waitFor for work that finishes off the
 * main thread. Image choice is simulated by pick, which answers the picker request an activity
 * made with a PNG written by png. Uploads are checked by comparing the stored bytes with that
 * file.
 */
package com.dorvivia.drawpanel;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvivia.drawpanel.db.UserManager;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.service.GetuiMessageService;
import com.dorvivia.drawpanel.ui.mvp.activities.NewHomeActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.SplashActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.VerifyIdentityActivity;
import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The signed-in user's own data: drawer profile, avatar and identity photos through Qiniu, push id. */
@RunWith(RobolectricTestRunner.class)
public class AccountProfileTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Tests read and edit this server's store directly, so assertions see exactly what the app
        // sent.
        server = AppTests.server();
        // Clears any signed-in user left behind before this test logs one in; tearDown clears it
        // again so nothing carries into the next test.
        AccountTest.forgetAppUser();
        // Granted up front so no screen stops at a runtime request for storage writing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        AccountTest.forgetAppUser();
    }

    @Test
    public void drawerHeaderShowsProfileAndVerifiedBadge() {
        // The comment is saved locally through UserManager, while nickname, real name and identity
        // go on the server record, so the drawer must combine both sources.
        User user = AppTests.loggedIn("grace12");
        user.setComment("爱画画的老师");
        UserManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        // Edits go into the server's JSON before the activity starts, so the profile reply the
        // home screen receives already holds them.
        JsonObject account = server.store.users.get(user.getUserId());
        account.addProperty("Nickname", "格蕾丝");
        account.addProperty("RealName", "王格");
        account.addProperty("Identity", "110105199003072311");
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        // The nickname exists only on the server, so seeing it means the profile reply has been
        // applied and the later assertions can run.
        AppTests.waitFor("the profile", () -> "格蕾丝".equals(text(home, R.id.nick_name_view)));
        assertEquals("手机号：13800000000", text(home, R.id.phone_view));
        assertEquals("爱画画的老师", text(home, R.id.user_des_view));
        ImageView badge = home.findViewById(R.id.vipView);
        // A filled RealName and Identity must switch the badge to the checked image, compared by
        // the resource id it was created from.
        assertEquals(R.mipmap.vip_checked, shadowOf(badge.getDrawable()).getCreatedFromResId());
        // For a verified user the badge only shows a toast; in the unverified test below the same
        // click opens the verification screen.
        badge.performClick();
        assertEquals("已认证", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changeAvatarUploadsThroughQiniu() throws IOException {
        User user = AppTests.loggedIn("henry12");
        JsonObject account = server.store.users.get(user.getUserId());
        account.addProperty("Nickname", "亨利");
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        AppTests.waitFor("the profile", () -> "亨利".equals(text(home, R.id.nick_name_view)));
        ImageView header = home.findViewById(R.id.header_view);
        // A long press on the header image starts the image picker, which pick answers next.
        header.performLongClick();
        // The two pictures have different sizes (6x4, then 5x5), so the header check can recognise
        // the first one by its width of 6.
        File image = png("avatar.png", 6, 4);
        pick(home, image);
        // Waits until the server record has a HeadImage and the local user holds the same URL, so
        // both the upload and the profile update are finished.
        AppTests.waitFor("the avatar upload", () -> Store.str(account, "HeadImage") != null
                && Store.str(account, "HeadImage").equals(UserManager.getInstance(home).getCurrentUser().getHeadImage()));
        // Downloads from the stored URL; the bytes must equal the picked file, so the upload may
        // not re-encode the PNG.
        try (InputStream in = new URL(Store.str(account, "HeadImage")).openStream()) {
            assertArrayEquals(Files.readAllBytes(image.toPath()), in.readAllBytes());
        }
        // The header loads asynchronously; a bitmap 6 pixels wide can only be the picked image.
        AppTests.waitFor("the new image in the header", () -> {
            Drawable d = header.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 6;
        });

        // Saved so the second wait can demand a changed URL, not just one that matches the local
        // user, which the first upload already satisfies.
        String first = Store.str(account, "HeadImage");
        home.findViewById(R.id.head_img_view).performClick(); // the drawer's profile panel
        File photo = png("panel.png", 5, 5);
        pick(home, photo);
        AppTests.waitFor("the panel's avatar upload", () -> !first.equals(Store.str(account, "HeadImage"))
                && Store.str(account, "HeadImage").equals(UserManager.getInstance(home).getCurrentUser().getHeadImage()));
        try (InputStream in = new URL(Store.str(account, "HeadImage")).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void verifyIdentityUploadsIdPhotoPrivately() throws IOException {
        User user = AppTests.loggedIn("ivy1234");
        JsonObject account = server.store.users.get(user.getUserId());
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        // An unverified user's badge opens the verification screen instead of showing a toast.
        home.findViewById(R.id.vipView).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(VerifyIdentityActivity.class.getName(), next.getComponent().getClassName());
        VerifyIdentityActivity verify = Robolectric.buildActivity(VerifyIdentityActivity.class, next).setup().get();
        verify.findViewById(R.id.image_view).performClick();
        File photo = png("id.png", 5, 3);
        pick(verify, photo);
        ((EditText) verify.findViewById(R.id.name_view)).setText("李四");
        ((EditText) verify.findViewById(R.id.id_view)).setText("110105199003072312");
        // Files in this bucket directory are counted before and after the first submit to show
        // that a refused form uploads nothing; a missing directory counts as zero.
        File privateBucket = server.store.files.resolve("learningroom-private").toFile();
        int uploaded = privateBucket.exists() ? privateBucket.list().length : 0;
        verify.findViewById(R.id.submit_btn).performClick();
        // The id number differs from the accepted one only in its last digit, and the app's format
        // check refuses it with this toast.
        assertEquals("身份证号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertEquals(uploaded, privateBucket.exists() ? privateBucket.list().length : 0);

        ((EditText) verify.findViewById(R.id.id_view)).setText("110105199003072311");
        // Drains queued main-thread work left by the refused submit before the second attempt.
        shadowOf(Looper.getMainLooper()).idle();
        verify.findViewById(R.id.submit_btn).performClick();
        // Success is seen only through the toast, so the test waits for it before reading the
        // server record.
        AppTests.waitFor("the submission", () -> ShadowToast.showedToast("认证信息提交成功，请等待审核"));
        assertEquals("李四", Store.str(account, "RealName"));
        assertEquals("110105199003072311", Store.str(account, "Identity"));
        // IdPic is a key inside the private bucket; it must start with user- and the file under it
        // must equal the picked photo byte for byte.
        File stored = new File(privateBucket, Store.str(account, "IdPic"));
        assertTrue(Store.str(account, "IdPic").startsWith("user-"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(stored.toPath()));
    }

    @Test
    public void pushClientIdIsSubmittedForLoggedInUser() {
        User user = AppTests.loggedIn("jack123");
        JsonObject account = server.store.users.get(user.getUserId());
        // Opening the splash screen for a logged-in user must start the push service.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GetuiMessageService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records started services, so the service is created and given a start
        // command by hand.
        Robolectric.buildService(GetuiMessageService.class, service).create().startCommand(0, 1);
        // The push SDK's client id is the value that has to reach both the server record and
        // MainApp.
        String clientId = PushManager.getInstance().getClientid(RuntimeEnvironment.getApplication());
        AppTests.waitFor("the push id on the server", () -> clientId.equals(Store.str(account, "ClientId")));
        assertEquals(clientId, MainApp.getInstance().getPushClientId());
    }

    /** Answers the image picker the activity started, as ImageGridActivity does for a picked file. */
    private static void pick(Activity activity, File image) {
        // Takes the activity's pending request for a result and fails unless it targets the image
        // grid picker.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImageGridActivity.class.getName(), request.intent.getComponent().getClassName());
        ImageItem item = new ImageItem();
        item.path = image.getAbsolutePath();
        item.name = image.getName();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // Delivers RESULT_CODE_ITEMS with a one-item list under EXTRA_RESULT_ITEMS, the shape the
        // picker returns.
        shadowOf(activity).receiveResult(request.intent, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        // Runs the activity's result handling on the main looper so the caller sees its effects at
        // once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File png(String name, int width, int height) throws IOException {
        // One pixel is set at (1, 1), so width and height must each be at least 2; smaller values
        // make setRGB throw.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 1, 0xFF3366);
        // Written into the app's external Pictures files directory, and the picked item passes
        // this absolute path.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Pictures"), name);
        ImageIO.write(image, "png", file);
        return file;
    }

    private static String text(Activity activity, int id) {
        // Fails with a ClassCastException if the view is not a TextView, and with a
        // NullPointerException if the id is not found.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
