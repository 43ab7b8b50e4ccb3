/*
 * Two-level place picker contract: receives provinces, and receives a city list together with the
 * Province it belongs to.
 */
package com.dorvivia.drawpanel.ui.mvp.views;

import com.dorvivia.drawpanel.modules.City;
import com.dorvivia.drawpanel.modules.Province;

import java.util.List;

public interface CityView extends BaseView {
    void onGetProvince(List<Province> data);
    void onGetCity(List<City> data, Province province);
}
