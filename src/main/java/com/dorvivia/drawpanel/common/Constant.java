/*
 * Holds app-wide constants: integer codes for drawing-panel tools, preference and log keys, and
 * REST endpoint paths. Most paths are relative and carry brace placeholders such as {id}, {No},
 * {uid} or {friendId} that must be replaced with real values before a request is sent. Two float
 * fields are not final and act as process-wide mutable state that any code can change at run time.
 * The two enums each map a choice to the string value it carries.
 */
package com.dorvivia.drawpanel.common;

public class Constant {
    /**
     * Tool codes run consecutively from 0 to 4 and must stay distinct, since the int alone
     * identifies the tool.
     */
    public static final int OPERATION_PEN = 0;
    public static final int OPERATION_HIGHLIGHT_PEN = 1;
    public static final int OPERATION_ERASER = 2;
    public static final int OPERATION_DELETE = 3;
    public static final int OPERATION_DRAG = 4;

    /**
     * The constant's name and its value differ (COURSE_READ_STATE versus COURSE_STATE), so code
     * comparing against stored data sees only the value string.
     */
    public static final String COURSE_READ_STATE = "COURSE_STATE";

    public static final String LOG_TAG_PLAY = "play";
    public static final String LOG_TAG_UPLOAD = "upload";
    public static final String LOG_TAG_NEW_COURSE = "newCourse";

    /**
     * Unlike the other fields these two are not final and start at 1, so they are shared values
     * that any code can overwrite at any time.
     */
    public static float WIDTH_ORIGINAL = 1f;
    public static float SCALE_FOR_ORIGIN = 1f;

    /**
     * These values name stored preference entries; changing a value would leave data saved under
     * the old name unreachable through the new key.
     */
    public static final String SP_READ_HISTORY = "read_history";
    public static final String SP_POSITION_HISTORY = "position_history";

    public static final String COURSE_PROPERTIES = "course.properties";

    public static final String API_VERSION = "1.0";
    public static final String API_VERSION_1_1 = "1.1";

    /**
     * Base address with an explicit port; it ends in a slash and none of the relative paths below
     * starts with one, so joining the two gives exactly one separator.
     */
    public static final String URL_BASE = "https://api.courseapp.example:8088/";
    //用户相关
    public static final String URL_USER = "user";
    public static final String URL_USER_PROFILE = "user/{path}";
    public static final String URL_USER_SEARCH = "user/search";

    //年级及学科
    public static final String URL_GRADE = "Grade";
    public static final String URL_SUBJECTS_BY_GRADE = "Grade/{id}/subjects";
    public static final String URL_UINITS_BY_SUBJECT = "subjects/{id}/units";

    public static final String URL_GET_PROVINCE = "Province";
    public static final String URL_GET_CITY = "Province/{id}/city";

    

    //课件相关
    public static final String URL_FETCH_DIFFICULTY = "courseware/difficulty";
    public static final String URL_GET_COURSE_DETAIL = "Courseware/{id}";
    /**
     * This path and the next are the same string and differ only by constant name, so editing one
     * leaves the other unchanged.
     */
    public static final String URL_UPDATE_DOWNLOAD_COUNTS = "usercourseware/{id}";
    public static final String URL_GET_COURSE_DOWNLOAD_ID = "usercourseware/{id}";
    //分页获取课程
    public static final String URL_GET_ALL_COURSE ="Courseware/all/{id}";
    public static final String URL_ORDER_COURSE = "UserOrder";
    public static final String URL_ORDER_COURSE_STATUS = "UserOrder/{No}";
    /**
     * Needs two placeholders, {uid} then {id}, both replaced before use.
     */
    public static final String URL_GET_UPLOADED_COURSE = "courseware/next/{uid}/{id}";
    public static final String URL_USER_COURSE = "usercourseware/next/{id}";

    //课程提交登录等
    public static final String URL_AUTH = "login/auth";
    public static final String URL_LOGIN = "Login";
    public static final String URL_LOGOUT = "Logout";
    public static final String URL_RESET = "login/reset";
    public static final String URL_REG = "Register";
    public static final String URL_SUBMIT_USER_ID_INFO = "UserIdentity";
    public static final String URL_SUBMIT_COURSE = "Courseware";
    public static final String URL_SUBJECT_BY_PROJECT = "projects/{id}/subjects";
    public static final String URL_PROJECTS = "Projects";
    public static final String URL_TIMESTAMP = "login/timestamp";

    //获取钱包详情，提现
    public static final String URL_USR_CARD = "UserCard";
    public static final String URL_WITHDRAW = "Withdraw";
    public static final String URL_GET_WALLET_DETAIL = "coindetail/next/{id}";
    public static final String URL_GET_WALLET = "UserWallet";
    public static final String URL_GET_BANK_LIST = "Bank";
    public static final String URL_GET_EARNING_DETAIL = "earningdetail/next/{id}";

    //消息服务器
    public static final String NOTIFY_HEAD_URL = "https://notify.courseapp.example:8089/qiniu/useravatar";
    //短信发送接口
    public static final String URL_SMS = "SMS";
    //七牛上传token
    public static final String URL_QINIU_TOKEN = "qiniu/uploadtoken";
    //七牛私有配置
    public static final String URL_QINIU_PRIVATE = "qiniu/private";
    public static final String URL_QINIU_PUB_DOMAIN = "qiniu/pubdomain";
    //推送id提交
    public static final String URL_SUBMIT_PUSH_ID = "UserGetui";
    
    
    //学院
    public static final String URL_CREATE_COLLEGE = "Academy";
    /**
     * Paths here mix letter case (Academy versus academy/search), so each must be kept exactly as
     * written rather than normalised.
     */
    public static final String URL_COLLEGE_SEARCH = "academy/search";
    //根据id获取学院详情
    public static final String URL_COLLEGE_DETAIL = "academy/{id}";
    //提交加入学院的请求(老师)
    public static final String URL_JOIN_AS_TEACHER = "AcademyTeacherVerify";
    //提交加入学院的请求(学生)
    public static final String URL_JOIN_AS_STUDENT = "AcademyStudentOrder";
    //查询学院成员
    public static final String URL_COLLEGE_MEMBERS = "academymember/{id}/member";
    //获取自己加入的学院
    public static final String URL_MY_COLLEGE = "academy/join";
    //获取所有的教授申请
    public static final String URL_GET_COLLEGE_APPLICATIONS = "AcademyTeacherVerify/{id}";
    //接受申请
    public static final String URL_ACCEPT_JOIN_COLLEGE_APPLICATION = "academyteacherverify/pass";
    //拒绝申请
    public static final String URL_REJECT_JOIN_COLLEGE_APPLICATION = "academyteacherverify/reject";
    //老师主动退出学院
    public static final String URL_TEACHER_QUIT_COLLEGE = "academymember/quit";
    //老师被学院开除
    public static final String URL_REMOVE_TEACHER = "academymember/remove";
    //根据id,课件号获取课程
    public static final String URL_FETCH_COLLEGE_COURSES = "academy/{aid}/courseware/{id}";
    //检查是否是好友
    public static final String URL_CHECK_FRIEND = "Friend/check/{friendId}";
    //发起好友请求
    public static final String URL_FRIEND = "Friend";
    //获取好友
    public static final String URL_FRIEND_PROFILE = "userprofile/{id}";
    //查看请求数据
    public static final String URL_FRIEND_VERIFY_DATA = "FriendVerify/{id}";
    //删除好友
    public static final String URL_DELETE_FRIEND = "Friend/{friendId}";
    //修改备注
    public static final String URL_ALIAS_FRIEND = "Friend/put/{friendId}";
    //通过好友请求
    public static final String URL_FRIEND_PASS = "FriendVerify/pass";
    //插入好友验证请求
    public static final String URL_FRIEND_VERIFY = "FriendVerify";
    
    
    
        //充值支付服务器
    //充值订单创建
    public static final String URL_CHARGE_ORDER = "ChargeOrder";
    public static final String URL_CHECK_CHARGE_ORDER = "ChargeOrder/{No}";
    
    /**
     * Each constant carries the lowercase string held in type; for example BIND_CARD gives
     * bindcard.
     */
    public enum SmsType {
        REGISTER("register"), RESET("reset"), REBIND("rebind"), BIND_CARD("bindcard");

        SmsType(String type) {
            this.type = type;
        }

        /**
         * Public and not final, so any code can reassign it and change the string for every later
         * use of that constant in the process.
         */
        public String type;
    }
    
    /**
     * Each constant carries its own distinct strategyStr value; the three values share a common
     * prefix.
     */
    public enum QiniuStrategy {
        PUBLIC("learningroom"), PRIVATE("learningroom-private"), COURSE_SCOPE("learningroom-course");

        QiniuStrategy(String strategyStr) {
            this.strategyStr = strategyStr;
        }

        /**
         * Also public and not final, so reassigning it changes the value seen by all code that
         * reads this constant afterwards.
         */
        public String strategyStr;
    }
}
