/*
 * Gson target for a wallet summary, with the user id and three money values kept as strings.
 */
package com.dorvivia.drawpanel.modules;

import com.google.gson.annotations.SerializedName;

public class WalletInfo {
    @SerializedName("UserId")
    public String userId;
    @SerializedName("Earning")
    public String earning;//解冻后收益
    @SerializedName("LockEarning")
    public String lockEarning;//冻结期内金额
    @SerializedName("Balance")
    public String balance;//余额
}
