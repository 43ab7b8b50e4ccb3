/*
 * Persisted score for one speaking exercise, linked by the plain strings speakExamId and courseId.
 * The generated int id is its identity. The options list is held only in memory.
 */
package com.dorvivia.drawpanel.modules;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorvivia.drawpanel.ui.widget.layers.OperatorItemOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@DatabaseTable
public class SpeakScoreResult {
    /**
     * Generated on insert, so all unsaved results share id 0 and are therefore equal to one
     * another.
     */
    @DatabaseField(generatedId = true)
    public int id;//主键
    @DatabaseField
    public int score;//口语评测得分
    @DatabaseField
    public String courseId;//对应的CourseId
    @DatabaseField
    public String speakExamId;//对应口语题

    public SpeakScoreResult() {
    }

    /**
     * Not stored in the table; starts empty and keeps items in insertion order.
     */
    private List<OperatorItemOption> options = new ArrayList<>();

    public void addOperatorItemOption(OperatorItemOption operatorItemOption) {
        options.add(operatorItemOption);
    }

    public List<OperatorItemOption> getOptions() {
        // Returns the live list rather than a copy.
        return options;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SpeakScoreResult that = (SpeakScoreResult) o;
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
