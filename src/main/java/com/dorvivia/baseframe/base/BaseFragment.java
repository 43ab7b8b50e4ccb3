/*
 * Each call to onCreateView returns the same rootView and binds it again, and onDestroyView drops
 * that binding while keeping the view. findViewById reads from the current view or, when there is
 * none, from the kept rootView. Each IBaseView call is handed to host(); when it returns null, the
 * toast calls show a toast themselves and the loading calls do nothing.
 */
package com.dorvivia.baseframe.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dorvivia.baseframe.ui.IBaseView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base fragment: inflates getLayoutId() and binds it with ButterKnife. The root view is kept for
 * the fragment's lifetime, so a fragment shown again gets back the views it set up before.
 * IBaseView calls go to the host BaseActivity when there is one.
 */
public abstract class BaseFragment extends Fragment implements IBaseView {
    private View rootView;
    private Unbinder unbinder;

    protected abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The first call inflates with attachToRoot false because the fragment manager attaches
        // the returned view itself. Later calls get the kept view, which may still sit in its old
        // container; a view can have only one parent, so adding it again without removing it first
        // would throw IllegalStateException.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // Binding is redone on every call because onDestroyView unbinds; the new Unbinder replaces
        // the earlier one.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind sets the ButterKnife-bound fields back to null. rootView itself is kept, so the
        // next onCreateView binds the same views again.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(@IdRes int id) {
        // getView() is null before onCreateView returns and after onDestroyView, and rootView
        // answers then. The result is null only before the first inflate. The unchecked cast means
        // a wrong T fails with ClassCastException where the caller assigns it.
        View view = getView() != null ? getView() : rootView;
        return view == null ? null : (T) view.findViewById(id);
    }

    /**
     * Lets the host activity pass the back key; true means the fragment handled it.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Null when the fragment is detached or its activity is not a BaseActivity; every IBaseView
     * method below checks for that case.
     */
    private BaseActivity host() {
        return getActivity() instanceof BaseActivity ? (BaseActivity) getActivity() : null;
    }

    @Override
    public void showLoading() {
        // There is no fallback here: without a BaseActivity host no loading dialog is shown, and
        // hideLoading likewise does nothing.
        if (host() != null) host().showLoading();
    }

    @Override
    public void hideLoading() {
        if (host() != null) host().hideLoading();
    }

    @Override
    public void showShortToast(String msg) {
        if (host() != null) {
            // The fallback needs a context, which is null while detached; empty messages are
            // skipped, as in BaseActivity.
            host().showShortToast(msg);
        } else if (getContext() != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        if (host() != null) {
            host().onError(errorCode, errorMsg);
        } else {
            // The same text as BaseActivity.onError, so the user sees the same message with or
            // without a host.
            showShortToast(TextUtils.isEmpty(errorMsg) ? "请求失败，错误码：" + errorCode : errorMsg);
        }
    }

    @Override
    public void onConnectionFailed(Exception ex) {
        if (host() != null) {
            host().onConnectionFailed(ex);
        } else {
            showShortToast("网络链接异常");
        }
    }

    @Override
    public void onHttpStateError(String result, int statusCode) {
        if (host() != null) {
            host().onHttpStateError(result, statusCode);
        } else {
            showShortToast("服务器异常：" + statusCode);
        }
    }
}
