/*
 * Shared base for the app's screens. On resume it lays one full-screen overlay over the content
 * and tints it when the eye_protect_mode preference is on. It runs RxJava requests on an IO thread
 * with results on the main thread, optionally after showing the loading indicator, and clears the
 * disposables given to addSubscription in onDestroy.
 */
package com.dorvivia.drawpanel;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.dorvivia.baseframe.base.BaseActivity;
import com.dorvivia.drawpanel.common.Utils;
import com.dorvivia.drawpanel.ui.mvp.views.BaseView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * des: appActivity
 * fileName: AppBaseActivity.java
 */
 public class AppBaseActivity extends BaseActivity  implements BaseView {
     /**
      * Created on the first onResume, so calling switchEyeProtect before that would hit a null
      * view.
      */
     protected View coverView;
    private CompositeDisposable mCompositedisposable;
    public static String TAG = "bmob";

    Toast mToast;
    protected ListView mListview;
    protected BaseAdapter mAdapter;

    static {
        // Runs once when the class loads and turns on AppCompat vector drawables from resources
        // for the whole process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

     @Override protected void onResume() {
         super.onResume();
         // The null check adds the overlay only once; -1 by -1 is MATCH_PARENT, so it covers the
         // window above the views already added.
         if(coverView ==null) {
             coverView = new View(this);
             addContentView(coverView, new ViewGroup.LayoutParams(-1, -1));
         }
         // Read on every resume, so a change made on another screen applies when the user returns
         // here.
         boolean canProcect = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("eye_protect_mode",false);
         switchEyeProtect(canProcect);
     }

     public void switchEyeProtect(boolean canProcect) {
         if(canProcect){
             coverView.setBackgroundColor(Utils.caculateColor(30));
         }else{
             // 0 is a fully transparent color, so the overlay stays in place but shows nothing.
             coverView.setBackgroundColor(0);
         }
     }

    @Override
    public void addSubscription(Disposable disposable) {
        if (mCompositedisposable == null) {
            // 初始化新的CompositeDisposable对象
            mCompositedisposable = new CompositeDisposable();
        }
        // 将新的订阅关系 添加到CompositeDisposable对象中统一管理
        mCompositedisposable.add(disposable);
    }

    public void doRequest(Observable observable, Observer observer) {
        if (observable == null) return;
        doRequest(observable, observer, true);
    }

    public void doRequest(Observable observable, Observer observer, boolean isShowLoadingDialog) {
        if (observable == null) return;
        if (isShowLoadingDialog) {
            showLoading();
        }
        // doRequest adds nothing to the composite, so onDestroy clears only the disposables passed
        // to addSubscription.
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void toast(final String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String msg){
        if(!TextUtils.isEmpty(msg)){
            // One toast, built from the application context, is cached and its text is replaced on
            // later calls instead of queuing new toasts; null or empty text is ignored.
            if (mToast == null)
            {
                mToast = Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_SHORT);
            }
            else
            {
                mToast.setText(msg);
            }
            mToast.show();
        }
    }
    public void showToast(int resId){
        if (mToast == null)
        {
            mToast = Toast.makeText(this.getApplicationContext(), resId, Toast.LENGTH_SHORT);
        }
        else
        {
            mToast.setText(resId);
        }
        mToast.show();
    }
    public static void log(String msg){
        Log.i(TAG,"===============================================================================");
        Log.i(TAG,msg);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
     protected void onDestroy() {
         if (mCompositedisposable != null)
             mCompositedisposable.clear();
         super.onDestroy();
     }
}
