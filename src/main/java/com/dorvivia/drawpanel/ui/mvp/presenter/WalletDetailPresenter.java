/*
 * Loads a list of wallet transaction records or of earning records from the server and hands
 * either list to the same view callback. Each request sends the value of the view's getLastId and
 * signs its headers from the context with no extra parameters.
 */
package com.dorvivia.drawpanel.ui.mvp.presenter;

import com.dorvivia.drawpanel.common.Utils;
import com.dorvivia.drawpanel.modules.BaseResult;
import com.dorvivia.drawpanel.modules.WalletDetailItem;
import com.dorvivia.drawpanel.net.Callback;
import com.dorvivia.drawpanel.net.RetrofitManager;
import com.dorvivia.drawpanel.ui.mvp.BasePrestener;
import com.dorvivia.drawpanel.ui.mvp.views.WalletDetailView;

import java.util.List;

public class WalletDetailPresenter extends BasePrestener<WalletDetailView> {

    public WalletDetailPresenter(WalletDetailView view) {
        super(view);
    }

    /**
     * The two methods differ only in the endpoint they call. Both deliver to onGetDetailItems, so
     * the callback alone does not tell the view which kind of list arrived.
     */
    public void getWalletDetails() {
        doRequest(RetrofitManager.getWalletDetails(getView().getLastId(), Utils.getSignHeaders(null, getContext())),
                new Callback<List<WalletDetailItem>>(getView(), true) {
                    @Override
                    public void success(BaseResult<List<WalletDetailItem>> result) {
                        getView().onGetDetailItems(result.ReturnObject);
                    }

                    @Override
                    public boolean failed(BaseResult<List<WalletDetailItem>> result) {
                        return false;
                    }
                });
    }


    /**
     * Same flow as getWalletDetails against the earnings endpoint. The list reaches the view
     * unchanged.
     */
    public void getEaningDetails() {
        doRequest(RetrofitManager.getEarningDetails(getView().getLastId(), Utils.getSignHeaders(null, getContext())),
                new Callback<List<WalletDetailItem>>(getView(), true) {
                    @Override
                    public void success(BaseResult<List<WalletDetailItem>> result) {
                        getView().onGetDetailItems(result.ReturnObject);
                    }

                    @Override
                    public boolean failed(BaseResult<List<WalletDetailItem>> result) {
                        return false;
                    }
                });
    }

}
