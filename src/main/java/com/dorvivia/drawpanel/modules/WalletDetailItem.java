/*
 * Gson target for one wallet history entry. The amount, type, time and balance are kept as the
 * strings received, so callers must parse them before any arithmetic or comparison.
 */
package com.dorvivia.drawpanel.modules;

import com.google.gson.annotations.SerializedName;

public class WalletDetailItem {
    @SerializedName("CoinDetailId")
    public int id;//主键
    @SerializedName("Amount")
    public String amount;//变动金额
    @SerializedName("Type")
    public String type;//类型，0减少，1增加
    @SerializedName("Remark")
    public String remark;//备注
    @SerializedName("CreateTime")
    public String createTime;//创建时间
    @SerializedName("Balance")
    public String balance;//变动后余额
}
