/*
 * Base for presenters that hold a view of type V and resolve a Context from it. It runs RxJava
 * requests that subscribe on the io scheduler and deliver on the Android main thread. doRequest
 * shows the view's loading indicator by default before subscribing. destroy drops the view
 * reference, and getView returns null afterwards.
 */
package com.dorvivia.drawpanel.ui.mvp;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.dorvivia.baseframe.presenter.IBasePresenter;
import com.dorvivia.baseframe.ui.IBaseView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public abstract class BasePrestener<V extends IBaseView> implements IBasePresenter {
    private V iBaseView;

    public BasePrestener(V baseView) {
        this.iBaseView = baseView;
    }


    @Override
    public V getView() {
        return iBaseView;
    }

    /**
     * 网络请求封装、默认开启loading
     */

    protected void doRequest(Observable observable, Observer observer) {
        // A null observable is ignored, so no loading indicator is shown.
        if (observable == null) return;
        doRequest(observable, observer, true);
    }

    /**
     * 网络请求封装
     *
     * @param showLoading 是否开启loading
     */
    protected void doRequest(Observable observable, Observer observer, boolean showLoading) {
        if (observable == null) return;
        if (showLoading) {
            getView().showLoading();
        }
        // The work runs on the io scheduler and results arrive on the main thread, so the observer
        // may touch views.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 获取上下文
     */

    protected Context getContext() {
        // An Activity is itself a Context. A support fragment gives its context and a framework
        // fragment gives its activity, and either can be null when detached. Any other view gives
        // null.
        if (getView() instanceof Activity) {
            return (Activity) getView();
        } else if (getView() instanceof Fragment) {
            return ((Fragment) getView()).getContext();
        } else if (getView() instanceof android.app.Fragment) {
            return ((android.app.Fragment) getView()).getActivity();
        }
        return null;

    }


    /**
     * 决绑view
     */
    public void destroy() {
        // After this, getView returns null for every caller.
        iBaseView = null;
    }


    public void showToast(String str) {
        getView().showShortToast(str);
    }

}
