package com.dorvivia.drawpanel.db;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dorvivia.drawpanel.MainApp;
import com.dorvivia.drawpanel.common.Utils;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.net.RetrofitManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 用户信息管理器
 */
public class UserManager {

    private static final String USER_L_KEY = "loginUser";

    private static final String USER_SP_F_NAME = "user";
    private Context appContext;
    private static UserManager userManager;
    private static User user;

    /**
     * Creates one shared instance on first use and keeps only the application context. Any context
     * passed on later calls is ignored.
     */
    public static UserManager getInstance(Context context) {
        if (userManager == null) {
            userManager = new UserManager(context.getApplicationContext());
        }

        return userManager;
    }

    public static UserManager getInstance() {
        if (userManager == null) {
            userManager = new UserManager(MainApp.getInstance());
        }

        return userManager;
    }

    private UserManager(Context context) {
        appContext = context;
    }

    /**
     * Returns the cached user if there is one. Otherwise it parses the JSON stored under loginUser
     * and caches the result. Returns null when nothing is stored.
     */
    public User getCurrentUser() {
        if (user != null) return user;
        String s = appContext.getSharedPreferences(USER_SP_F_NAME, Context.MODE_PRIVATE).getString(USER_L_KEY, "");
        if (TextUtils.isEmpty(s)) {
            return null;
        }

        return user = JSON.parseObject(s, User.class);
    }

    /**
     * The in-memory cache is set first. Then the JSON is written synchronously with commit(), so
     * the value is on disk when this returns.
     */
    public void saveUser(User loginUser) {
        user = loginUser;
        appContext.getSharedPreferences(USER_SP_F_NAME, Context.MODE_PRIVATE).edit().putString(USER_L_KEY, JSON.toJSONString(loginUser)).commit();
    }

    /**
     * Sends the server logout on the io scheduler, with headers signed for the cached user, and
     * subscribes with callbacks that drop the result and print a failure. The stored JSON is
     * removed at once, without waiting for that call; the cached user is dropped with it.
     */
    public void logout() {
        RetrofitManager.logout(Utils.getSignHeaders(null, user))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                }, Throwable::printStackTrace);
        user = null;
        appContext.getSharedPreferences(USER_SP_F_NAME, Context.MODE_PRIVATE).edit().remove(USER_L_KEY).commit();
    }

    public void update(User userInfo) {
        saveUser(userInfo);
    }
}
