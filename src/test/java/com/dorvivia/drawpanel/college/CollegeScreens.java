package com.dorvivia.drawpanel.college;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvivia.baseframe.common.Utils;
import com.dorvivia.drawpanel.AppTests;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.modules.BaseResult;
import com.dorvivia.drawpanel.modules.College;
import com.dorvivia.drawpanel.modules.CollegeApplication;
import com.dorvivia.drawpanel.modules.CollegeMember;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.net.RetrofitManager;
import com.dorvivia.drawpanel.ui.mvp.activities.CollegeDetailFragment;
import com.dorvivia.drawpanel.ui.mvp.activities.CollegeFragment;
import com.dorvivia.drawpanel.ui.mvp.activities.CollegeListFragment;
import com.dorvivia.drawpanel.ui.mvp.activities.NewHomeActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.UserCourseFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** The 学院 tab as a user reaches it, and college data made through the server's own calls. */
final class CollegeScreens {
    private static final AtomicInteger NAMES = new AtomicInteger();

    private CollegeScreens() {
    }

    /** A name no other test uses (the server lives for the whole run). */
    static String unique(String prefix) {
        return prefix + NAMES.incrementAndGet() + "_" + System.nanoTime() % 100000;
    }

    /** An account on the server that is not the app's logged-in user. */
    static User account(String name) {
        return new Gson().fromJson(AppTests.server().store.addUser(name, Utils.encryptMD5("secret1"), "13900000000"),
                User.class);
    }

    static <T> T ok(BaseResult<T> result) {
        assertEquals(result.msg, 200, result.ReturnCode);
        return result.ReturnObject;
    }

    /** POST Academy as that user; returns the new college's id. */
    static int create(User owner, String name, String intro, String fee) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("academyName", name);
        p.put("academyIntro", intro);
        p.put("feePerM", fee);
        Object college = ok(RetrofitManager.createCollege(p, com.dorvivia.drawpanel.common.Utils.getSignHeaders(p, owner)).blockingFirst());
        return ((Number) ((java.util.Map<?, ?>) college).get("AcademyId")).intValue();
    }

    /** The teacher applies and the owner passes the application, through the server's calls. */
    static void addTeacher(User owner, int collegeId, User teacher) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("academyId", collegeId);
        p.put("applyText", "1234");
        ok(RetrofitManager.joinCollegeAsTeacher(p, com.dorvivia.drawpanel.common.Utils.getSignHeaders(p, teacher)).blockingFirst());
        for (CollegeApplication a : ok(RetrofitManager.getCollegeApplications(collegeId, sign(owner)).blockingFirst())) {
            if (a.getUserId().equals(teacher.getUserId())) {
                ok(RetrofitManager.acceptApplication(a.getId(), sign(owner)).blockingFirst());
            }
        }
    }

    static HashMap<String, String> sign(User user) {
        return com.dorvivia.drawpanel.common.Utils.getSignHeaders(null, user);
    }

    static List<College> myColleges(User user) {
        return ok(RetrofitManager.getMyCollege(sign(user)).blockingFirst());
    }

    static List<CollegeMember> members(User user, int collegeId, String role) {
        return ok(RetrofitManager.getCollegeMembers(collegeId, role, sign(user)).blockingFirst());
    }

    private static final List<ActivityController<NewHomeActivity>> homes = new ArrayList<>();

    /** Closes the home screens a test opened, so that their pending calls end with them. */
    static void closeHomes() {
        homes.forEach(home -> home.pause().stop().destroy());
        homes.clear();
    }

    /** The home screen with its 学院 tab selected. */
    static NewHomeActivity home() {
        // as Android does at the process start for the providers of the libraries' manifests
        Robolectric.setupContentProvider(PicassoProvider.class);
        ActivityController<NewHomeActivity> controller = Robolectric.buildActivity(NewHomeActivity.class).setup();
        homes.add(controller);
        NewHomeActivity home = controller.get();
        UserCourseFragment tabs = (UserCourseFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UserCourseFragment).findFirst().get();
        ((TabLayout) tabs.requireView().findViewById(R.id.tab_layout)).getTabAt(1).select();
        AppTests.waitFor("the college tab", () -> !tabs.getChildFragmentManager().getFragments().isEmpty());
        return home;
    }

    /** The 我的 (0) or 推荐 (1) page of the 学院 tab, after its first answer arrived. */
    static CollegeFragment page(NewHomeActivity home, int type) {
        UserCourseFragment tabs = (UserCourseFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UserCourseFragment).findFirst().get();
        CollegeListFragment list = (CollegeListFragment) tabs.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CollegeListFragment).findFirst().get();
        AppTests.waitFor("the college pages", () -> list.getChildFragmentManager().getFragments().size() == 2);
        // the tab strip's own tab, as the user taps it
        RecyclerView tabStrip = list.requireView().findViewById(R.id.tablist);
        AppTests.waitFor("the tab strip", () -> tabStrip.getChildCount() == 2);
        tabStrip.getChildAt(type).performClick();
        for (Fragment f : list.getChildFragmentManager().getFragments()) {
            if (f.requireArguments().getInt("type") == type) {
                return (CollegeFragment) f;
            }
        }
        throw new AssertionError("no page " + type);
    }

    static RecyclerView rows(CollegeFragment page) {
        return page.requireView().findViewById(R.id.collegeListView);
    }

    /** The names shown in the page's laid-out rows. */
    static List<String> shownNames(CollegeFragment page) {
        List<String> names = new ArrayList<>();
        RecyclerView rv = rows(page);
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.collageName)).getText().toString());
        }
        return names;
    }

    /** Taps the row that shows the college's name and waits for the sheet to show it. */
    static CollegeDetailFragment open(CollegeFragment page, String name) {
        AppTests.waitFor(name + " in the list", () -> shownNames(page).stream().anyMatch(n -> n.startsWith(name)));
        RecyclerView rv = rows(page);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (((TextView) row.findViewById(R.id.collageName)).getText().toString().startsWith(name)) {
                row.performClick();
                CollegeDetailFragment[] sheet = new CollegeDetailFragment[1];
                AppTests.waitFor("the college sheet", () -> (sheet[0] = (CollegeDetailFragment) page.getChildFragmentManager()
                        .findFragmentByTag(name)) != null && sheet[0].getView() != null
                        && name.equals(((TextView) sheet[0].requireView().findViewById(R.id.collegeNameView)).getText().toString()));
                return sheet[0];
            }
        }
        fail("no row " + name);
        return null;
    }
}
