/*
 * Uploads a local course to Qiniu storage and then registers it with the server, one step at a
 * time through callbacks. uploadCourse first zips the course and compares the package's etag-based
 * key with a stored UploadRecord; if they match, it only reports that the course is current.
 * Otherwise a chain runs: the cover image, then each snapshot in order, then the zipped course
 * package, and last submitCourse, which updates the recorded course or creates a new one. A step
 * that has no Qiniu token fetches one through getQiniuToken and is resumed from that request's
 * callback. Progress lives in shared fields that uploadCourse and checkUploadFile reset for each
 * run, while fetched tokens are kept.
 */
package com.dorvivia.drawpanel.ui.mvp.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.j256.ormlite.dao.Dao;
import com.dorvivia.baseframe.common.LogUtil;
import com.dorvivia.baseframe.common.PathUtil;
import com.dorvivia.drawpanel.MainApp;
import com.dorvivia.drawpanel.common.Constant;
import com.dorvivia.drawpanel.common.DirTraversal;
import com.dorvivia.drawpanel.common.Utils;
import com.dorvivia.drawpanel.common.ZipUtils;
import com.dorvivia.drawpanel.db.CoursesReader;
import com.dorvivia.drawpanel.db.DataBaseHelper;
import com.dorvivia.drawpanel.db.UserManager;
import com.dorvivia.drawpanel.modules.BaseResult;
import com.dorvivia.drawpanel.modules.College;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.modules.UploadCourse;
import com.dorvivia.drawpanel.modules.UploadCourseResult;
import com.dorvivia.drawpanel.modules.UploadRecord;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.net.Callback;
import com.dorvivia.drawpanel.net.RetrofitManager;
import com.dorvivia.drawpanel.ui.mvp.BasePrestener;
import com.dorvivia.drawpanel.ui.mvp.views.UploadCourseView;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.utils.Etag;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadCoursePresenter extends BasePrestener<UploadCourseView> {
    /**
     * Tokens are fetched lazily and then reused by later uploads: the private one for course
     * packages, the public one for cover and snapshot images.
     */
    private String qiniuPrivateToken;
    private String qiniuPublicToken;
    /**
     * Index of the next snapshot to upload, which after each success equals the count already
     * uploaded; reset to 0 for every run.
     */
    private int uploadedThumnailSize = 0;
    private CoursesReader reader;
    private Course currentUploadCourse;
    private UploadRecord uploadRecord = null;
    /**
     * Request fields gathered across the chain (thumbnail, snap, file) and completed in
     * submitCourse.
     */
    private Map<String, Object> uploadParams = new HashMap<>();
    /**
     * Qiniu keys of the uploaded snapshots in upload order; they replace the local paths when the
     * request body is built.
     */
    private List<String> snap = new ArrayList<>();
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Date prefix for every storage key, formatted once when the presenter is created, so a
     * presenter kept past midnight still uses its creation date.
     */
    private String reg = simpleDateFormat.format(new Date());
    public UploadCoursePresenter(UploadCourseView uploadCourseView) {
        super(uploadCourseView);
    }

    /**
     * Requests an upload token for the given scope, then resumes the step named by type: 0 cover,
     * 1 snapshot, 2 course package. Types 0 and 1 store the public token and type 2 the private
     * one; any other type drops the result.
     */
    public void getQiniuToken(final Constant.QiniuStrategy strategy, final int type){
        final User currentUser = UserManager.getInstance(((Context)getView())).getCurrentUser();
        JSONObject jsonObject = new JSONObject();
        // The deadline is in epoch seconds: local time minus MainApp.timeInterval plus one hour,
        // e.g. 1,000,000 s with an interval of 0 gives 1,003,600.
        long deadline = (System.currentTimeMillis() / 1000 - MainApp.timeInterval + 3600L);
        try {
            jsonObject.put("deadline", deadline);
            jsonObject.put("scope", strategy.strategyStr);
            jsonObject.put("insertOnly", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, Object> params = new HashMap<>();
        // The same toString() text is signed under jstr and sent as the policy argument.
        params.put("jstr", jsonObject.toString());
        doRequest(RetrofitManager.getQiniuToken(Utils.getSignHeaders(params, currentUser), jsonObject.toString()), new Callback<String>(getView(), false){
            @Override
            public void success(BaseResult<String> result) {
                switch (type){
                    case 0: {
                        qiniuPublicToken = result.ReturnObject;
                        uploadCoverImg(currentUploadCourse);
                        break;
                    }
                    case 1:{
                        qiniuPublicToken = result.ReturnObject;
                        uploadThumImg(currentUploadCourse);
                        break;
                    }
                    case 2:{
                        qiniuPrivateToken = result.ReturnObject;
                        uploadCourseFile(currentUploadCourse);
                        break;
                    }
                }
            }

            @Override
            public boolean failed(BaseResult<String> result) {
                // A failed token request leaves the token unset and does not resume the chain.
                return false;
            }
        }, false);
    }

    public void uploadCourse(final Course course) {
        // At least one snapshot is required; without it the view is told and nothing is zipped or
        // uploaded.
        if (getView().getSnaps() ==null || getView().getSnaps().isEmpty()){
            getView().noSnapError();
            return;
        }
        // The check zips the whole course, so it runs on the io scheduler; only its result is
        // observed on the main thread.
        Observable.create((ObservableEmitter<String> emitter) -> {
            // When the stored tag matches this package, only the up-to-date message is emitted,
            // the onNext handler passes it to onUpToDate, and no upload starts.
            if (checkUploadFile(course)){
                emitter.onNext("已经是最新版本");
                return;
            }
            getView().notifyProgress("开始上传..", 0);
            // Leftovers from a previous run are cleared before the chain starts, since the
            // callbacks below read and extend these fields; the old reader is released before
            // being replaced.
            uploadedThumnailSize = 0;
            uploadParams.clear();
            if (reader != null){
                reader.release();
            }
            reader = new CoursesReader(course);
            snap.clear();
            currentUploadCourse = course;
            // Each later step starts from the previous step's completion handler, not from this
            // emitter, so onNext fires only in the up-to-date case.
            uploadCoverImg(course);
            //开始上传流程....
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String msg) {
                getView().hideLoading();
                if (!TextUtils.isEmpty(msg)){
                    getView().onUpToDate(msg);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                getView().hideLoading();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Returns true only when a stored UploadRecord exists for the course id and its last tag
     * equals the key built from a fresh zip of the course. A database error leaves uploadRecord
     * null and a zip or etag error returns false, so in both cases the upload goes ahead.
     */
    private boolean checkUploadFile(Course course){
        DataBaseHelper helper = new DataBaseHelper(getContext());
        uploadRecord = null;
        try {
            Dao<UploadRecord, Integer> uploadRecordDao = helper.getDao(UploadRecord.class);
            // Only the first matching record is kept; its presence later also decides whether
            // submitCourse updates or creates.
            List<UploadRecord> records = uploadRecordDao.queryForEq("localId", course.getCourseId());
            if (!records.isEmpty()){
                uploadRecord = records.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }finally {
            try {
                helper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String courseDirPath = course.getFilePath();
        LinkedList<File> files = DirTraversal.listLinkedFiles(courseDirPath);
        // Writes course.properties into the course directory when missing, before the package is
        // zipped.
        createPropertiesFile(courseDirPath,course);
        File targetFile = DirTraversal.getFilePath(PathUtil.getCourseCache(), course.getCourseId() + ".sr");
        if (targetFile.exists()){
            targetFile.delete();
        }
        String fileStr;
        try {
            ZipUtils.zipFiles(files, targetFile);
            // The key has the same form as the uploaded package's key (date prefix, etag, .zip),
            // so equality needs both identical content and the same date prefix.
            fileStr = constructFileName(Etag.file(targetFile), 2);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (uploadRecord == null){
            return false;
        }else {
            return uploadRecord.getLastTag().equals(fileStr);
        }
    }

    /**
     * Adds a course.properties file holding the course id and name unless the directory already
     * has one; an existing file is left as it is even if its values differ. Write errors are only
     * logged.
     */
    private void createPropertiesFile(String courseDirPath, Course course) {
        File propertiesFile = null;
        File dir = new File(courseDirPath);
        File[]files = dir.listFiles();
        boolean flag = false;
        for (File file : files) {
            if ("course.properties".equals(file.getName())) {
                flag = true;
                break;
            }
        }
        if (flag) {
            return;
        }
        propertiesFile = new File(dir, "course.properties");
        FileOutputStream fos = null;
        Properties props = new Properties();
        try {
            // Append mode only ever meets a new, empty file here, because the method has already
            // returned when the file exists.
            fos = new FileOutputStream(propertiesFile, true);
            props.put("id", course.getCourseId());
            props.put("name", course.getCourseName());
            props.store(fos, "The New properties file");
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void uploadCourseFile(final Course course) {
        // Without the private token, fetch it with type 2, whose callback calls this method again.
        if (qiniuPrivateToken == null || qiniuPrivateToken.isEmpty()){
            getQiniuToken(Constant.QiniuStrategy.COURSE_SCOPE, 2);
            return;
        }
        String courseDirPath = course.getFilePath();
        LinkedList<File> files = DirTraversal.listLinkedFiles(courseDirPath);
        // This package is written to the course cache, as the check's is, so it never zips itself.
        File targetFile = DirTraversal.getFilePath(PathUtil.getCourseCache(), course.getCourseId() + ".sr");
        if (targetFile.exists()){
            targetFile.delete();
        }
        try {
            ZipUtils.zipFiles(files, targetFile);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        uploadFile(targetFile, 2);
    }

    /**
     * Uploads the snapshot at index uploadedThumnailSize; once the index reaches the list size
     * nothing is uploaded. The completion handler in uploadFile advances the index and calls this
     * again.
     */
    private void uploadThumImg(Course course){
        if (qiniuPublicToken == null || qiniuPublicToken.isEmpty()){
            getQiniuToken(Constant.QiniuStrategy.PUBLIC, 1);
            return;
        }
        if (uploadedThumnailSize < getView().getSnaps().size()){
            String smallThum = getView().getSnaps().get(uploadedThumnailSize);
            File file = new File(smallThum);
            uploadFile(file, 1);
        }
    }

    /**
     * First step of the chain; without a public token it fetches one with type 0, whose callback
     * calls this again.
     */
    private void uploadCoverImg(Course course) {
        if (qiniuPublicToken == null || qiniuPublicToken.isEmpty()){
            getQiniuToken(Constant.QiniuStrategy.PUBLIC, 0);
            return;
        }
        String coverPath = course.getCoverPath();
        File coverFile = new File(coverPath);
        uploadFile(coverFile, 0);
    }

    /**
     *  0 代表上传封面 1代表上传截图 2 代表 上传课程包
     * @param fileToUpload
     * @param uploadType
     */
    private void uploadFile(final File fileToUpload, final int uploadType) {
        LogUtil.d("uploadType", uploadType + "---------");
        try {
            // A new UploadManager for the Qiniu zone (Utils.qiniuZone()) is built for every file.
            Configuration config = new Configuration.Builder().zone(Utils.qiniuZone()) .build();
            UploadManager uploadManager = new UploadManager(config);
            // The key is the date prefix, an underscore, the file's Qiniu etag and an extension,
            // e.g. yyyy-MM-dd_<etag>.png for images, so the same content on the same date gives
            // the same key.
            final String fileName = constructFileName(Etag.file(fileToUpload), uploadType);
            UpCompletionHandler completionHandler = (key, info, response) -> {
                // A failed upload stops the chain here, and the view is told why.
                if (info.isOK()){
                    // A cover success stores its key as thumbnail and moves on to the first
                    // snapshot.
                    if (uploadType == 0) {
                        uploadParams.put("thumbnail", fileName);
                        uploadThumImg(currentUploadCourse);
                    } else if (uploadType == 1) {
                        // Each key is recorded before the counter moves, keeping snap in the
                        // view's order; after the last snapshot the local paths go under snap and
                        // the package step begins.
                        snap.add(fileName);
                        uploadedThumnailSize++;
                        if (uploadedThumnailSize < getView().getSnaps().size()) {
                            uploadThumImg(currentUploadCourse);
                        }else {
                            uploadParams.put("snap",getView().getSnaps());
                            uploadCourseFile(currentUploadCourse); //缺一个课程包
                        }
                    } else {
                        // The package key is stored as file, which is also the key onSubmitSuccess
                        // receives later.
                        uploadParams.put("file",fileName);
                        submitCourse();
                    }

                } else {
                    getView().hideLoading();
                    getView().onError(info.statusCode, info.error);
                }
                LogUtil.d("upload", info.toString());
            };
            String uploadToken;
            // The course package uses the private token; both image types use the public one and
            // show a fixed message each.
            if (uploadType == 2  ){
                getView().notifyProgress("上传课程...", 0);
                uploadToken = qiniuPrivateToken;
            } else if (uploadType == 1){
                getView().notifyProgress("上传课程详情图", 0);
                uploadToken = qiniuPublicToken;
            } else {
                getView().notifyProgress("上传课程封面", 0);
                uploadToken = qiniuPublicToken;
            }
            uploadManager.put(fileToUpload, fileName, uploadToken, completionHandler, new UploadOptions(null, null, false,
                    (key, percent) -> {
                        LogUtil.i("qiniu", key + ": " + percent);
                        // Only the course package forwards its upload percentage to the view;
                        // images just log it.
                        if (uploadType == 2) {
                            getView().notifyProgress("上传课程", percent);
                        }
                    }, null));
        } catch (Exception e) {
            // An error before put, such as reading the file for its etag, is only logged; no
            // completion handler runs, so the chain stops without a view callback.
            e.printStackTrace();
        }
    }

    /**
     * Completes uploadParams from the view and the course, turns it into the UploadCourse body and
     * sends it as an update when uploadRecord exists, otherwise as a new course.
     * libraryUpdateParams only feeds the signature headers.
     */
    private void submitCourse() {
        // A missing subject or unit is sent as 0.
        uploadParams.put("projectSubjectId", getView().getCourseSubject() == null ? 0 : getView().getCourseSubject().getProjectSubjectId());
        uploadParams.put("subjectUnitId", getView().getCourseUnit() == null ? 0 : getView().getCourseUnit().getSubjectUnitId());
        uploadParams.put("topic", currentUploadCourse.getCourseName());
        uploadParams.put("clientId", currentUploadCourse.getCourseId());
        uploadParams.put("intro", getView().getIntro());

        uploadParams.put("pages", reader.getAllPages().size());
        // Duration is in milliseconds and divided as integers, e.g. 150000 ms gives 150 s and then
        // 2 minutes; partial minutes are dropped.
        uploadParams.put("mins", currentUploadCourse.getDuration() / 1000 / 60);
        uploadParams.put("difficulty", getView().getCourseDifficulty());
        List<College> selectedColleges = getView().getSelectedColleges();
        List<Integer> collegeIds = new ArrayList<>();
        for (College college : selectedColleges) {
            collegeIds.add(college.getAcademyId());
        }
        uploadParams.put("academyId", collegeIds);

        float priceF = getView().getPrice();
        // Since -0.0f == 0.0f, this turns a negative zero into 0, so the format prints 0.00 rather
        // than -0.00.
        if (priceF == 0.0f) priceF = 0;

        // Formatted with the default locale, so 12.5 becomes 12.50, or 12,50 where a comma is the
        // decimal separator.
        uploadParams.put("price", String.format(Locale.getDefault(),"%.2f", priceF));
        if (uploadRecord != null){
            uploadParams.put("coursewareId", uploadRecord.getRemoteId());
        }
        // Serializing the map and parsing it back moves its keys onto UploadCourse fields;
        // clientId and snap are then set directly, so the snapshot keys replace the local paths
        // stored under snap.
        String paramJson = JSON.toJSONString(uploadParams);
        final UploadCourse courseUploadResponse = JSON.parseObject(paramJson, UploadCourse.class);
        courseUploadResponse.setClientId(currentUploadCourse.getCourseId());
        final Map<String, Object> libraryUpdateParams = new HashMap<>();
        // An update signs only coursewareId, file, pages and mins; a new submission signs every
        // field except intro and snap, plus apiversion.
        if (uploadRecord != null){
            libraryUpdateParams.put("coursewareId", uploadRecord.getRemoteId());
            libraryUpdateParams.put("file", uploadParams.get("file"));
            libraryUpdateParams.put("pages", uploadParams.get("pages"));
            libraryUpdateParams.put("mins", uploadParams.get("mins"));
        }else {
            libraryUpdateParams.putAll(uploadParams);
            libraryUpdateParams.remove("intro");
            libraryUpdateParams.remove("snap");
            libraryUpdateParams.put("apiversion", "1.1");
        }
        courseUploadResponse.setSnap(snap);
        final User currentUser = UserManager.getInstance(((Context)getView())).getCurrentUser();
        doRequest(uploadRecord != null? RetrofitManager.updateCourse(Utils.getSignHeaders(libraryUpdateParams, currentUser),courseUploadResponse) : RetrofitManager.submitCourse(Utils.getSignHeaders(libraryUpdateParams, currentUser), courseUploadResponse),
                new Callback<UploadCourseResult>(getView(), false) {
            @Override
            public boolean failed(BaseResult<UploadCourseResult> result) {
                // When an update fails, the record that made it an update is deleted, so a later
                // run that finds no other record for this course submits it as new.
                if (uploadRecord != null){
                    DataBaseHelper dataBaseHelper = new DataBaseHelper(UploadCoursePresenter.this.getContext());
                    try {
                        Dao<UploadRecord, Integer> uploadRecordDao = dataBaseHelper.getDao(UploadRecord.class);

                        uploadRecordDao.delete(uploadRecord);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }finally {
                        try {
                            dataBaseHelper.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return false;
            }

            @Override
            public void success(BaseResult<UploadCourseResult> result) {
                // Hands the server's courseware id and version, with the uploaded package key, to
                // the view.
                UploadCoursePresenter.this.getView().onSubmitSuccess(result.ReturnObject.getCoursewareId(), result.ReturnObject.getVersion(), (String) uploadParams.get("file"));
            }
        },false);
    }

    /**
     * 根据uploadType构造唯一的 key
     * @param uploadType 区分封面、snaps 和 coursepack
     */
    private String constructFileName(String fileTag, int uploadType) {
        // Types 0 and 1 get .png and every other type gets .zip.
        String extension;
        if (uploadType == 0 || uploadType == 1){
            extension = ".png";
        } else {
            extension = ".zip";
        }
        return reg + "_" + fileTag + extension;
    }
}
