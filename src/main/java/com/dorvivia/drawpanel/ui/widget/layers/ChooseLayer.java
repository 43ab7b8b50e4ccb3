/*
 * Holds the boxes of a choice question, one ChooseWidget per ChoiceItem. It switches them between
 * a teacher view that shows the answer key (isChecked) and a student view that shows the student's
 * picks (studentSelected) with submitted items marked. Widgets call back into the layer to remove,
 * mark or submit every item that shares their groupId. All widgets share one DrawableCache backed
 * by a selector resource, and checked changes and long clicks go to one host listener.
 */
package com.dorvivia.drawpanel.ui.widget.layers;

import android.graphics.drawable.Drawable;

import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.modules.ChoiceItem;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;
import com.dorvivia.drawpanel.ui.widget.gesturedetectors.ScaleGestureDetector;

import java.util.ArrayList;
import java.util.List;

public class ChooseLayer extends WidgetLayer<ChooseWidget> {


    protected boolean isMulti() {
        return isMulti;
    }

    protected void setMulti(boolean multi) {
        isMulti = multi;
    }

    public boolean isMulti;
    private final List<ChoiceItem> choiceItems = new ArrayList<>();


    public ChooseLayer(DrawPanelView view) {
        super(view);
        // The cache is overridden to supply the choices selector, and ChooseWidget calls
        // getInitialedDrawable on every draw.
        drawableCache = new DrawableCache(view) {
            @Override
            Drawable getInitialedDrawable() {
                return drawPanelView.getResources().getDrawable(R.drawable.selector_choices_state);
            }
        };
    }

    private DrawableCache drawableCache;


    @Override
    void clear() {
        widgets.clear();
        currentPageWidgets.clear();
    }

    private OnCheckedChangedListener onCheckedChangedListener;


    OnCheckedChangedListener getOnCheckedChangedListener() {
        return onCheckedChangedListener;
    }

    public void setOnCheckedChangedListener(OnCheckedChangedListener onCheckedChangedListener) {
        this.onCheckedChangedListener = onCheckedChangedListener;
    }

    public void addChooseItems(List<ChoiceItem> choiceItems, boolean studentMode, boolean editMode) {
        // Items are kept in the order added, and getAllChooseItems returns this same list, so
        // callers see later additions and removals.
        this.choiceItems.addAll(choiceItems);
        for (ChoiceItem choiceItem : choiceItems) {
            ChooseWidget choiceWidget = new ChooseWidget(choiceItem, drawableCache, this);
            choiceWidget.setEdit(editMode);
            // In student mode a box shows the student's pick and is marked when its item was
            // submitted. Otherwise it shows the answer key with no mark.
            if (studentMode) {
                choiceWidget.setChecked(choiceItem.studentSelected);
                if (choiceItem.hasSubmit) choiceWidget.setAlert(true);
            } else {
                choiceWidget.setChecked(choiceItem.isChecked);
            }

            addOperationToWidgets(choiceWidget);
            widgets.add(choiceWidget);
        }
        drawPanelView.invalidateNew();
    }

    @Override
    public void onFling() {

    }

    @Override
    public void onTouchEnd() {

    }

    @Override
    public void release() {

    }

    @Override
    void scroll(float distanceX, float distanceY) {

    }

    @Override
    void scale(ScaleGestureDetector detector) {

    }

    public interface OnCheckedChangedListener {
        void onCheckedChanged(ChooseWidget choiceWidget, boolean isChecked);

        void onLongClick(ChooseWidget choiceWidget);
    }

    public List<ChoiceItem> getAllChooseItems() {
        return choiceItems;
    }

    public void setTeacherMode() {
        for (ChooseWidget widget : widgets) {
            widget.setChecked(widget.getChoiceItem().isChecked);
            widget.setEdit(false);
            widget.setAlert(false);
        }
        drawPanelView.invalidateNew();
    }

    public void setStudentMode() {
        for (ChooseWidget widget : widgets) {
            widget.setChecked(widget.getChoiceItem().studentSelected);
            // Editing is switched off in both the teacher and the student view.
            widget.setEdit(false);
            widget.setAlert(widget.getChoiceItem().hasSubmit);
        }
        drawPanelView.invalidateNew();
    }


    protected void remove(ChooseWidget chooseWidget) {
        widgets.remove(chooseWidget);
        choiceItems.remove(chooseWidget.getChoiceItem());
        drawPanelView.invalidateNew();
    }

    void removeGroup(ChooseWidget chooseWidget) {
        // Matches are collected first and removed after the loop, since removing from widgets
        // while iterating over it would throw.
        List<ChooseWidget> toRemove = new ArrayList<>();
        List<ChoiceItem> toRemoveItems = new ArrayList<>();
        for (ChooseWidget widget : widgets) {
            // equals is called on each widget's groupId, so every item in the layer needs a
            // non-null group id for this to work.
            if (widget.getChoiceItem().groupId.equals(chooseWidget.getChoiceItem().groupId)) {
                toRemove.add(widget);
                toRemoveItems.add(widget.getChoiceItem());
            }
        }
        widgets.removeAll(toRemove);
        choiceItems.removeAll(toRemoveItems);
        drawPanelView.invalidateNew();
    }

    void alertGroup(ChooseWidget choiceWidget) {
        for (ChooseWidget widget : widgets) {
            if (choiceWidget.getChoiceItem().groupId.equals(widget.getChoiceItem().groupId)) {
                widget.setAlert(true);
            }
        }
        drawPanelView.invalidateNew();
    }

    void subumitGroup(ChooseWidget choiceWidget, boolean isSubmit) {
        for (ChooseWidget widget : widgets) {
            if (choiceWidget.getChoiceItem().groupId.equals(widget.getChoiceItem().groupId)) {
                // Only the model flag changes; its colour shows only on widgets whose alert flag
                // is set.
                widget.getChoiceItem().hasSubmit = isSubmit;
            }
        }
        drawPanelView.invalidateNew();
    }

    public void alert() {
        for (ChooseWidget widget : widgets) {
            widget.setAlert(true);
        }
        drawPanelView.invalidateNew();
    }
}
