/*
 * Screen contract that receives charge order specs as a list of integers.
 */
package com.dorvivia.drawpanel.ui.mvp.views;

import java.util.List;

public interface ChargeOrderSpecView extends BaseView {
    void onGetChargeOrderSpecs(List<Integer> specs);
}
