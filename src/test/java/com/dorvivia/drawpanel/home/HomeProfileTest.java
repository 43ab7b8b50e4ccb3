/*
 * Opens the drawer's profile panel from its header and edits each profile field. Each value is
 * checked on the test server's stored account, on the panel's labels and, for the nickname, in the
 * local user store. Server writes are awaited with AppTests.waitFor before anything is read. Text
 * fields all go through edit: tap the field's icon, type, then tap the icon again. Gender and
 * birth date go through dialogs instead, and the test ends by checking that download history
 * starts DownloadManagerActivity.
 */
package com.dorvivia.drawpanel.home;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dorvivia.drawpanel.AppTests;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.db.UserManager;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.ui.mvp.activities.DownloadManagerActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.NewHomeActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.dorvivia.drawpanel.home.HomeTests.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's profile panel (UserFragement): editing the profile fields on the server. */
@RunWith(RobolectricTestRunner.class)
public class HomeProfileTest {

    @After
    public void closeScreens() {
        HomeTests.closeAll();
    }

    @Test
    public void profilePanelEditsFieldsOnTheServerAndShowsThem() {
        User me = HomeTests.device("profile");
        // The test polls this object for server-side changes, so it must be the one the server
        // updates.
        JsonObject account = AppTests.server().store.users.get(me.getUserId());
        NewHomeActivity home = HomeTests.home(0).get();
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Tapping the header is what shows the profile panel inside the drawer.
        tap(home.findViewById(R.id.header_view));
        View panel = home.findViewById(R.id.user_profile_layout);
        assertTrue(panel.isShown());
        assertTrue(panel.findViewById(R.id.name_edit).isShown());

        edit(home, R.id.name_edit, R.id.nickname_edit_view, "小画家");
        AppTests.waitFor("the nickname on the server", () -> "小画家".equals(account.get("Nickname").getAsString()));
        assertEquals("小画家", text(home, R.id.name_view));
        AppTests.waitFor("the nickname kept", () -> "小画家".equals(UserManager.getInstance(home).getCurrentUser().getNickName()));
        // A blank nickname is not sent: after idling, the server still holds the previous value.
        edit(home, R.id.name_edit, R.id.nickname_edit_view, " ");
        HomeTests.idle();
        assertEquals("小画家", account.get("Nickname").getAsString());

        edit(home, R.id.comment_edit, R.id.comment_edit_view, "喜欢画画");
        edit(home, R.id.school_edit, R.id.school_eidt_view, "实验小学");
        edit(home, R.id.grade_edit, R.id.grade_eidt_view, "三年级");
        tap(panel.findViewById(R.id.gender_edit));
        AlertDialog genders = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the gender list is stored on the server as F and shown as 女.
        genders.getListView().performItemClick(null, 1, 1);
        tap(panel.findViewById(R.id.birth_edit));
        DatePickerDialog birth = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, so index 2 is sent and shown as month 3 in the
        // year-month-day text.
        birth.updateDate(2015, 2, 7);
        tap(birth.getButton(DatePickerDialog.BUTTON_POSITIVE));
        // The wait ends when BirthMonth appears, and the other fields are asserted right after
        // with no wait of their own.
        AppTests.waitFor("the profile on the server", () -> account.has("BirthMonth"));
        assertEquals("喜欢画画", account.get("Comment").getAsString());
        assertEquals("实验小学", account.get("School").getAsString());
        assertEquals("三年级", account.get("Grade").getAsString());
        assertEquals("F", account.get("Gender").getAsString());
        assertEquals("2015-3-7", account.get("BirthMonth").getAsString());
        assertEquals("喜欢画画", text(home, R.id.comment_view));
        assertEquals("实验小学", text(home, R.id.school_view));
        assertEquals("三年级", text(home, R.id.grade_view));
        assertEquals("女", text(home, R.id.gender_view));
        assertEquals("2015-3-7", text(home, R.id.birth_view));

        tap(panel.findViewById(R.id.download_history));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(DownloadManagerActivity.class.getName(), started.getComponent().getClassName());
    }

    /** Taps a field's edit icon, types the value, and taps the icon again to save it. */
    private static void edit(NewHomeActivity home, int icon, int input, String value) {
        tap(panel(home).findViewById(icon));
        ((EditText) panel(home).findViewById(input)).setText(value);
        tap(panel(home).findViewById(icon));
    }

    private static String text(NewHomeActivity home, int id) {
        // Ids are resolved inside user_profile_layout rather than across the whole activity.
        return ((TextView) panel(home).findViewById(id)).getText().toString();
    }

    private static View panel(NewHomeActivity home) {
        return home.findViewById(R.id.user_profile_layout);
    }
}
