/*
 * Shows a splash screen and starts the push SDK, then estimates the device clock's offset from the
 * server time and stores it both in preferences and in MainApp.timeInterval. If that request
 * fails, the last saved offset is used instead. With a user stored, an auth request runs next;
 * with none, routing is scheduled directly. Every path ends either by opening LoginActivity at
 * once or by posting a delayed message to the handler, which picks the next screen. onDestroy
 * drops any pending message so a closed splash never routes.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.igexin.sdk.PushManager;
import com.dorvivia.drawpanel.AppBaseActivity;
import com.dorvivia.drawpanel.MainApp;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.common.Utils;
import com.dorvivia.drawpanel.db.UserManager;
import com.dorvivia.drawpanel.modules.AuthResult;
import com.dorvivia.drawpanel.modules.BaseResult;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.net.Callback;
import com.dorvivia.drawpanel.net.RetrofitManager;
import com.dorvivia.drawpanel.service.GetuiMessageService;
import com.dorvivia.drawpanel.service.GetuiService;
import com.dorvivia.drawpanel.ui.mvp.views.BaseView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SplashActivity extends AppBaseActivity implements BaseView {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // headView belongs to the base activity; the splash has no header, so it is hidden.
        headView.setVisibility(View.GONE);
        // 个推
        PushManager.getInstance().initialize(this.getApplicationContext(), GetuiService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GetuiMessageService.class);
        // Starts the time sync, which leads on to auth and then to routing, so nothing navigates
        // until this chain reports back.
        fixTime();
    }

    @Override
    protected void onDestroy() {
        // A splash left before the delay ends routes nowhere.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs there. The message's what is ignored, so every message routes.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The user is read when the message is delivered, not when it was sent. A stored user
            // therefore still leads to the home screen even after a network error in auth().
            User currentUser = UserManager.getInstance(mContext).getCurrentUser();
            Intent intent = new Intent();
            if (currentUser == null) {
                intent.setClass(mContext, LoginActivity.class);
            } else {
                intent.setClass(mContext, NewHomeActivity.class);
            }
            startActivity(intent);
            // Finishing removes the splash from the back stack, so Back from the next screen does
            // not return here.
            finish();
        }
    };


    private void fixTime() {
        RetrofitManager.getTimeStamp()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Callback<String>(this) {

                    @Override
                    public boolean failed(BaseResult<String> baseResult) {
                        // Falls back to the last saved offset, or to 0 if no sync ever succeeded,
                        // which treats the device clock as matching the server.
                        MainApp.timeInterval = getSharedPreferences("server_time", Context.MODE_PRIVATE).getLong("timeMargin", 0);
                        if (UserManager.getInstance(mContext).getCurrentUser() != null) {
                            auth();
                        } else {
                            handler.sendEmptyMessageDelayed(0, 2000);
                        }
                        return true;
                    }

                    @Override
                    public void success(BaseResult<String> baseResult) {
                        // The offset is counted in seconds, with a positive value meaning the
                        // device is ahead. For example, a device time of 1000 s and a server value
                        // of 990 give a margin of 10. A non-numeric ReturnObject makes parseLong
                        // throw.
                        long timeMargin = System.currentTimeMillis() / 1000 - Long.parseLong(baseResult.ReturnObject);
                        // commit() writes synchronously, so the saved offset is in place for a
                        // later launch whose sync fails.
                        getSharedPreferences("server_time", Context.MODE_PRIVATE).edit().putLong("timeMargin", timeMargin).commit();
                        MainApp.timeInterval = timeMargin;
                        if (UserManager.getInstance(mContext).getCurrentUser() != null) {
                            auth();
                        } else {
                            handler.sendEmptyMessageDelayed(0, 2000);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        MainApp.timeInterval = getSharedPreferences("server_time", Context.MODE_PRIVATE).getLong("timeMargin", 0);
                        if (UserManager.getInstance(mContext).getCurrentUser() != null) {
                            auth();
                        } else {
                            handler.sendEmptyMessageDelayed(0, 2000);
                        }
                        // The fallback and routing run before the base error handling, so
                        // navigation is scheduled either way.
                        super.onError(throwable);
                    }
                });
    }

    /**
     * Only called when a current user exists, since the signed headers are built from that user.
     */
    private void auth() {
        RetrofitManager.auth(Utils.getSignHeaders(null, UserManager.getInstance(mContext).getCurrentUser()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Callback<AuthResult>(this) {

                    @Override
                    public boolean failed(BaseResult<AuthResult> baseResult) {
                        // A rejected auth skips the delay and the handler and goes straight to
                        // login.
                        Intent intent = new Intent();
                        intent.setClass(mContext, LoginActivity.class);
                        startActivity(intent);
                        finish();
                        return false;
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        showShortToast("网络异常");
                        // A network failure does not log the user out: after the delay the handler
                        // still sees the stored user and opens the home screen.
                        handler.sendEmptyMessageDelayed(0, 2000);
                    }

                    @Override
                    public void success(BaseResult<AuthResult> baseResult) {
                        handler.sendEmptyMessageDelayed(0, 2000);
                    }
                });
    }

}
