/*
 * Loads provinces, then the cities of a chosen province, for a location picker. Both calls are
 * signed requests whose results go to CityView, and a city result comes back together with the
 * province it was asked for.
 */
package com.dorvivia.drawpanel.ui.mvp.presenter;

import com.dorvivia.drawpanel.common.Utils;
import com.dorvivia.drawpanel.modules.BaseResult;
import com.dorvivia.drawpanel.modules.City;
import com.dorvivia.drawpanel.modules.Province;
import com.dorvivia.drawpanel.net.Callback;
import com.dorvivia.drawpanel.net.RetrofitManager;
import com.dorvivia.drawpanel.ui.mvp.BasePrestener;
import com.dorvivia.drawpanel.ui.mvp.views.CityView;

import java.util.List;
import java.util.Map;

public class CityPresenter extends BasePrestener<CityView>{
    public CityPresenter(CityView baseView) {
        super(baseView);
    }

    /**
     * The caller's showLoading is passed to both Callback and doRequest, so the province list can
     * be fetched with or without the loading display.
     */
    public void getProvinces(boolean showLoading){
        doRequest(RetrofitManager.getProvinces(
                Utils.getSignHeaders(null,getContext())), new Callback<List<Province>>(getView(),showLoading) {
            @Override
            public void success(BaseResult<List<Province>> baseResult) {
                getView().onGetProvince(baseResult.ReturnObject);
            }

            @Override
            public boolean failed(BaseResult<List<Province>> baseResult) {
                return false;
            }
        },showLoading);
    }

    public void getCityByProvince(final Province province){
        // A null province is ignored, and the view gets no callback at all.
        if (province == null){
            return;
        }
        // Signed from null, so provinceId is passed to getCitiesByProvince but is not in the
        // signature.
        Map<String,String> headers = Utils.getSignHeaders(null,getContext());

        doRequest(RetrofitManager.getCitiesByProvince(province.provinceId,headers), new Callback<List<City>>(getView(),true) {
            @Override
            public void success(BaseResult<List<City>> baseResult) {
                // province is final and is captured, so the view can match each city list to the
                // province it belongs to even if several requests overlap.
                getView().onGetCity(baseResult.ReturnObject,province);
            }

            @Override
            public boolean failed(BaseResult<List<City>> baseResult) {
                return false;
            }
        },true);
    }
}
