/*
 * Builds one ApiService on first use and forwards every public call to it, grouped into
 * authentication and user, wallet, course and college requests. Each wrapper only shapes
 * arguments: maps pass through copy, so a null map becomes an empty one, and a few optional
 * strings pass through orEmpty. No request is sent here. With the RxJava2 call adapter, the HTTP
 * call runs when the returned Observable is subscribed, for example by a Callback.
 */
package com.dorvivia.drawpanel.net;

import com.dorvivia.baseframe.common.http.HttpClientManager;
import com.dorvivia.drawpanel.common.Constant;
import com.dorvivia.drawpanel.modules.AuthResult;
import com.dorvivia.drawpanel.modules.Bank;
import com.dorvivia.drawpanel.modules.BankCard;
import com.dorvivia.drawpanel.modules.BaseResult;
import com.dorvivia.drawpanel.modules.City;
import com.dorvivia.drawpanel.modules.College;
import com.dorvivia.drawpanel.modules.CollegeApplication;
import com.dorvivia.drawpanel.modules.CollegeMember;
import com.dorvivia.drawpanel.modules.CourseDetail;
import com.dorvivia.drawpanel.modules.Difficulty;
import com.dorvivia.drawpanel.modules.Grade;
import com.dorvivia.drawpanel.modules.OrderResult;
import com.dorvivia.drawpanel.modules.OrderState;
import com.dorvivia.drawpanel.modules.Project;
import com.dorvivia.drawpanel.modules.Province;
import com.dorvivia.drawpanel.modules.RequestCourseItem;
import com.dorvivia.drawpanel.modules.Subject;
import com.dorvivia.drawpanel.modules.Unit;
import com.dorvivia.drawpanel.modules.UploadCourse;
import com.dorvivia.drawpanel.modules.UploadCourseResult;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.modules.WalletDetailItem;
import com.dorvivia.drawpanel.modules.WalletInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Static facade over ApiService. Maps are copied into the HashMaps ApiService takes. The base URL
 * is the system property "drawpanel.url_base", or Constant.URL_BASE when it is not set.
 */
public class RetrofitManager {
    /**
     * Shared by every wrapper. It is null until the first call, then reused, so the base URL,
     * client and converters chosen at that moment stay fixed; a later change to the system
     * property has no effect.
     */
    private static ApiService apiService;

    /**
     * synchronized on the class, so two threads making their first request together still build a
     * single service. Later calls only pay for the lock and the null check.
     */
    private static synchronized ApiService api() {
        if (apiService == null) {
            // Gson turns response bodies into BaseResult objects, and the RxJava2 adapter lets
            // ApiService methods return Observables. The OkHttpClient is whatever
            // HttpClientManager's instance returns, so its settings apply to every request built
            // here.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("drawpanel.url_base", Constant.URL_BASE))
                    .client(HttpClientManager.getInstance().getOkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            // create returns a proxy that implements each ApiService method from its annotations.
            apiService = retrofit.create(ApiService.class);
        }
        return apiService;
    }

    /**
     * Shallow copy: the map is new, but keys and values are the caller's objects. copy(null) gives
     * {}, and copy({"a":"1"}) gives a separate {"a":"1"}, so later changes to the caller's map do
     * not reach the request. Callers holding a Map<String, ?> name V as Object.
     */
    private static <V> HashMap<String, V> copy(Map<String, ? extends V> map) {
        return map == null ? new HashMap<String, V>() : new HashMap<String, V>(map);
    }

    /**
     * ApiService takes non-null query Strings; Kotlin callers pass null for "none", sent as empty.
     */
    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    // Authentication & user
    public static Observable<BaseResult<AuthResult>> auth(Map<String, String> headers) {
        // Takes only a header map, copied the same way as the parameter maps.
        return api().auth(copy(headers));
    }

    public static Observable<BaseResult<User>> login(Map<String, String> params) {
        // Returns the User built from the response body; the parameter map is the only input
        // besides the base URL.
        return api().login(copy(params));
    }

    public static Observable<BaseResult<String>> signUp(Map<String, String> params) {
        // The ApiService method is spelled singnUp; this wrapper exposes it as signUp.
        return api().singnUp(copy(params));
    }

    public static Observable<BaseResult<String>> logout(Map<String, String> headers) {
        return api().logout(copy(headers));
    }

    public static Observable<BaseResult<String>> resetPwd(Map<String, String> params, String code) {
        // The code travels as its own argument beside the copied parameter map, not inside it.
        return api().reset(copy(params), code);
    }

    public static Observable<BaseResult<String>> getTimeStamp() {
        // Takes no headers and no parameters.
        return api().timeStamp();
    }

    public static Observable<BaseResult<String>> getSms(String type, String phoneNumber) {
        // type and phoneNumber are forwarded unchanged, so a null here reaches ApiService as null.
        return api().getSms(type, phoneNumber);
    }

    public static Observable<BaseResult<User>> getUserInfo(Map<String, String> headers) {
        return api().getUserInfo(copy(headers));
    }

    public static Observable<BaseResult<User>> getUserProfile(String userId, Map<String, String> headers) {
        // userId is forwarded unchanged; only the headers are copied.
        return api().getUserProfile(userId, copy(headers));
    }

    public static Observable<BaseResult<Object>> changeUserProfile(String profilePath, Map<String, String> headers,
                                                                   Map<String, ?> params) {
        // The <Object> witness makes the copy a HashMap<String, Object>, so values of mixed types
        // can sit in one map. profilePath is forwarded unchanged before the two maps.
        return api().changeUserProfile(profilePath, copy(headers), RetrofitManager.<Object>copy(params));
    }

    // Wallet
    public static Observable<BaseResult<WalletInfo>> getUserWalletInfo(Map<String, String> headers) {
        return api().getUserWalletInfo(copy(headers));
    }

    public static Observable<BaseResult<List<Bank>>> getBankList(Map<String, String> headers) {
        return api().getBankList(copy(headers));
    }

    public static Observable<BaseResult<Object>> withdraw(Map<String, ?> params, Map<String, String> headers) {
        // Here the parameter map comes first and headers second, the reverse of
        // changeUserProfile's order; both are copied.
        return api().withdraw(RetrofitManager.<Object>copy(params), copy(headers));
    }

    public static Observable<BaseResult<String>> addBankCard(Map<String, ?> params, Map<String, String> headers) {
        return api().addBankCard(RetrofitManager.<Object>copy(params), copy(headers));
    }

    public static Observable<BaseResult<List<WalletDetailItem>>> getEarningDetails(String lastId, Map<String, String> headers) {
        // lastId is forwarded as given, including null; getWalletDetails below treats its lastId
        // the same way.
        return api().getEarningDetails(lastId, copy(headers));
    }

    public static Observable<BaseResult<List<WalletDetailItem>>> getWalletDetails(String lastId, Map<String, String> headers) {
        return api().getWalletDetails(lastId, copy(headers));
    }

    public static Observable<BaseResult<List<BankCard>>> getBankCardList(Map<String, String> headers) {
        return api().getBankCardList(copy(headers));
    }

    public static Observable<BaseResult<String>> deleteBankCard(Map<String, ?> params, Map<String, String> headers) {
        return api().deleteBankCard(RetrofitManager.<Object>copy(params), copy(headers));
    }

    // Courses
    public static Observable<BaseResult<List<Grade>>> getGradeList(Map<String, String> headers) {
        // Forwards to getGradeData; the two layers use different names for the same call.
        return api().getGradeData(copy(headers));
    }

    public static Observable<BaseResult<List<Project>>> getProjects(Map<String, String> headers) {
        return api().getProjects(copy(headers));
    }

    public static Observable<BaseResult<List<Subject>>> getSubjectByProject(String projectId, Map<String, String> headers) {
        return api().getSubjectsByProject(projectId, copy(headers));
    }

    public static Observable<BaseResult<List<Subject>>> getSubjectsByGrade(String gradeId, Map<String, String> headers) {
        return api().getSubjectsByGrade(gradeId, copy(headers));
    }

    public static Observable<BaseResult<List<Unit>>> getUnitsBySubject(String subjectId, Map<String, String> headers) {
        return api().getUnitsBySubject(subjectId, copy(headers));
    }

    public static Observable<BaseResult<List<RequestCourseItem>>> getAllCourses(String id, Map<String, String> headers,
                                                                                String psid, String gsid, String suid,
                                                                                String keyword) {
        // id and the four filter strings psid, gsid, suid and keyword are forwarded as given.
        // Unlike getCollege, a null filter is not turned into an empty string here.
        return api().getAllCourses(id, copy(headers), psid, gsid, suid, keyword);
    }

    public static Observable<BaseResult<List<RequestCourseItem>>> getUploadedCourses(String uid, String lastCourseId,
                                                                                     Map<String, String> headers) {
        return api().getUploadedCourses(uid, lastCourseId, copy(headers));
    }

    public static Observable<BaseResult<UploadCourseResult>> submitCourse(Map<String, String> headers, UploadCourse params) {
        // The UploadCourse body object is passed as is, without copying; only the header map is
        // copied.
        return api().submitCourse(copy(headers), params);
    }

    public static Observable<BaseResult<UploadCourseResult>> updateCourse(Map<String, String> headers, UploadCourse params) {
        // Same argument handling as submitCourse; only the ApiService method differs.
        return api().updateCourse(copy(headers), params);
    }

    public static Observable<BaseResult<List<Difficulty>>> getDiff(Map<String, String> headers) {
        // Forwards to fetchDifficultyList.
        return api().fetchDifficultyList(copy(headers));
    }

    public static Observable<BaseResult<String>> submitVeryfyIdentityInfo(Map<String, ?> params, Map<String, String> headers) {
        // Forwards to the ApiService method of the same spelling, with the parameters copied as
        // Object values.
        return api().submitVeryfyIdentityInfo(RetrofitManager.<Object>copy(params), copy(headers));
    }

    public static Observable<BaseResult<List<Integer>>> getAllChargeSpecs(Map<String, String> headers) {
        // The result is a list of Integer values rather than model objects.
        return api().getAllChargeSpecs(copy(headers));
    }

    public static Observable<BaseResult<OrderResult>> chargeOrder(Map<String, ?> params, Map<String, String> headers) {
        // Returns an OrderResult; checkChargeOrder below takes an order id string and returns an
        // OrderState, and orderCourse with checkCourseOrder follows the same pair of shapes.
        return api().chargeOrder(RetrofitManager.<Object>copy(params), copy(headers));
    }

    public static Observable<BaseResult<OrderState>> checkChargeOrder(String orderId, Map<String, String> headers) {
        return api().checkChargeOrder(orderId, copy(headers));
    }

    public static Observable<BaseResult<Object>> submitPushId(Map<String, ?> params, Map<String, String> headers) {
        return api().submitPushId(RetrofitManager.<Object>copy(params), copy(headers));
    }

    public static Observable<BaseResult<CourseDetail>> getCourseDetail(String id, Map<String, String> headers) {
        return api().getCourseDetail(id, copy(headers));
    }

    public static Observable<BaseResult<String>> getCourseDownloadUrl(String courseId, Map<String, String> headers) {
        return api().getCourseDownloadUrl(courseId, copy(headers));
    }

    public static Observable<BaseResult<OrderResult>> orderCourse(Map<String, ?> params, Map<String, String> headers) {
        return api().orderCourse(RetrofitManager.<Object>copy(params), copy(headers));
    }

    public static Observable<BaseResult<OrderState>> checkCourseOrder(String orderId, Map<String, String> headers) {
        return api().checkCourseOrder(orderId, copy(headers));
    }

    public static Observable<BaseResult<Object>> byCourse(String id, Map<String, String> headers) {
        // The wrapper is named byCourse but forwards to ApiService.buyCourse.
        return api().buyCourse(id, copy(headers));
    }

    public static Observable<BaseResult<List<RequestCourseItem>>> getUserDownloadedCourse(String lastId, Map<String, String> headers) {
        return api().getUserDownloadedCourse(lastId, copy(headers));
    }

    public static Observable<BaseResult<String>> getQiniuPrivateUrl(String key, Map<String, String> headers) {
        // Takes the key first and the headers second.
        return api().getQiniuPrivateUrl(key, copy(headers));
    }

    public static Observable<BaseResult<String>> getQiniuToken(Map<String, String> headers, String strategy) {
        // Headers come first and the strategy string second, the reverse of the order in
        // getQiniuPrivateUrl.
        return api().getQiniuToken(copy(headers), strategy);
    }

    public static Observable<BaseResult<List<Province>>> getProvinces(Map<String, String> headers) {
        return api().getProvinces(copy(headers));
    }

    public static Observable<BaseResult<List<City>>> getCitiesByProvince(String provinceId, Map<String, String> headers) {
        // provinceId is forwarded unchanged; only the headers are copied.
        return api().getCitiesByProvince(provinceId, copy(headers));
    }

    // College
    public static Observable<BaseResult<Object>> createCollege(Map<String, ?> params, Map<String, String> headers) {
        return api().createCollege(RetrofitManager.<Object>copy(params), copy(headers));
    }

    public static Observable<BaseResult<List<College>>> getMyCollege(Map<String, String> headers) {
        return api().getMyCollege(copy(headers));
    }

    public static Observable<BaseResult<College>> getCollegeDetail(String collegeId, Map<String, String> headers) {
        return api().getCollegeDetail(collegeId, copy(headers));
    }

    public static Observable<BaseResult<List<College>>> getCollege(String keyword, String collegeId, Map<String, String> headers) {
        // Both strings go through orEmpty. For example, getCollege(null, "7", headers) sends ""
        // and "7", and a call with neither value sends two empty strings.
        return api().getCollege(orEmpty(keyword), orEmpty(collegeId), copy(headers));
    }

    public static Observable<BaseResult<List<RequestCourseItem>>> getCollegeCourses(String collegeId, String lastId,
                                                                                    Map<String, String> headers) {
        // Forwards to fetchCollegeCourses, with collegeId and lastId passed unchanged.
        return api().fetchCollegeCourses(collegeId, lastId, copy(headers));
    }

    public static Observable<BaseResult<Object>> joinCollegeAsTeacher(Map<String, ?> params, Map<String, String> headers) {
        return api().joinCollegeAsTeacher(RetrofitManager.<Object>copy(params), copy(headers));
    }

    public static Observable<BaseResult<Object>> quitCollege(Map<String, ?> params, Map<String, String> headers) {
        return api().quitCollege(RetrofitManager.<Object>copy(params), copy(headers));
    }

    public static Observable<BaseResult<OrderResult>> joinCollegeAsStudent(Map<String, ?> params, Map<String, String> headers) {
        // Joining as a student returns an OrderResult, while joinCollegeAsTeacher returns a plain
        // Object result.
        return api().joinCollegeAsStudent(RetrofitManager.<Object>copy(params), copy(headers));
    }

    public static Observable<BaseResult<List<CollegeApplication>>> getCollegeApplications(int collegeId, Map<String, String> headers) {
        // collegeId is a primitive int here, so it cannot be null, unlike in getCollegeMembers.
        return api().getCollegeApplications(collegeId, copy(headers));
    }

    public static Observable<BaseResult<List<CollegeMember>>> getCollegeMembers(Integer collegeId, String role,
                                                                                Map<String, String> headers) {
        // collegeId is a boxed Integer passed unchanged, while role goes through orEmpty, so a
        // null role is sent as an empty string.
        return api().getCollegeMembers(collegeId, orEmpty(role), copy(headers));
    }

    public static Observable<BaseResult<Object>> kickOutTeacher(Map<String, ?> params, Map<String, String> headers) {
        return api().kickOutTeacher(RetrofitManager.<Object>copy(params), copy(headers));
    }

    public static Observable<BaseResult<Object>> acceptApplication(int id, Map<String, String> headers) {
        // Takes an application id as an int plus headers only; rejectApplication below has the
        // same shape.
        return api().acceptApplication(id, copy(headers));
    }

    public static Observable<BaseResult<Object>> rejectApplication(int id, Map<String, String> headers) {
        return api().rejectApplication(id, copy(headers));
    }
}
