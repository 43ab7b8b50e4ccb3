/*
 * Robolectric tests of the college (学院) jobs, each started from the logged-in home screen, using
 * helpers statically imported from CollegeScreens. Before each test, a new account is logged in as
 * me. Other accounts act by making them the saved user through UserManager, and each test closes
 * its home screens afterwards. The stub server starts once and keeps colleges from earlier tests,
 * so names are passed through unique, and assertions look for the test's own college or use bounds
 * rather than exact totals where other tests' colleges could show. Expectations are checked both
 * in the views and through direct server calls.
 */
package com.dorvivia.drawpanel.college;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvivia.drawpanel.AppTests;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.modules.CollegeMember;
import com.dorvivia.drawpanel.modules.RequestCourseItem;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.ui.mvp.activities.CollegeApplicationActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.CollegeDetailFragment;
import com.dorvivia.drawpanel.ui.mvp.activities.CollegeFragment;
import com.dorvivia.drawpanel.ui.mvp.activities.CourseDetailActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.CreateCollegeActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.NewHomeActivity;
import com.dorvivia.drawpanel.db.UserManager;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

import stubserver.CollegeRoutes;

import static com.dorvivia.drawpanel.college.CollegeScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the 学院 tab, each from the logged-in home screen. */
@RunWith(RobolectricTestRunner.class)
public class CollegeJobsTest {
    /**
     * The account logged in for the current test, replaced before each test.
     */
    private User me;

    @Before
    public void logIn() {
        // server() also registers Picasso's content provider with this test's application, which
        // each test needs even though the server itself is started only once.
        AppTests.server();
        me = AppTests.loggedIn(unique("学员"));
    }

    @After
    public void closeHomes() {
        // Shown only through the helper's name and call: run after each test, pass or fail.
        CollegeScreens.closeHomes();
    }

    @Test
    public void myTabListsJoinedCollegesAndRecommendedPagesByTwenty() {
        // One college made by me, and 21 by another account, more than one page of 20.
        String mine = unique("自建书院");
        create(me, mine, "我的", "0");
        User other = account(unique("院长"));
        for (int i = 0; i < 21; i++) {
            create(other, unique("推荐书院"), "简介", "10");
        }
        NewHomeActivity home = home();
        CollegeFragment my = page(home, 0);
        AppTests.waitFor("my colleges", () -> shownNames(my).contains(mine));
        // The my tab shows only the college made by me.
        assertEquals(1, rows(my).getAdapter().getItemCount());

        CollegeFragment recommended = page(home, 1);
        RecyclerView rv = rows(recommended);
        AppTests.waitFor("the first page", () -> rv.getAdapter().getItemCount() == 20);
        // Reaching row 19, the last of the first page, asks for the next page. Since a page holds
        // at most 20, the list can then hold no more than 40, whatever other tests left behind.
        rv.smoothScrollToPosition(19);
        AppTests.waitFor("the next page", () -> rv.getAdapter().getItemCount() > 20);
        assertTrue(rv.getAdapter().getItemCount() <= 40);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        // Waits until the last adapter position is a laid-out child, so the check below can see
        // the rows at the end of the list.
        AppTests.waitFor("the last rows", () -> rv.getChildCount() > 0
                && rv.getChildAdapterPosition(rv.getChildAt(rv.getChildCount() - 1)) == rv.getAdapter().getItemCount() - 1);
        // The recommended tab leaves out the user's own college.
        assertFalse(shownNames(recommended).contains(mine));
    }

    @Test
    public void sheetShowsCollegeWithCoursesMembersAndInfo() {
        String name = unique("书院");
        int id = create(me, name, "讲画画", "30");
        // a course uploaded to the college, as the upload's POST Courseware hands it on
        JsonObject upload = new JsonObject();
        // academyId is a JSON array of college ids, here just this college.
        JsonArray ids = new JsonArray();
        ids.add(id);
        upload.add("academyId", ids);
        JsonObject course = new JsonObject();
        course.addProperty("CoursewareId", 77);
        course.addProperty("ClientId", "c77");
        course.addProperty("Topic", "第一课");
        course.addProperty("UserId", me.getUserId());
        // The course, with courseware id 77, is registered for the college as the upload would
        // register it.
        CollegeRoutes.courseUploaded(AppTests.server(), upload, course);

        NewHomeActivity home = home();
        CollegeDetailFragment sheet = open(page(home, 0), name);
        assertEquals(View.VISIBLE, sheet.requireView().findViewById(R.id.avatarView).getVisibility());

        RecyclerView courses = sheet.getCollegeCourseFragment().requireView().findViewById(R.id.list);
        AppTests.waitFor("the college's courses", () -> courses.getChildCount() == 1);
        assertEquals("第一课", ((TextView) courses.getChildAt(0).findViewById(R.id.course_name)).getText().toString());
        // A course row opens CourseDetailActivity. The course travels as a RequestCourseItem under
        // the extra key "answerTouchEvents", carrying id 77.
        courses.getChildAt(0).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(77, ((RequestCourseItem) detail.getParcelableExtra("answerTouchEvents")).getCourseWareId());

        RecyclerView members = sheet.getCollegeMemberFragment().requireView().findViewById(R.id.listView);
        // Two rows for a college whose only member is its owner. Me, the owner, is in row 1.
        AppTests.waitFor("the members", () -> members.getChildCount() == 2);
        assertEquals(me.getNickName(), ((TextView) members.getChildAt(1).findViewById(R.id.userNickNameView)).getText().toString());

        ((TabLayout) sheet.requireView().findViewById(R.id.tabLayout)).getTabAt(2).select();
        AppTests.waitFor("the info page", () -> sheet.getCollegeInfoFragment().getView() != null);
        View info = sheet.getCollegeInfoFragment().requireView();
        assertEquals("院长：" + me.getNickName(), ((TextView) info.findViewById(R.id.createrNameView)).getText().toString());
        assertEquals("简介：讲画画", ((TextView) info.findViewById(R.id.desView)).getText().toString());
        // The fee of "30" comes back as a number and shows as 30.0.
        assertEquals("入院需缴纳：30.0", ((TextView) info.findViewById(R.id.moneyView)).getText().toString());
    }

    @Test
    public void hiddenFabPathCreatesTheUsersOwnCollege() {
        NewHomeActivity home = home();
        View fab = home.findViewById(R.id.fab);
        // The button is GONE, yet performClick still runs its listener, so the create path can be
        // driven from here.
        assertEquals(View.GONE, fab.getVisibility());
        fab.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CreateCollegeActivity.class.getName(), intent.getComponent().getClassName());
        CreateCollegeActivity create = Robolectric.buildActivity(CreateCollegeActivity.class, intent).setup().get();
        TextInputEditText name = create.findViewById(R.id.collegeNameEditTextView);
        TextInputEditText intro = create.findViewById(R.id.collegeDesEditTextView);
        TextInputEditText fee = create.findViewById(R.id.joinMoneyEditTextView);
        // With all three fields empty, each field shows its own error at once, and no request is
        // made.
        create.findViewById(R.id.submitBtn).performClick();
        assertEquals("请输入学院名称", name.getError().toString());
        assertEquals("请输入学院简介", intro.getError().toString());
        assertEquals("请输入加入费用", fee.getError().toString());

        String college = unique("新书院");
        name.setText(college);
        intro.setText("一起学");
        create.findViewById(R.id.submitBtn).performClick();
        // A missing fee alone still keeps the screen open.
        assertFalse(create.isFinishing());
        fee.setText("12.5");
        create.findViewById(R.id.submitBtn).performClick();
        // A complete form makes the college and finishes with RESULT_OK.
        AppTests.waitFor("the college made", create::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(create).getResultCode());

        // A fresh home screen, so the my tab fetches again and lists the new college.
        CollegeFragment my = page(home(), 0);
        CollegeDetailFragment sheet = open(my, college);
        // On their own college, the creator sees the applications button and no join-as-teacher
        // button.
        assertEquals(View.VISIBLE, sheet.requireView().findViewById(R.id.applicationsBtn).getVisibility());
        assertEquals(View.GONE, sheet.requireView().findViewById(R.id.joinAsTeacher).getVisibility());
    }

    @Test
    public void teacherApplicationIsAcceptedOrRejectedByTheOwner() {
        User owner = account(unique("院长"));
        String name = unique("师院");
        int id = create(owner, name, "招老师", "5");
        User rival = account(unique("对手"));
        // Me applies from the recommended tab with one code. The rival then applies as the saved
        // user, from a fresh home, with another.
        CollegeDetailFragment sheet = open(page(home(), 1), name);
        applyAsTeacher(sheet, "8866");
        UserManager.getInstance().saveUser(rival);
        applyAsTeacher(open(page(home(), 1), name), "1111");
        // Checked on the server: the owner is still the only member, and both applications are
        // pending.
        AppTests.waitFor("both applications", () -> members(owner, id, "").size() == 1
                && ok(com.dorvivia.drawpanel.net.RetrofitManager.getCollegeApplications(id, sign(owner)).blockingFirst()).size() == 2);

        UserManager.getInstance().saveUser(owner);
        NewHomeActivity home = home();
        CollegeDetailFragment own = open(page(home, 0), name);
        own.requireView().findViewById(R.id.applicationsBtn).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Started from the intent of the owner's applications button.
        CollegeApplicationActivity apps = Robolectric.buildActivity(CollegeApplicationActivity.class, intent).setup().get();
        RecyclerView rows = apps.findViewById(R.id.listView);
        // Three rows: the two applications after a first, non-application row.
        AppTests.waitFor("the applications", () -> rows.getChildCount() == 3);
        // The screen is fed a fresh fetch again. The wait below lets the list settle, so the
        // children picked by index are the rows now bound.
        apps.onCollegeApplicationFetched(ok(com.dorvivia.drawpanel.net.RetrofitManager.getCollegeApplications(id, sign(owner)).blockingFirst()));
        AppTests.waitFor("the applications again", () -> rows.getChildCount() == 3 && !rows.isAnimating());
        for (int i = 1; i <= 2; i++) {
            View row = rows.getChildAt(i);
            String who = ((TextView) row.findViewById(R.id.userNickNameView)).getText().toString();
            assertEquals("教师", ((TextView) row.findViewById(R.id.roleView)).getText().toString());
            // Me's application is accepted and the rival's denied. The row is told apart by
            // nickname, since the order isn't known.
            row.findViewById(who.equals(me.getNickName()) ? R.id.acceptBtn : R.id.denyBtn).performClick();
        }
        AppTests.waitFor("both answered", () -> rows.getChildCount() == 3
                && rows.getChildAt(1).findViewById(R.id.statusView).getVisibility() == View.VISIBLE
                && rows.getChildAt(2).findViewById(R.id.statusView).getVisibility() == View.VISIBLE);
        // Sorted, because the row order can differ between runs.
        List<String> statuses = List.of(1, 2).stream().map(i -> ((TextView) rows.getChildAt(i).findViewById(R.id.statusView))
                .getText().toString()).sorted().collect(Collectors.toList());
        assertEquals(List.of("已加入", "已拒绝"), statuses);

        // Only me became a teacher. The denied rival is not listed.
        List<String> teachers = members(owner, id, "T").stream().map(CollegeMember::getUserId).collect(Collectors.toList());
        assertEquals(List.of(me.getUserId()), teachers);
    }

    private static void applyAsTeacher(CollegeDetailFragment sheet, String code) {
        Button join = sheet.requireView().findViewById(R.id.joinAsTeacher);
        // For a non-member, the teacher button's text is the join text.
        assertEquals("以教师身份加入", join.getText().toString());
        join.performClick();
        // The code dialog is the newest dialog right after the click.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.inputView)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the tasks posted by the click run before the next step. The
        // caller waits for the server's answer.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void teacherQuitsAfterConfirming() {
        User owner = account(unique("院长"));
        String name = unique("退院");
        int id = create(owner, name, "可退出", "5");
        // Me becomes a teacher of the other account's college, so it shows on me's tab.
        addTeacher(owner, id, me);
        CollegeDetailFragment sheet = open(page(home(), 0), name);
        Button quit = sheet.requireView().findViewById(R.id.joinAsTeacher);
        // For a teacher, the same button reads as quit, and the student join button is hidden.
        assertEquals("退出学院", quit.getText().toString());
        assertEquals(View.GONE, sheet.requireView().findViewById(R.id.joinAsStudent).getVisibility());
        quit.performClick();
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling leaves me in the college.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(1, myColleges(me).stream().filter(c -> c.getAcademyName().equals(name)).count());
        quit.performClick();
        confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming leaves it. The wait asks the server until the college is gone from me's list,
        // and then the teacher list is empty.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTests.waitFor("leaving", () -> myColleges(me).stream().noneMatch(c -> c.getAcademyName().equals(name)));
        assertTrue(members(owner, id, "T").isEmpty());
    }

    @Test
    public void studentJoinsOnlyOncePaid() {
        User owner = account(unique("院长"));
        String name = unique("学院");
        // A college with a fee of 50 and two teachers.
        int id = create(owner, name, "收学生", "50");
        addTeacher(owner, id, account(unique("老师")));
        addTeacher(owner, id, account(unique("老师")));
        CollegeDetailFragment sheet = open(page(home(), 1), name);
        RecyclerView rows = sheet.getCollegeMemberFragment().requireView().findViewById(R.id.listView);
        AppTests.waitFor("the teachers", () -> rows.getChildCount() == 3);
        sheet.requireView().findViewById(R.id.joinAsStudent).performClick();
        androidx.appcompat.app.AlertDialog ways = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("微信", ways.getListView().getAdapter().getItem(0).toString());
        // Row 0 is the first way to pay. Choosing it makes a student order and shows its QR code
        // in a new dialog.
        shadowOf(ways.getListView()).performItemClick(0);
        AppTests.waitFor("the order's QR code", () -> ShadowDialog.getLatestDialog() != ways
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog qr = ShadowDialog.getLatestDialog();
        assertEquals("加入学院：" + name, ((TextView) qr.findViewById(R.id.remark_view)).getText().toString());
        assertNotNull(((ImageView) qr.findViewById(R.id.qr_code_view)).getDrawable());

        // The first check comes while the order is unpaid.
        qr.findViewById(R.id.pay_success_view).performClick();
        int[] turns = {0};
        // Nothing visible changes while the order is unpaid, so there is no condition to wait for.
        // The counter makes waitFor run 11 rounds, each idling the looper and sleeping, before the
        // asserts check that nothing changed.
        AppTests.waitFor("the sheet fetched again", () -> ++turns[0] > 10);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertTrue(myColleges(me).stream().noneMatch(c -> c.getAcademyId() == id));
        assertEquals(View.VISIBLE, sheet.requireView().findViewById(R.id.joinAsTeacher).getVisibility());

        // the billing stand-in never pays: the test marks the order paid
        CollegeRoutes.of(AppTests.server()).studentOrders.values().stream()
                .filter(o -> o.get("UserId").getAsString().equals(me.getUserId()))
                .forEach(o -> o.addProperty("Status", 1));
        qr.findViewById(R.id.pay_success_view).performClick();
        // Once paid, me is a student: the teacher button is hidden and the student button shows.
        AppTests.waitFor("student buttons", () ->
                sheet.requireView().findViewById(R.id.joinAsTeacher).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, sheet.requireView().findViewById(R.id.joinAsStudent).getVisibility());
        List<CollegeMember> students = members(owner, id, "S");
        assertEquals(me.getUserId(), students.get(0).getUserId());
        // isExpired returns an Integer, so it is compared with a boxed 0.
        assertEquals(Integer.valueOf(0), students.get(0).isExpired());
    }

    @Test
    public void ownerRemovesATeacher() {
        User teacher = account(unique("老师"));
        String name = unique("管院");
        int id = create(me, name, "管理", "5");
        addTeacher(me, id, teacher);
        CollegeDetailFragment sheet = open(page(home(), 0), name);
        RecyclerView rows = sheet.getCollegeMemberFragment().requireView().findViewById(R.id.listView);
        // The member list shows a first row, then the owner and the teacher.
        AppTests.waitFor("the members", () -> rows.getChildCount() == 3);
        View ownRow = null;
        View teacherRow = null;
        for (int i = 1; i < 3; i++) {
            View row = rows.getChildAt(i);
            // The owner sees the remove control on both member rows, including their own.
            assertEquals(View.VISIBLE, row.findViewById(R.id.optView).getVisibility());
            if (((TextView) row.findViewById(R.id.userNickNameView)).getText().toString().equals(teacher.getNickName())) {
                teacherRow = row;
            } else {
                ownRow = row;
            }
        }
        Dialog before = ShadowDialog.getLatestDialog();
        ownRow.findViewById(R.id.optView).performClick();
        // Clicking the owner's own control opens no dialog: the latest dialog is unchanged.
        assertEquals(before, ShadowDialog.getLatestDialog());

        teacherRow.findViewById(R.id.optView).performClick();
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming removes the teacher on the server and from the list.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait includes !isAnimating, so the removed row has left before row 1 is read.
        AppTests.waitFor("the teacher gone", () -> rows.getChildCount() == 2 && !rows.isAnimating());
        assertEquals(me.getNickName(), ((TextView) rows.getChildAt(1).findViewById(R.id.userNickNameView)).getText().toString());
        assertTrue(members(me, id, "T").isEmpty());
    }
}
