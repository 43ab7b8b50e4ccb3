/*
 * Plain data record for one user's profile, persisted by ORMLite with one column per annotated
 * field and keyed by userId. Every field is a String, so values such as gender, grade or the birth
 * field travel and are stored as text. The getter and setter pairs pass values through unchanged.
 * The only derived value is checkInfo, computed from two of the stored fields.
 */
package com.dorvivia.drawpanel.modules;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The logged-in user, and the profile of other users. Gson reads it from the server by the
 * SerializedName keys; UserManager stores it with fastjson through the getters and setters. Open
 * for subclasses such as CollegeMember.
 */
@DatabaseTable
public class User {
    /**
     * The ORMLite id column is not generated, so userId must be set before the row is saved.
     * Saving two users with the same userId targets the same row.
     */
    @DatabaseField(id = true)
    @SerializedName("UserId")
    private String userId;
    /**
     * Each remaining field maps to a column of its own and may be null when the server leaves the
     * key out.
     */
    @DatabaseField
    @SerializedName("UserName")
    private String userName;
    @DatabaseField
    @SerializedName("Password")
    private String password;
    @DatabaseField
    @SerializedName("Nickname")
    private String nickName;
    @DatabaseField
    @SerializedName("HeadImage")
    private String headImage;
    @DatabaseField
    @SerializedName("RealName")
    private String realName;
    @DatabaseField
    @SerializedName("Identity")
    private String identity;
    @DatabaseField
    @SerializedName("IdPic")
    private String idPic;
    @DatabaseField
    @SerializedName("Comment")
    private String comment;
    @DatabaseField
    @SerializedName("MobileNumber")
    private String mobileNumber;
    @DatabaseField
    @SerializedName("Gender")
    private String gender;
    @DatabaseField
    @SerializedName("Grade")
    private String grade;
    @DatabaseField
    @SerializedName("School")
    private String school;
    /**
     * Holds the birth year, as written by the profile editor.
     */
    @DatabaseField
    @SerializedName("BirthMonth")
    private String birthMonth;
    @DatabaseField
    @SerializedName("City")
    private String city;

    /**
     * ORMLite builds rows through this no-argument constructor and then fills the fields, so it
     * has to stay.
     */
    public User() {
    }

    /**
     * True when the identity is verified, that is when real name and identity number are both
     * non-empty (the same rule the profile screens use for the vip icon).
     */
    public boolean checkInfo() {
        // TextUtils.isEmpty is true for null and for a zero-length string, so both fields must
        // hold at least one character. For example, realName "Li" with identity null gives false,
        // while a single space in each gives true, because blanks are not trimmed.
        return !TextUtils.isEmpty(realName) && !TextUtils.isEmpty(identity);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getRealName() {
        return realName;
    }

    /**
     * Setting realName to null or "" makes checkInfo return false from then on.
     */
    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdentity() {
        return identity;
    }

    /**
     * Setting identity to null or "" makes checkInfo return false as well.
     */
    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getIdPic() {
        return idPic;
    }

    public void setIdPic(String idPic) {
        this.idPic = idPic;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    /**
     * The getter returns whatever text was stored, with no parsing or range check.
     */
    public String getBirthMonth() {
        return birthMonth;
    }

    public void setBirthMonth(String birthMonth) {
        this.birthMonth = birthMonth;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
