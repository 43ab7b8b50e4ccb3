/*
 * Course upload form contract: getters supply intro, price, snaps, selected colleges, subject,
 * unit and difficulty; callbacks report per-file progress, submission success, a missing-snap
 * error and an up-to-date version string.
 */
package com.dorvivia.drawpanel.ui.mvp.views;

import com.dorvivia.drawpanel.modules.College;
import com.dorvivia.drawpanel.modules.Subject;
import com.dorvivia.drawpanel.modules.Unit;

import java.util.List;

public interface UploadCourseView extends BaseView {
    String getIntro();
    float getPrice();
    List<String> getSnaps();
    List<College> getSelectedColleges();
    Subject getCourseSubject();
    Unit getCourseUnit();
    String getCourseDifficulty();
    void notifyProgress(String fileName, double percent);
    void onSubmitSuccess(int x, int y, String z);
    void noSnapError();
    void onUpToDate(String version);
}
