/*
 * Gson target pairing an order number with its numeric payment status.
 */
package com.dorvivia.drawpanel.modules;

import com.google.gson.annotations.SerializedName;

public class OrderState {
    @SerializedName("OrderNo")
    public String orderNo;
    @SerializedName("Status")
    public int orderStatus;//订单结果，-1、未支付 0、支付失败 1、支付成功
}
