/*
 * Parcelable academy record that Gson fills from capitalized JSON keys through @SerializedName.
 */
package com.dorvivia.drawpanel.modules

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class College(
    @SerializedName("AcademyId") val academyId: Int,
    @SerializedName("AcademyIntro") val academyIntro: String,
    @SerializedName("AcademyName") val academyName: String,
    @SerializedName("Avatar") val avatar: String,
    @SerializedName("CreateTime") val createTime: String,
    @SerializedName("FeePerM") val feePerM: Double,
    @SerializedName("Owner") val owner: String,
    @SerializedName("Role") val role: String
) :Parcelable{

    /**
     * Equality and hashing use academyId alone, replacing the data-class defaults. Two instances
     * that share an id compare equal even if their name or fee differ, and they collapse to one
     * entry in a set.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as College

        if (academyId != other.academyId) return false

        return true
    }

    override fun hashCode(): Int {
        return academyId
    }

}
