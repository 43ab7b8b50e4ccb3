package com.dorvivia.drawpanel.modules;

import com.google.gson.annotations.SerializedName;

/**
 * A difficulty level: value is shown, key is sent with an uploaded course.
 */
public class Difficulty {
    @SerializedName("Key")
    private String key;
    @SerializedName("Value")
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
