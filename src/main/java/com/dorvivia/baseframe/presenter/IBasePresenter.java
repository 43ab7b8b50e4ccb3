package com.dorvivia.baseframe.presenter;

import com.dorvivia.baseframe.ui.IBaseView;

public interface IBasePresenter {
    IBaseView getView();

    /**
     * Releases the view; getView() returns null afterwards.
     */
    void destroy();
}
