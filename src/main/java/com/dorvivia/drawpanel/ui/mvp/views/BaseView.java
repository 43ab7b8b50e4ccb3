/*
 * Common view contract that extends IBaseView with a hook for registering RxJava Disposable
 * subscriptions.
 */
package com.dorvivia.drawpanel.ui.mvp.views;

import com.dorvivia.baseframe.ui.IBaseView;

import io.reactivex.disposables.Disposable;

public interface BaseView extends IBaseView {
    void addSubscription(Disposable disposable);
}
