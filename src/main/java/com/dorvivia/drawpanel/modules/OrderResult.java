/*
 * Gson target for an order response; each field is filled from the JSON key named in its
 * annotation, so renaming a Java field does not change the wire format.
 */
package com.dorvivia.drawpanel.modules;

import com.google.gson.annotations.SerializedName;

public class OrderResult {
    @SerializedName("OrderNo")
    public String orderNo;
    @SerializedName("Payway")
    public String payway;//支付方式 0微信，1支付宝
    @SerializedName("Amount")
    public float amount;//支付总金额
    @SerializedName("Earning")
    public float earning;//挖到的牛币
    @SerializedName("Balance")
    public float balance;//账户总牛币
    @SerializedName("Remark")
    public String remark;//订单说明
    @SerializedName("QrCodeUrl")
    public String qrCodeUrl;//手机网站路径，跳转支付时使用
}
