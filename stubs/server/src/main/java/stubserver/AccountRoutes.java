/*
 * Serves the account routes from the server's store; where a real SMS service would text a code to
 * the phone, the SMS route only prints it to standard output, and Register and login/reset accept
 * that code once, because checkSmsCode removes it only on a match.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

/**
 * Accounts: server clock, log in, session check, the user's own data; sign-up and password reset with
 * an SMS code, log out, push client id, identity submission.
 */
class AccountRoutes {
    /** The SMS types the app asks codes for (Constant.SmsType). */
    static final List<String> SMS_TYPES = Arrays.asList("register", "reset", "rebind", "bindcard");
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(StubServer s) {
        s.route("GET", "login/timestamp", r -> String.valueOf(r.store.now()));
        s.route("POST", "Login", r -> {
            String name = r.required("username", "请输入用户名");
            JsonObject user = r.store.userByName(name);
            if (user == null) {
                throw new ApiException(401, "用户不存在");
            }
            if (!Store.str(user, "Password").equalsIgnoreCase(r.required("password", "请输入密码"))) {
                throw new ApiException(401, "密码错误");
            }
            if (r.field("clientid") != null) {
                user.addProperty("ClientId", r.field("clientid"));
            }
            return user;
        });
        s.route("GET", "login/auth", r -> {
            r.user();
            return new JsonObject();
        });
        s.route("GET", "user", Req::user);
        // The SMS gateway stand-in: a code per phone and type, written to the server's log.
        s.route("POST", "SMS", r -> {
            String type = r.query("type");
            String phone = r.json().isJsonPrimitive() ? r.json().getAsString() : "";
            if (!SMS_TYPES.contains(type)) {
                throw new ApiException(400, "验证码类型错误");
            }
            if (!phone.matches("1\\d{10}")) {
                throw new ApiException(400, "请输入合法的手机号");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            r.store.smsCodes.put(type + ":" + phone, code);
            System.out.println("[SMS] " + type + " code for " + phone + ": " + code);
            return "验证码已发送";
        });
        s.route("POST", "Register", r -> {
            String name = r.required("username", "请输入用户名");
            String password = r.required("password", "请输入密码");
            String phone = r.required("tel", "请输入手机号");
            String code = r.required("code", "请输入验证码");
            if (r.store.userByName(name) != null) {
                throw new ApiException(400, "用户名已存在");
            }
            if (r.store.userByName(phone) != null) {
                throw new ApiException(400, "该手机号已注册");
            }
            checkSmsCode(r.store, "register", phone, code);
            return Store.str(r.store.addUser(name, password, phone), "UserId");
        });
        s.route("POST", "login/reset", r -> {
            String name = r.required("username", "请输入用户名");
            String password = r.required("password", "请输入密码");
            String phone = r.required("tel", "请输入手机号");
            JsonObject user = r.store.userByName(name);
            if (user == null || !phone.equals(Store.str(user, "MobileNumber"))) {
                throw new ApiException(400, "用户名与手机号不匹配");
            }
            checkSmsCode(r.store, "reset", phone, r.query("code"));
            user.addProperty("Password", password);
            return "密码已重置";
        });
        s.route("GET", "Logout", r -> {
            r.user().remove("ClientId");
            return "已退出";
        });
        s.route("PUT", "UserGetui", r -> {
            JsonObject user = r.user();
            user.addProperty("ClientId", r.required("clientid", "缺少推送id"));
            return null;
        });
        s.route("POST", "UserIdentity", r -> {
            JsonObject user = r.user();
            String realName = r.required("realname", "请填写真实姓名");
            String identity = r.required("identity", "请填写身份证号码");
            String idPic = r.required("idpic", "请上传手持身份证正面照片");
            if (QiniuRoutes.bucketOf(r.store, idPic) == null) {
                throw new ApiException(400, "身份证照片未上传");
            }
            user.addProperty("RealName", realName);
            user.addProperty("Identity", identity);
            user.addProperty("IdPic", idPic);
            return "认证信息已提交";
        });
    }

    /**
     * Checks a code the SMS stand-in sent to phone for type, and uses it up; a missing or wrong code
     * is refused.
     */
    static void checkSmsCode(Store store, String type, String phone, String code) {
        if (code == null || !store.smsCodes.remove(type + ":" + phone, code)) {
            throw new ApiException(400, "验证码错误");
        }
    }
}
