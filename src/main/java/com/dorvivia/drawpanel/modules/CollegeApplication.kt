/*
 * One entry of the list that ApiService.getCollegeApplications returns, which Gson reads from
 * capitalized JSON keys through @SerializedName and which can be passed as a Parcelable.
 */
package com.dorvivia.drawpanel.modules

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class CollegeApplication( @SerializedName("Id") val id: Int,
                               @SerializedName("Avatar") val avatar: String,
                               @SerializedName("CreateTime") val createTime: String,
                               @SerializedName("Nickname") val nickname: String,
                               @SerializedName("Role") val role: String,
                               @SerializedName("Status") var status: String,
                               @SerializedName("UserId") val userId: String
) :Parcelable{

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CollegeApplication

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id
    }
}
