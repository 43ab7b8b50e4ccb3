/*
 * Persisted record of a user's answer for one recognition region, holding the answer text and its
 * source, the error count, the submit flag and the course id. It is tied to the region through
 * recoRegionId. Identity is the generated int id, so two unsaved results, both with id 0, compare
 * equal.
 */
package com.dorvivia.drawpanel.modules;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Objects;

/**
 * 识别过程中的记录
 * 一个Region 有无数个识别结果
 * 这里只保存一条 id最大的
 */
@DatabaseTable
public class RecognizeResult {
    @DatabaseField(generatedId = true)
    public int id;//主键
    @DatabaseField
    public int userAnswerSource;//用户答案来源 0识别 1手写输入
    @DatabaseField
    public String userAnswer;//用户答案 可能是识别结果 或者手写字
    /**
     * Plain string link rather than a foreign key, so deleting the region leaves this row in
     * place.
     */
    @DatabaseField
    public String recoRegionId;//对应RecognizeRegion id
    @DatabaseField
    public int errorCount;//识别错误次数
    @DatabaseField
    public String courseId;//对应的CourseId 报错识别率
    @DatabaseField
    public boolean hasSubmit;//是否提交过 一次做错后，就不再可做了

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RecognizeResult result = (RecognizeResult) o;
        return Objects.equals(id, result.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
