package stubserver;

import com.google.gson.JsonObject;

/** Accounts: server clock, log in, session check, the user's own data. */
class AccountRoutes {
    static void register(StubServer s) {
        s.route("GET", "login/timestamp", r -> String.valueOf(System.currentTimeMillis() / 1000));
        s.route("POST", "Login", r -> {
            String name = r.required("username", "请输入用户名");
            JsonObject user = r.store.userByName(name);
            if (user == null) {
                throw new ApiException(401, "用户不存在");
            }
            if (!Store.str(user, "Password").equalsIgnoreCase(r.required("password", "请输入密码"))) {
                throw new ApiException(401, "密码错误");
            }
            return user;
        });
        s.route("GET", "login/auth", r -> {
            r.user();
            return new JsonObject();
        });
        s.route("GET", "user", Req::user);
    }
}
