/*
 * Receives course classification lists: difficulties, projects and grades, subjects under a grade
 * or a project, and units under a subject.
 */
package com.dorvivia.drawpanel.ui.mvp.views;

import com.dorvivia.drawpanel.modules.Difficulty;
import com.dorvivia.drawpanel.modules.Grade;
import com.dorvivia.drawpanel.modules.Project;
import com.dorvivia.drawpanel.modules.Subject;
import com.dorvivia.drawpanel.modules.Unit;

import java.util.List;

public interface SubjectView extends BaseView {
    void onGetDifficultyList(List<Difficulty> data);
    void onGetProjectList(List<Project> data);
    /**
     * Both onGetSubjectList overloads take a List first and differ only by the parent's type, so
     * passing a bare null as the parent is ambiguous and needs a cast.
     */
    void onGetSubjectList(List<Subject> data,Grade grade);
    void onGetSubjectList(List<Subject> data,Project project);
    void onGetUnitList(List<Unit> data,Subject subject);
    void onGetGradeList(List<Grade> data);
}
