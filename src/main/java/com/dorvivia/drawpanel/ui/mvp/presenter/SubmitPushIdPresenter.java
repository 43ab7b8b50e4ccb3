/*
 * Sends the push client id to the server in a map that is also used to compute the signing
 * headers. It uses a plain RxJava Observer instead of the app's Callback, so nothing is reported
 * to the view and the result or any error is only printed.
 */
package com.dorvivia.drawpanel.ui.mvp.presenter;

import com.dorvivia.drawpanel.common.Utils;
import com.dorvivia.drawpanel.modules.BaseResult;
import com.dorvivia.drawpanel.net.RetrofitManager;
import com.dorvivia.drawpanel.ui.mvp.BasePrestener;
import com.dorvivia.drawpanel.ui.mvp.views.BaseView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

public class SubmitPushIdPresenter extends BasePrestener<BaseView> {
    public SubmitPushIdPresenter(BaseView view) {
        super(view);
    }

    public void submitPushId(String clientid) {
        Map<String, Object> reqMap = new HashMap<>();
        reqMap.put("clientid", clientid);

        Observable<BaseResult<Object>> observable = null;
        try {
            // Building the request is wrapped in try/catch, so an exception from signing or
            // request setup is caught and printed instead of thrown.
            observable = RetrofitManager.submitPushId(reqMap, Utils.getSignHeaders(reqMap));
        } catch (Exception e) {
            e.printStackTrace();
        }
        doRequest(observable, new Observer<BaseResult<Object>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResult<Object> result) {
                // The server result is only printed; no view method is called.
                System.out.println("pushId:" + result);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        }, false);
    }
}
