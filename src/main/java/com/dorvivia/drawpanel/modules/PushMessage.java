/*
 * Generic push envelope with an int Type code and a data payload; Gson builds data as T only when
 * given the full parameterized type.
 */
package com.dorvivia.drawpanel.modules;

import com.google.gson.annotations.SerializedName;

public class PushMessage<T> {
    @SerializedName("Type")
    public int type;//-1 处理学生弹题，编辑学生板内容  0-做出弹题指令
    @SerializedName("data")
    public T data;
}
