package com.dorvivia.drawpanel.net;

import com.dorvivia.baseframe.common.LogUtil;
import com.dorvivia.baseframe.ui.IBaseView;
import com.dorvivia.drawpanel.modules.BaseResult;
import com.dorvivia.drawpanel.ui.mvp.views.BaseView;

import java.io.IOException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;
import retrofit2.HttpException;

/**
 * Observer for API responses. A success code goes to success(); any other code goes to failed(),
 * and when that returns false (not handled) to view.onError(code, msg). HTTP status errors go to
 * view.onHttpStateError, other errors to view.onConnectionFailed.
 * With hideLoading true (the default) the view's loading is hidden when the request ends;
 * with false the caller hides it itself.
 */
public abstract class Callback<T> implements Observer<BaseResult<T>> {
    // Success is 200: the codes are HTTP-style (QiniuPresenter treats 500 as "not bought").
    public static final int SUCCESS_CODE = 200;

    private final IBaseView view;
    private final boolean hideLoading;

    public Callback(IBaseView view) {
        this(view, true);
    }

    public Callback(IBaseView view, boolean hideLoading) {
        this.view = view;
        this.hideLoading = hideLoading;
    }

    public abstract void success(BaseResult<T> result);

    /**
     * Returns true when the failure was handled here, false for the default handling.
     */
    public abstract boolean failed(BaseResult<T> result);

    @Override
    public void onSubscribe(Disposable d) {
        if (view instanceof BaseView) {
            ((BaseView) view).addSubscription(d);
        }
    }

    @Override
    public void onNext(BaseResult<T> result) {
        if (result.ReturnCode == SUCCESS_CODE) {
            success(result);
        } else if (!failed(result) && view != null) {
            view.onError(result.ReturnCode, result.msg);
        }
    }

    @Override
    public void onError(Throwable e) {
        LogUtil.e("Callback", String.valueOf(e));
        if (view == null) return;
        if (hideLoading) {
            view.hideLoading();
        }
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            String body = null;
            ResponseBody errorBody = httpException.response() == null ? null : httpException.response().errorBody();
            if (errorBody != null) {
                try {
                    body = errorBody.string();
                } catch (IOException ignored) {
                }
            }
            view.onHttpStateError(body != null ? body : httpException.message(), httpException.code());
        } else {
            view.onConnectionFailed(e instanceof Exception ? (Exception) e : new Exception(e));
        }
    }

    @Override
    public void onComplete() {
        if (hideLoading && view != null) {
            view.hideLoading();
        }
    }
}
