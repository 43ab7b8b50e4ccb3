package com.dorvivia.drawpanel.college;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvivia.drawpanel.AppTests;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.modules.BaseResult;
import com.dorvivia.drawpanel.modules.College;
import com.dorvivia.drawpanel.modules.CollegeMember;
import com.dorvivia.drawpanel.modules.OrderResult;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.net.RetrofitManager;
import com.dorvivia.drawpanel.ui.mvp.activities.CollegeDetailFragment;
import com.dorvivia.drawpanel.ui.mvp.activities.CollegeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.CollegeRoutes;

import static com.dorvivia.drawpanel.college.CollegeScreens.*;
import static com.dorvivia.drawpanel.common.Utils.getSignHeaders;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the college jobs rest on: the lists, who may manage a college, and the student orders. */
@RunWith(RobolectricTestRunner.class)
public class CollegeRulesTest {
    /**
     * The account logged in by logIn before each test, acting as the student or applicant in the
     * requests below.
     */
    private User me;

    @Before
    public void logIn() {
        AppTests.server();
        me = AppTests.loggedIn(unique("学员"));
    }

    @After
    public void closeHomes() {
        CollegeScreens.closeHomes();
    }

    /**
     * Builds a request body from alternating keys and values, e.g. ("academyId", 5, "applyText",
     * "1") gives {academyId=5, applyText=1}. An odd count throws at kv[i + 1], a non-String key
     * throws ClassCastException, and a repeated key keeps its last value.
     */
    private static HashMap<String, Object> params(Object... kv) {
        HashMap<String, Object> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            p.put((String) kv[i], kv[i + 1]);
        }
        return p;
    }

    /**
     * A refusal must carry exactly this message and any ReturnCode other than 200.
     */
    private static void refused(String msg, BaseResult<?> result) {
        assertEquals(msg, result.msg);
        assertTrue(result.ReturnCode != 200);
    }

    @Test
    public void myListLoadsNoSearchPageWhenScrolledToItsEnd() {
        // Eight of my own colleges make the list scrollable; the other account's college must
        // never show up in it.
        for (int i = 0; i < 8; i++) {
            create(me, unique("我的书院"), "多", "1");
        }
        create(account(unique("别人")), unique("别人的书院"), "别", "1");
        CollegeFragment my = page(home(), 0);
        RecyclerView rv = rows(my);
        AppTests.waitFor("my colleges", () -> rv.getChildCount() > 0);
        assertTrue(rv.canScrollVertically(1));
        rv.smoothScrollToPosition(7);
        AppTests.waitFor("the end of the list", () -> rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && ((LinearLayoutManager) rv.getLayoutManager()).findLastCompletelyVisibleItemPosition() == 7);
        // The condition first holds on its eleventh call, so the looper runs about eleven more 50
        // ms rounds, giving any load triggered at the list's end time to arrive before the count
        // is checked.
        int[] turns = {0};
        AppTests.waitFor("a while", () -> ++turns[0] > 10);
        assertEquals(8, rv.getAdapter().getItemCount());
    }

    @Test
    public void searchFindsByKeywordNewestFirstAfterTheCursorAndLeavesOutJoined() {
        User other = account(unique("院长"));
        String word = unique("关键");
        // Created before second, so newest first puts second ahead of it.
        int first = create(other, word + "甲", "甲", "1");
        int second = create(other, word + "乙", "乙", "1");
        create(me, word + "丙", "丙", "1");
        // With no cursor both of the other account's colleges match, and the one me created is
        // left out.
        List<Integer> found = ok(RetrofitManager.getCollege(word, null, sign(me)).blockingFirst()).stream()
                .map(College::getAcademyId).collect(Collectors.toList());
        assertEquals(List.of(second, first), found);
        // Passing second as the cursor returns only colleges older than it, here just first.
        found = ok(RetrofitManager.getCollege(word, String.valueOf(second), sign(me)).blockingFirst()).stream()
                .map(College::getAcademyId).collect(Collectors.toList());
        assertEquals(List.of(first), found);
    }

    @Test
    public void createRefusesATakenNameAndABadFee() {
        String name = unique("重名");
        create(me, name, "一", "1");
        HashMap<String, Object> p = params("academyName", name, "academyIntro", "二", "feePerM", "1");
        refused("学院名称已存在", RetrofitManager.createCollege(p, getSignHeaders(p, me)).blockingFirst());
        // A fee that isn't a number, such as "十元", is refused with its own message.
        p = params("academyName", unique("费用"), "academyIntro", "二", "feePerM", "十元");
        refused("加入费用格式有误", RetrofitManager.createCollege(p, getSignHeaders(p, me)).blockingFirst());
    }

    @Test
    public void onlyTheOwnerManagesAndOnlyTeachersAreRemovedOrQuit() {
        User owner = account(unique("院长"));
        int id = create(owner, unique("规院"), "规", "1");
        HashMap<String, Object> apply = params("academyId", id, "applyText", "1");
        ok(RetrofitManager.joinCollegeAsTeacher(apply, getSignHeaders(apply, me)).blockingFirst());
        // A pending application blocks a second one from the same user.
        refused("申请已提交，请等待院长审核", RetrofitManager.joinCollegeAsTeacher(apply, getSignHeaders(apply, me)).blockingFirst());
        refused("只有院长可以管理学院", RetrofitManager.getCollegeApplications(id, sign(me)).blockingFirst());
        int application = ok(RetrofitManager.getCollegeApplications(id, sign(owner)).blockingFirst()).get(0).getId();
        refused("只有院长可以管理学院", RetrofitManager.acceptApplication(application, sign(me)).blockingFirst());
        ok(RetrofitManager.rejectApplication(application, sign(owner)).blockingFirst());
        // Once rejected, an application can't be accepted, so membership stays at the owner alone.
        refused("申请已处理", RetrofitManager.acceptApplication(application, sign(owner)).blockingFirst());
        assertEquals(1, members(owner, id, null).size());

        addTeacher(owner, id, me);
        refused("您已是该学院成员", RetrofitManager.joinCollegeAsTeacher(apply, getSignHeaders(apply, me)).blockingFirst());
        HashMap<String, Object> kick = params("academyId", id, "tUserId", owner.getUserId());
        refused("只有院长可以管理学院", RetrofitManager.kickOutTeacher(kick, getSignHeaders(kick, me)).blockingFirst());
        // The owner is a member but not a teacher, so even the owner can't remove himself this
        // way.
        refused("该成员不是本院教师", RetrofitManager.kickOutTeacher(kick, getSignHeaders(kick, owner)).blockingFirst());
        HashMap<String, Object> quit = params("academyId", id);
        refused("院长不能退出学院", RetrofitManager.quitCollege(quit, getSignHeaders(quit, owner)).blockingFirst());
        ok(RetrofitManager.quitCollege(quit, getSignHeaders(quit, me)).blockingFirst());
        // After quitting, me is no longer a member, so a second quit is refused.
        refused("您不是该学院成员", RetrofitManager.quitCollege(quit, getSignHeaders(quit, me)).blockingFirst());
    }

    @Test
    public void studentOrdersNeedTheRightStandingAndCountOnlyOncePaid() {
        User owner = account(unique("院长"));
        int id = create(owner, unique("收费院"), "费", "20");
        HashMap<String, Object> renew = params("academyId", id, "payway", "w", "type", "R");
        // Type "R" (renewal) needs existing student standing, so me is refused before joining.
        refused("您还不是该学院学生", RetrofitManager.joinCollegeAsStudent(renew, getSignHeaders(renew, me)).blockingFirst());
        HashMap<String, Object> join = params("academyId", id, "payway", "w", "type", "N");
        refused("您已是该学院成员", RetrofitManager.joinCollegeAsStudent(join, getSignHeaders(join, owner)).blockingFirst());
        // Joining returns an order for the college's fee, 20, but me is not counted as a student
        // until it is paid.
        OrderResult order = ok(RetrofitManager.joinCollegeAsStudent(join, getSignHeaders(join, me)).blockingFirst());
        assertEquals(20f, order.amount, 0f);
        assertTrue(members(owner, id, "S").isEmpty());

        CollegeRoutes.of(AppTests.server()).studentOrders.get(order.orderNo).addProperty("Status", 1);
        List<CollegeMember> students = members(owner, id, "S");
        assertEquals(1, students.size());
        assertEquals("S", ok(RetrofitManager.getCollegeDetail(String.valueOf(id), sign(me)).blockingFirst()).getRole());
        ok(RetrofitManager.joinCollegeAsStudent(renew, getSignHeaders(renew, me)).blockingFirst());
    }

    @Test
    public void aRefusedApplicationShowsTheServersMessage() {
        User owner = account(unique("院长"));
        String name = unique("再申");
        int id = create(owner, name, "再", "1");
        HashMap<String, Object> apply = params("academyId", id, "applyText", "1");
        ok(RetrofitManager.joinCollegeAsTeacher(apply, getSignHeaders(apply, me)).blockingFirst());
        // me already has a pending application, so applying again from the detail sheet must be
        // refused.
        CollegeDetailFragment sheet = open(page(home(), 1), name);
        sheet.requireView().findViewById(R.id.joinAsTeacher).performClick();
        // The dialog that the join button's click just opened, with the input for the application
        // text.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.inputView)).setText("2");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTests.waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("申请已提交，请等待院长审核"));
    }
}
