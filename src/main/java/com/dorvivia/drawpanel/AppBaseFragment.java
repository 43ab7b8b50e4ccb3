/*
 * Fragment counterpart of the app's base screen, without the overlay. It keeps disposables from
 * addSubscription in a lazily created composite that onDestroy clears, and it runs RxJava requests
 * on an IO thread with results on the main thread. It also offers toast and logging helpers and
 * leaves onHttpStateError empty for subclasses to override.
 */
package com.dorvivia.drawpanel;

import android.text.TextUtils;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.dorvivia.baseframe.base.BaseFragment;
import com.dorvivia.drawpanel.ui.mvp.views.BaseView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * des: appFragment
 * fileName: AppBaseFragment.java
 */
 public abstract class AppBaseFragment extends BaseFragment implements BaseView {
    private CompositeDisposable mCompositedisposable;
    public static String TAG = "bmob";

    Toast mToast;
    protected ListView mListview;
    protected BaseAdapter mAdapter;

    @Override
    public void addSubscription(Disposable disposable) {
        if (mCompositedisposable == null) {
            // 初始化新的CompositeDisposable对象
            mCompositedisposable = new CompositeDisposable();
        }
        // 将新的订阅关系 添加到CompositeDisposable对象中统一管理
        mCompositedisposable.add(disposable);
    }

    /**
     * The default does nothing, so HTTP errors are dropped unless a subclass overrides this.
     */
    @Override
    public void onHttpStateError(String errCode,int requestType) {
    }

    public void toast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String msg){
        if(!TextUtils.isEmpty(msg)){
            if (mToast == null)
            {
                // getContext() is null while the fragment is detached, so call the toast helpers
                // only while it is attached; later calls replace the text of the one cached toast.
                mToast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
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
            mToast = Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT);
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

     @Override public void onDestroy() {
         super.onDestroy();
         // 取消所有订阅关系
         if (mCompositedisposable != null)
             mCompositedisposable.clear();
     }

     public void doRequest(Observable observable, Observer observer) {
     if (observable == null) return;
     doRequest(observable, observer, true);
 }

     /**
      * A null observable returns before showLoading, so no indicator is left showing; otherwise
      * the subscription runs on IO and the callbacks run on the main thread.
      */
     public void doRequest(Observable observable, Observer observer, boolean isShowLoadingDialog) {
         if (observable == null) return;
         if (isShowLoadingDialog) {
             showLoading();
         }
         observable
                 .subscribeOn(Schedulers.io())
                 .observeOn(AndroidSchedulers.mainThread())
                 .subscribe(observer);
     }

}
