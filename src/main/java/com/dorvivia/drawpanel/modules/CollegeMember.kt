/*
 * Adds academy membership fields to User for Gson; each stays null when its JSON key is absent.
 */
package com.dorvivia.drawpanel.modules

import com.google.gson.annotations.SerializedName

class CollegeMember:User() {

    @SerializedName("IsExpired") var isExpired: Int? = null

    @SerializedName("JoinTime") var joinTime: String? = null

    @SerializedName("Role") var role: String? = null

}
