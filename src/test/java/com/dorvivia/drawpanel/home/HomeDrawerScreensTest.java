/*
 * Drives the home screen's drawer entries for settings, about and feedback under Robolectric, then
 * builds each started screen from the captured Intent and checks what it shows. Each test prepares
 * a device user with HomeTests.device and opens home with HomeTests.home. It then reaches a screen
 * through fromDrawer, which reads the next started activity off the application shadow. The eye
 * protection test shares one preference across screens. Flipping it in settings must show up as a
 * cover colour on settings at once, on home after a pause and resume, and on a newly built about
 * screen.
 */
package com.dorvivia.drawpanel.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.alibaba.sdk.android.feedback.impl.FeedbackActivity;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.common.Utils;
import com.dorvivia.drawpanel.ui.mvp.activities.AboutActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.AgreementActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.NewHomeActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.dorvivia.drawpanel.home.HomeTests.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's own screens: settings (eye protection), about, and feedback. */
@RunWith(RobolectricTestRunner.class)
public class HomeDrawerScreensTest {

    /**
     * Runs after each test, whether it passed or failed, so the next test does not start with this
     * one's screens still open.
     */
    @After
    public void closeScreens() {
        HomeTests.closeAll();
    }

    @Test
    public void eyeProtectionSwitchTintsEveryScreenOnResumeAndOffClearsIt() {
        HomeTests.device("eyes");
        ActivityController<NewHomeActivity> home = HomeTests.home(0);
        // Before the switch is touched, the cover has no background, which tint reports as 0.
        assertEquals(0, tint(home.get()));
        Intent started = fromDrawer(home.get(), R.id.settings);
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        // The activity is built from the captured Intent rather than from the bare class, so
        // whatever the drawer put on it reaches the screen. Idling lets posted work finish before
        // the title is read.
        ActivityController<SettingsActivity> settings = HomeTests.started(Robolectric.buildActivity(SettingsActivity.class, started).setup());
        HomeTests.idle();
        // find returns the first view of exactly class TextView in depth-first order, so this
        // reads whichever plain TextView comes first in the layout.
        assertEquals("设置", find(settings.get(), TextView.class).getText().toString());

        // The first flip turns eye protection on. Settings is tinted at once, while home only
        // picks the colour up when it resumes, hence the pause and resume before its check.
        eyeSwitch(settings.get());
        assertEquals(Utils.caculateColor(30), tint(settings.get()));
        home.pause().resume();
        assertEquals(Utils.caculateColor(30), tint(home.get()));
        // A screen built after the switch is on gets the same cover colour during setup alone.
        Activity about = HomeTests.started(Robolectric.buildActivity(AboutActivity.class).setup()).get();
        assertEquals(Utils.caculateColor(30), tint(about));

        // The second flip turns it off again, and home again needs a resume before its cover is
        // cleared.
        eyeSwitch(settings.get());
        assertEquals(0, tint(settings.get()));
        home.pause().resume();
        assertEquals(0, tint(home.get()));
    }

    @Test
    public void aboutShowsVersionPolicyDialAndQqAbsence() {
        HomeTests.device("about");
        NewHomeActivity home = HomeTests.home(0).get();
        Intent started = fromDrawer(home, R.id.about);
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
        AboutActivity about = HomeTests.started(Robolectric.buildActivity(AboutActivity.class, started).setup()).get();
        assertEquals("当前版本：1.0.1", ((TextView) about.findViewById(R.id.version_view)).getText().toString());

        tap(about.findViewById(R.id.privacy_policy_view));
        // getNextStartedActivity also consumes the Intent it returns, so each later read only sees
        // what the following tap starts.
        Intent policy = shadowOf(about).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), policy.getComponent().getClassName());
        Activity agreement = HomeTests.started(Robolectric.buildActivity(AgreementActivity.class, policy).setup()).get();
        assertTrue(((TextView) agreement.findViewById(R.id.agreement_text_view)).getText().toString().contains("隐私政策"));

        tap(about.findViewById(R.id.service_view_view));
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());

        // The tap only shows a toast and starts nothing, which the final null check confirms.
        tap(about.findViewById(R.id.service_qq_view));
        assertEquals("本机未安装QQ应用", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(about).getNextStartedActivity());
    }

    @Test
    public void feedbackScreenKeepsAMessageAndRefusesAnEmptyOne() {
        HomeTests.device("feedback");
        NewHomeActivity home = HomeTests.home(0).get();
        Intent started = fromDrawer(home, R.id.feedback);
        assertEquals(FeedbackActivity.class.getName(), started.getComponent().getClassName());

        Activity feedback = HomeTests.started(Robolectric.buildActivity(FeedbackActivity.class, started).setup()).get();
        EditText input = find(feedback, EditText.class);
        // Whitespace-only input is refused with a toast, like an empty field.
        input.setText("   ");
        tap(find(feedback, Button.class));
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        input.setText("希望增加夜间模式");
        tap(find(feedback, Button.class));
        assertEquals("", input.getText().toString());

        // A new feedback screen built from the same Intent shows the sent message in its first
        // plain TextView, so the message outlives the screen that sent it.
        Activity reopened = HomeTests.started(Robolectric.buildActivity(FeedbackActivity.class, started).setup()).get();
        assertEquals("希望增加夜间模式", find(reopened, TextView.class).getText().toString());
    }

    /** Opens the drawer, taps the entry, and returns the screen it starts. */
    private static Intent fromDrawer(NewHomeActivity home, int entry) {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer was just opened without animation, so the entry can be tapped straight away.
        // The result is null if the tap started nothing.
        tap(home.findViewById(entry));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps the eye_protect_mode switch on the settings list. */
    private static void eyeSwitch(SettingsActivity settings) {
        // The settings list is the PreferenceFragmentCompat hosted in R.id.settings. The assertion
        // checks that eye_protect_mode is a switch before its row is tapped.
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        assertTrue(page.findPreference("eye_protect_mode") instanceof SwitchPreferenceCompat);
        // Taps the first row of the list view, so this relies on eye_protect_mode being the top
        // preference; each tap toggles it.
        tap(page.getListView().getChildAt(0));
    }

    /** The colour of the cover AppBaseActivity lays over the screen (0 when clear). */
    private static int tint(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The cover is taken to be the last child of the content frame. A null background counts
        // as 0; otherwise the ColorDrawable's colour is returned.
        View cover = content.getChildAt(content.getChildCount() - 1);
        return cover.getBackground() == null ? 0 : ((ColorDrawable) cover.getBackground()).getColor();
    }

    private static <T extends View> T find(Activity activity, Class<T> type) {
        return find((ViewGroup) activity.findViewById(android.R.id.content), type);
    }

    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Matches on the exact runtime class, so a subclass of the requested type does not
            // count. The walk is depth-first and stops at the first hit.
            if (child.getClass() == type) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when no view of exactly that class lies under the group.
        return null;
    }
}
