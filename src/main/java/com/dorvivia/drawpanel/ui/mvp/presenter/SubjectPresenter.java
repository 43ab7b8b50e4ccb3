/*
 * Fetches the lists a subject picker needs: projects, grades, subjects by project or by grade,
 * units by subject, and difficulty levels. Each method sends one signed request and forwards the
 * returned list to the matching view callback. Where a list belongs to a parent item, that parent
 * is captured and sent back with it so the view can attach the children. Requests sign with the
 * user read when the presenter was built, except getDiff, which signs with no user.
 */
package com.dorvivia.drawpanel.ui.mvp.presenter;

import com.dorvivia.drawpanel.common.Utils;
import com.dorvivia.drawpanel.db.UserManager;
import com.dorvivia.drawpanel.modules.BaseResult;
import com.dorvivia.drawpanel.modules.Difficulty;
import com.dorvivia.drawpanel.modules.Grade;
import com.dorvivia.drawpanel.modules.Project;
import com.dorvivia.drawpanel.modules.Subject;
import com.dorvivia.drawpanel.modules.Unit;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.net.Callback;
import com.dorvivia.drawpanel.net.RetrofitManager;
import com.dorvivia.drawpanel.ui.mvp.BasePrestener;
import com.dorvivia.drawpanel.ui.mvp.views.SubjectView;

import java.util.List;

public class SubjectPresenter extends BasePrestener<SubjectView> {
    /**
     * Read once when the presenter is created, from UserManager's no-argument instance, and reused
     * by every user-signed request below.
     */
    User currentUser = UserManager.getInstance().getCurrentUser();
    private List<Grade> gradeList;

    public SubjectPresenter(SubjectView view) {
        super(view);
    }

    public void getProject() {
        // false is passed as doRequest's extra argument here and in getGradeList, unlike the other
        // lookups.
        doRequest(RetrofitManager.getProjects(Utils.getSignHeaders(null, currentUser)), new Callback<List<Project>>(getView()) {
            @Override
            public void success(BaseResult<List<Project>> result) {
                getView().onGetProjectList(result.ReturnObject);
            }

            @Override
            public boolean failed(BaseResult<List<Project>> result) {
                return false;
            }

        }, false);
    }

    public void getSubjectByProject(final Project project) {
        // The id becomes a string by concatenation. The project comes back with the subjects
        // because grade-based results use the same onGetSubjectList.
        doRequest(RetrofitManager.getSubjectByProject(project.getProjectId() + "", Utils.getSignHeaders(null, currentUser)), new Callback<List<Subject>>(getView()) {
            @Override
            public boolean failed(BaseResult<List<Subject>> result) {
                return false;
            }

            @Override
            public void success(BaseResult<List<Subject>> result) {
                getView().onGetSubjectList(result.ReturnObject, project);
            }

        });

    }

    public void getGradeList() {
        doRequest(RetrofitManager.getGradeList(Utils.getSignHeaders(null, currentUser)), new Callback<List<Grade>>(getView()) {


            @Override
            public boolean failed(BaseResult<List<Grade>> result) {
                return false;
            }

            @Override
            public void success(BaseResult<List<Grade>> result) {
                getView().onGetGradeList(result.ReturnObject);
            }

        }, false);
    }

    public void getSubjectByGrade(final Grade grade) {
        doRequest(RetrofitManager.getSubjectsByGrade(grade.getGradeId() + "", Utils.getSignHeaders(null, currentUser)), new Callback<List<Subject>>(getView()) {

            @Override
            public boolean failed(BaseResult<List<Subject>> result) {
                return false;
            }

            @Override
            public void success(BaseResult<List<Subject>> result) {
                // Same view callback as getSubjectByProject, but with a Grade as the second
                // argument.
                getView().onGetSubjectList(result.ReturnObject, grade);
            }

        });
    }

    public void getUnitBySubject(final Subject subject) {
        // The subject is handed back so the view knows which subject the units belong to.
        doRequest(RetrofitManager.getUnitsBySubject(subject.getSubjectId() + "", Utils.getSignHeaders(null, currentUser)), new Callback<List<Unit>>(getView()) {

            @Override
            public boolean failed(BaseResult<List<Unit>> result) {
                return false;
            }

            @Override
            public void success(BaseResult<List<Unit>> result) {
                getView().onGetUnitList(result.ReturnObject, subject);
            }

        });

    }

    public void getDiff() {
        // Signed without a user, unlike the other requests in this class.
        doRequest(RetrofitManager.getDiff(Utils.getSignHeaders(null)), new Callback<List<Difficulty>>(getView()) {

            @Override
            public boolean failed(BaseResult<List<Difficulty>> result) {
                return false;
            }

            @Override
            public void success(BaseResult<List<Difficulty>> result) {
                getView().onGetDifficultyList(result.ReturnObject);
            }

        });
    }
}
