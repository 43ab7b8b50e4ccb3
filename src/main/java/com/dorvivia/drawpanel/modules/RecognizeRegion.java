/*
 * A page region whose handwritten content is recognized and checked against the teacher's answer.
 * Position is stored as float ratios plus int width and height. The int left and top, the user
 * answer and its source, the error count and the submit flag are held only in memory and are not
 * persisted. Identity is the string regionId.
 */
package com.dorvivia.drawpanel.modules;

import android.graphics.RectF;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Objects;

@DatabaseTable
public class RecognizeRegion implements Cloneable {
    public static final int ANSWER_SOURSE_RECO = 0;//用户答案来源 默认 识别答案
    public static final int ANSWER_SOURSE_INPUT = 1;//用户答案来源 手写输入
    public String userAnswer;//用户手写的答案。recognizeResult没有时使用
    /**
     * Expected to hold ANSWER_SOURSE_RECO or ANSWER_SOURSE_INPUT.
     */
    public int userAnswerSource;//用户答案来源 0识别 1手写输入
    @DatabaseField
    public String answer;//老师设置答案 识别结果等于此答案，表示做对

    /**
     * String primary key supplied by the app rather than the database, so it must be set before
     * the row is created.
     */
    @DatabaseField(generatedIdSequence = "", id = true)
    public String regionId;//自己生成的ID
    @DatabaseField
    public String pageId;//所属的Page
    @DatabaseField
    public String tag;//标签  识别用
    @DatabaseField
    public float leftFloat;//这里的left top width height是 比率
    @DatabaseField
    public float topFloat;
    @DatabaseField
    public float widthFloat;
    @DatabaseField
    public float heightFloat;
    @DatabaseField
    public int width;
    @DatabaseField
    public int height;
    /**
     * Not persisted, so both are 0 after a database load until they are assigned.
     */
    public int left;
    public int top;
    @DatabaseField
    public boolean needRecognize;//是否需要识别答案 如果为否 则不响应下列answer 只做识别用
    //退回重做 需要更新数据
    public int errorCount;//识别结果错误次数
    private boolean hasSubmit;//是否提交过 一次做错后，就不再可做了

    public boolean isSubmit() {
        return hasSubmit;
    }

    public void setSubmit(boolean submit) {
        hasSubmit = submit;
    }

    @DatabaseField
    public boolean forceShowAnswer = false;//识别区域 强制是否显示答案

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RecognizeRegion that = (RecognizeRegion) o;
        // A clone keeps the same regionId, so it stays equal to the original.
        return Objects.equals(regionId, that.regionId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(regionId);
    }

    public RectF getRectF() {
        // For example, left 10, top 20, width 100 and height 50 give RectF(10, 20, 110, 70).
        return new RectF(left, top, left + width, top + height);
    }
}
