/*
 * Gson target for a pushed payment result, with an order number and an int status.
 */
package com.dorvivia.drawpanel.modules;

import com.google.gson.annotations.SerializedName;

public class WXPaySucessPush {
    @SerializedName("OrderNo")
    public String orderNo;
    @SerializedName("Status")
    public int status;//是否支付成功 1成功，0失败
}
