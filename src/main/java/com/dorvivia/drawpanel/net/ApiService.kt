/*
 * Retrofit declaration of the app's HTTP API: each method maps to one endpoint, and Retrofit
 * builds the request from the annotations and hands back an RxJava Observable of a BaseResult that
 * wraps the decoded payload. Most calls take a header map that the caller builds and that is sent
 * unchanged; login, Register, reset, SMS and timestamp take none. Paging calls such as
 * getUploadedCourses and fetchCollegeCourses put the last item's id in the path. Each subscription
 * to a returned Observable issues its own request.
 */
package com.dorvivia.drawpanel.net

import com.dorvivia.drawpanel.modules.AuthResult
import com.dorvivia.drawpanel.modules.Bank
import com.dorvivia.drawpanel.modules.BankCard
import com.dorvivia.drawpanel.modules.BaseResult
import com.dorvivia.drawpanel.modules.City
import com.dorvivia.drawpanel.modules.College
import com.dorvivia.drawpanel.modules.CollegeApplication
import com.dorvivia.drawpanel.modules.CollegeMember
import com.dorvivia.drawpanel.modules.CourseDetail
import com.dorvivia.drawpanel.modules.Difficulty
import com.dorvivia.drawpanel.modules.Grade
import com.dorvivia.drawpanel.modules.OrderResult
import com.dorvivia.drawpanel.modules.OrderState
import com.dorvivia.drawpanel.modules.Project
import com.dorvivia.drawpanel.modules.Province
import com.dorvivia.drawpanel.modules.RequestCourseItem
import com.dorvivia.drawpanel.modules.Subject
import com.dorvivia.drawpanel.modules.Unit
import com.dorvivia.drawpanel.modules.UploadCourse
import com.dorvivia.drawpanel.modules.UploadCourseResult
import com.dorvivia.drawpanel.modules.User
import com.dorvivia.drawpanel.modules.WalletDetailItem
import com.dorvivia.drawpanel.modules.WalletInfo

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Every method returns Observable<BaseResult<T>>, where T is the payload type; endpoints whose
 * reply carries nothing to model use Any or String.
 */
interface ApiService {
    // Authentication & User Management
    @GET("login/auth")
    fun auth(@HeaderMap headers: HashMap<String, String>): Observable<BaseResult<AuthResult>>
    
    @POST("Login")
    fun login(@Body params: HashMap<String, String>): Observable<BaseResult<User>>
    
    @POST("Register")
    fun singnUp(@Body params: HashMap<String, String>): Observable<BaseResult<String>>
    
    @GET("Logout")
    fun logout(@HeaderMap headers: HashMap<String, String>): Observable<BaseResult<String>>
    
    /**
     * The form values travel in the body while the code is appended as the code query parameter,
     * so one request carries both.
     */
    @POST("login/reset")
    fun reset(@Body registParam: HashMap<String, String>, @Query("code") code: String): Observable<BaseResult<String>>
    
    @GET("login/timestamp")
    fun timeStamp(): Observable<BaseResult<String>>

    /**
     * The type picks the SMS kind as a query parameter, and the phone number string is the whole
     * request body, encoded by whatever converter the Retrofit instance uses.
     */
    @POST("SMS")
    fun getSms(@Query("type") type: String, @Body phoneNumber: String): Observable<BaseResult<String>>
    
    // User Profile APIs
    @GET("user")
    fun getUserInfo(@HeaderMap headers: HashMap<String, String>): Observable<BaseResult<User>>
    
    /**
     * java.util.HashMap here and HashMap elsewhere are the same type, because Kotlin's HashMap is
     * a typealias for it, so one header map fits every call.
     */
    @GET("userprofile/{id}")
    fun getUserProfile(@Path("id") userId: String, @HeaderMap headers: java.util.HashMap<String, String>): Observable<BaseResult<User>>
    
    /**
     * profilePath picks the sub-resource under user/ to update. Values typed Any let one body map
     * mix strings and numbers.
     */
    @PUT("user/{path}")
    fun changeUserProfile(@Path("path") profilePath: String, @HeaderMap headers: java.util.HashMap<String, String>, @Body params: java.util.HashMap<String, Any>): Observable<BaseResult<Any>>
    
    // User Friends APIs
    @POST("FriendVerify")
    fun addFriendApply(@Body params: HashMap<String, Any>, @HeaderMap headers: java.util.HashMap<String, String>): Observable<BaseResult<String>>
    
    @GET("Friend/check/{friendId}")
    fun checkFreind(@Path("friendId") friendId: String, @HeaderMap headers: java.util.HashMap<String, String>): Observable<BaseResult<Boolean>>
    
    @DELETE("Friend/{friendId}")
    fun deleteFreind(@Path("friendId") friendId: String, @HeaderMap headers: java.util.HashMap<String, String>): Observable<BaseResult<String>>
    
    @PUT("Friend/put/{friendId}")
    fun aliasFreind(@Path("friendId") friendId: String, @Body params: java.util.HashMap<String, Any>, @HeaderMap headers: java.util.HashMap<String, String>): Observable<BaseResult<String>>
    
    @DELETE("FriendVerify/{id}")
    fun deleteFriendApply(@Path("id") id: String, @HeaderMap headers: java.util.HashMap<String, String>): Observable<BaseResult<String>>
    
    @POST("FriendVerify/pass")
    fun passFriendApply(@Query("id") id: String, @Query("friendId") friendId: String, @HeaderMap headers: java.util.HashMap<String, String>): Observable<BaseResult<Any>>
    
    // User Wallet APIs
    @GET("UserWallet")
    fun getUserWalletInfo(@HeaderMap headers: HashMap<String, String>): Observable<BaseResult<WalletInfo>>
    
    @GET("Bank")
    fun getBankList(@HeaderMap headers: HashMap<String, String>): Observable<BaseResult<List<Bank>>>
    
    @POST("Withdraw")
    fun withdraw(@Body params: HashMap<String, Any>, @HeaderMap headers: HashMap<String, String>): Observable<BaseResult<Any>>

    
    @POST("UserCard")
    fun addBankCard(@Body params: HashMap<String, Any>, @HeaderMap headerMap: HashMap<String, String>): Observable<BaseResult<String>>
    
    /**
     * id fills the next/{id} segment. getWalletDetails below pages the coindetail list the same
     * way, and both decode into WalletDetailItem.
     */
    @GET("earningdetail/next/{id}")
    fun getEarningDetails(@Path("id") id: String, @HeaderMap headerMap: HashMap<String, String>) : Observable<BaseResult<List<WalletDetailItem>>>
    
    @GET("coindetail/next/{id}")
    fun getWalletDetails(@Path("id") id: String, @HeaderMap headerMap: HashMap<String, String>) : Observable<BaseResult<List<WalletDetailItem>>>
    
    @GET("UserCard")
    fun getBankCardList(@HeaderMap headerMap: HashMap<String, String>) : Observable<BaseResult<List<BankCard>>>
    
    @HTTP(method = "DELETE", path = "UserCard", hasBody = true)
    fun deleteBankCard(@Body params: HashMap<String, Any>, @HeaderMap headerMap: HashMap<String, String>) : Observable<BaseResult<String>>
    
    // Courses APIs
    @GET("Grade")
    fun getGradeData(@HeaderMap headers: HashMap<String, String>): Observable<BaseResult<List<Grade>>>
    
    @GET("Projects")
    fun getProjects(@HeaderMap headers: HashMap<String, String>): Observable<BaseResult<List<Project>>>
    
    @GET("Grade/{id}/subjects")
    fun getSubjectsByGrade(@Path("id") gradeId: String, @HeaderMap headers: HashMap<String, String>): Observable<BaseResult<List<Subject>>>
    
    @GET("projects/{id}/subjects")
    fun getSubjectsByProject(@Path("id") projectId: String, @HeaderMap headers: HashMap<String, String>): Observable<BaseResult<List<Subject>>>
    
    /**
     * The value named projectId fills the subject id in subjects/{id}/units.
     */
    @GET("subjects/{id}/units")
    fun getUnitsBySubject(@Path("id") projectId: String, @HeaderMap headers: HashMap<String, String>): Observable<BaseResult<List<Unit>>>
    
    /**
     * All four query parameters are non-null Strings and are always sent. An empty string yields
     * an empty value such as k= instead of dropping the parameter, because Retrofit omits a query
     * parameter only when its value is null.
     */
    @GET("Courseware/all/{id}")
    fun getAllCourses(@Path("id") id: String, @HeaderMap headers: HashMap<String, String>, @Query("psid") psid: String, @Query("gsid") gsid: String, @Query("suid") suid: String, @Query("k") keyword: String): Observable<BaseResult<List<RequestCourseItem>>>

    /**
     * uid selects whose uploads are listed, and lastCourseId marks the paging position.
     */
    @GET("courseware/next/{uid}/{id}")
    fun getUploadedCourses(@Path("uid") uid: String, @Path("id") lastCourseId: String, @HeaderMap headers: HashMap<String, String>): Observable<BaseResult<List<RequestCourseItem>>>
    
    /**
     * Create and update share UploadCourse as the body and differ only in the verb: POST here and
     * PUT in updateCourse.
     */
    @POST("Courseware")
    fun submitCourse(@HeaderMap headers: HashMap<String, String>, @Body params: UploadCourse): Observable<BaseResult<UploadCourseResult>>

    @PUT("Courseware")
    fun updateCourse(@HeaderMap headers: HashMap<String, String>, @Body params: UploadCourse): Observable<BaseResult<UploadCourseResult>>
    
    // Into college APIs
    @GET("academy/{aid}/courseware/{id}")
    fun fetchCollegeCourses(
        @Path("aid") collegeId: String,
        @Path("id") lastId: String,
        @HeaderMap signHeaders: Map<String, String>
    ): Observable<BaseResult<List<RequestCourseItem>>>

    @POST("UserIdentity")
    fun submitVeryfyIdentityInfo(@Body params: HashMap<String, Any>, @HeaderMap signHeaders: HashMap<String, String>): Observable<BaseResult<String>>

    /**
     * Returns a plain list of integers, not model objects.
     */
    @GET("ChargeOrder")
    fun getAllChargeSpecs(@HeaderMap signHeaders: HashMap<String, String>): Observable<BaseResult<List<Int>>>

    /**
     * Creating a charge order yields an OrderResult. Its state is then read through
     * checkChargeOrder, with the order number in the path.
     */
    @POST("ChargeOrder")
    fun chargeOrder(@Body params: HashMap<String, Any>, @HeaderMap signHeaders: HashMap<String, String>): Observable<BaseResult<OrderResult>>

    @GET("ChargeOrder/{No}")
    fun checkChargeOrder(@Path("No") orderId: String, @HeaderMap signHeaders: HashMap<String, String>): Observable<BaseResult<OrderState>>

    @PUT("UserGetui")
    fun submitPushId(@Body params: HashMap<String, Any>, @HeaderMap signHeaders: HashMap<String, String>): Observable<BaseResult<Any>>

    @GET("Courseware/{id}")
    fun getCourseDetail(@Path("id") id: String, @HeaderMap signHeaders: java.util.HashMap<String, String>): Observable<BaseResult<CourseDetail>>

    /**
     * The download address comes back as the String payload.
     */
    @GET("usercourseware/{id}")
    fun getCourseDownloadUrl(@Path("id") courseId: String, @HeaderMap signHeaders: HashMap<String, String>): Observable<BaseResult<String>>

    /**
     * Course purchase follows the same two steps as charging: orderCourse creates the order and
     * checkCourseOrder reads its OrderState.
     */
    @POST("UserOrder")
    fun orderCourse(@Body params: java.util.HashMap<String, Any>, @HeaderMap signHeaders: java.util.HashMap<String, String>): Observable<BaseResult<OrderResult>>

    @GET("UserOrder/{No}")
    fun checkCourseOrder(@Path("No") orderId: String, @HeaderMap signHeaders: HashMap<String, String>): Observable<BaseResult<OrderState>>

    /**
     * No body is declared, so this POST goes out with an empty body; the course id in the path is
     * the only input.
     */
    @POST("usercourseware/{id}")
    fun buyCourse(@Path("id") id: String, @HeaderMap signHeaders: HashMap<String, String>): Observable<BaseResult<Any>>

    @GET("usercourseware/next/{id}")
    fun getUserDownloadedCourse(@Path("id") id: String, @HeaderMap signHeaders: HashMap<String, String>): Observable<BaseResult<List<RequestCourseItem>>>

    @GET("courseware/difficulty")
    fun fetchDifficultyList(@HeaderMap signHeaders: Map<String, String>): Observable<BaseResult<List<Difficulty>>>

    /**
     * The key string is the whole request body, and the reply payload is a URL string.
     */
    @POST("qiniu/private")
    fun getQiniuPrivateUrl(@Body key: String, @HeaderMap signHeaders: HashMap<String, String>): Observable<BaseResult<String>>

    @GET("qiniu/pubdomain")
    fun getQiniuPubDomain(@HeaderMap headers: HashMap<String, String>): Observable<BaseResult<String>>

    /**
     * strategy is the raw body, and the token comes back as the String payload.
     */
    @POST("qiniu/uploadtoken")
    fun getQiniuToken(@HeaderMap headers: HashMap<String, String>, @Body strategy: String): Observable<BaseResult<String>>

    @GET("Province")
    fun getProvinces(@HeaderMap signHeaders: HashMap<String, String>): Observable<BaseResult<List<Province>>>

    @GET("Province/{id}/city")
    fun getCitiesByProvince(@Path("id") provinceId: String, @HeaderMap signHeaders: HashMap<String, String>): Observable<BaseResult<List<City>>>



    /**
     * This call takes a plain Map of headers, so read-only maps are accepted, unlike the
     * HashMap-typed calls.
     */
    @POST("Academy")
    fun createCollege(@Body params: HashMap<String, Any>, @HeaderMap signHeaders: Map<String, String>): Observable<BaseResult<Any>>

    @GET("academy/join")
    fun getMyCollege(@HeaderMap signHeaders: HashMap<String, String>): Observable<BaseResult<List<College>>>

    @GET("academy/{id}")
    fun getCollegeDetail(@Path("id") collegeId: String, @HeaderMap signHeaders: HashMap<String, String>): Observable<BaseResult<College>>

    /**
     * keyword and academyId are both sent on every call; an empty string goes out as an empty
     * value.
     */
    @GET("academy/search")
    fun getCollege(@Query("keyword") keyword: String, @Query("academyId") collegeId: String,@HeaderMap signHeaders: HashMap<String, String>): Observable<BaseResult<List<College>>>

    @POST("AcademyTeacherVerify")
    fun joinCollegeAsTeacher(@Body params: HashMap<String, Any>, @HeaderMap signHeaders: Map<String, String>): Observable<BaseResult<Any>>

    @HTTP(method = "delete", path = "academymember/quit", hasBody = true)
    fun quitCollege(@Body params: HashMap<String, Any>, @HeaderMap signHeaders: Map<String, String>): Observable<BaseResult<Any>>

    /**
     * Joining as a student returns an OrderResult, so it goes through an order, while
     * joinCollegeAsTeacher returns Any.
     */
    @POST("AcademyStudentOrder")
    fun joinCollegeAsStudent(@Body params: HashMap<String, Any>, @HeaderMap signHeaders: Map<String, String>): Observable<BaseResult<OrderResult>>

    /**
     * collegeId is an Int here; Retrofit converts it with toString to fill the path.
     */
    @GET("AcademyTeacherVerify/{id}")
    fun getCollegeApplications(@Path("id") collegeId: Int, @HeaderMap signHeaders: Map<String, String>): Observable<BaseResult<List<CollegeApplication>>>

    /**
     * collegeId is nullable, but Retrofit throws IllegalArgumentException when a path value is
     * null, so a non-null id is required. role filters the member list through the query string.
     */
    @GET("academymember/{id}/member")
    fun getCollegeMembers(@Path("id") collegeId: Int?, @Query("role") role: String, @HeaderMap signHeaders: Map<String, String>): Observable<BaseResult<List<CollegeMember>>>

    @POST("academymember/remove")
    fun kickOutTeacher(@Body params: HashMap<String, Any>, @HeaderMap signHeaders: Map<String, String>): Observable<BaseResult<Any>>

    /**
     * Accepting and rejecting differ only in the path: each puts an Int id in the query, and each
     * POST carries an empty body.
     */
    @POST("academyteacherverify/pass")
    fun acceptApplication(@Query("id") id: Int, @HeaderMap signHeaders: Map<String, String>): Observable<BaseResult<Any>>

    @POST("academyteacherverify/reject")
    fun rejectApplication(@Query("id") id: Int, @HeaderMap signHeaders: Map<String, String>): Observable<BaseResult<Any>>
}
