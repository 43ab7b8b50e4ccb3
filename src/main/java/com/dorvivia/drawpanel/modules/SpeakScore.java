/*
 * Persisted speaking-exercise item on a page, extending BaseLayerModule. It holds sample and user
 * audio paths, text and its style, a play button's int and float coordinates, and edit and delete
 * bookkeeping. isEdit, score and the options list are held only in memory. Identity and the
 * primary key are the caller-supplied string id.
 */
package com.dorvivia.drawpanel.modules;

import android.graphics.RectF;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorvivia.drawpanel.ui.widget.layers.OperatorItemOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@DatabaseTable
public class SpeakScore extends BaseLayerModule {
    public boolean isEdit = false;//是否在编辑模式
    @DatabaseField(generatedIdSequence = "", id = true)
    public String id;
    @DatabaseField
    public String folderName;//文件夹名
    /**
     * Column default is 0.
     */
    @DatabaseField(defaultValue = "0")
    public float isDelete;
    @DatabaseField
    public int editVersion;//编辑版本
    @DatabaseField
    public String editUser;//编辑人
    @DatabaseField
    public String pageId;//此文本块输出在哪一页
    @DatabaseField
    public String text;//内容
    @DatabaseField
    public int textColor;//字色
    @DatabaseField
    public int textSize;
    @DatabaseField
    public boolean isShow;//是否已展示，默认false，当上课学生客户端展示时会需要
    @DatabaseField
    public boolean isScored;//是否批改
    public int score;//得分 服务器回传
    @DatabaseField
    public String sampleAudioPath;//原音 下载路径
    @DatabaseField
    public int width;//btn 宽
    @DatabaseField
    public int height;//btn 高
    @DatabaseField
    public int btnLeft;//btn跟随左上角坐标
    @DatabaseField
    public int btnTop;
    @DatabaseField
    public float btnRightFloat;
    @DatabaseField
    public float btnLeftFloat;
    @DatabaseField
    public float btnTopFloat;
    @DatabaseField
    public int widthFloat;//浮点数坐标
    @DatabaseField
    public int btnRight;
    @DatabaseField
    public int heightFloat;
    @DatabaseField
    public String userAudioPath;

    public SpeakScore() {

    }

    /**
     * Not persisted; starts empty and keeps items in insertion order.
     */
    private List<OperatorItemOption> options = new ArrayList<>();

    public void addOperatorItemOption(OperatorItemOption operatorItemOption) {
        options.add(operatorItemOption);
    }

    public List<OperatorItemOption> getOptions() {
        // Returns the live list, so changes made by callers alter this object.
        return options;
    }

    public RectF getRect() {
        // For example, btnLeft 40, btnTop 60, width 120 and height 48 give RectF(40, 60, 160,
        // 108).
        return new RectF(btnLeft, btnTop, btnLeft + width, btnTop + height);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SpeakScore that = (SpeakScore) o;
        // Only id counts, so two items with null ids are equal.
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
