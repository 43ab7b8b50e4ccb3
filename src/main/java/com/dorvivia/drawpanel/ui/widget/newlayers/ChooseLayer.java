/*
 * Holds a set of choice widgets built from ChoiceItem records and switches how they are shown. In
 * student mode a widget's checked state comes from studentSelected and its alert follows
 * hasSubmit. In teacher mode the checked state comes from isChecked and alerts are off. The
 * choiceItems list is kept in step with widgets on add and remove. ChooseWidget calls back into
 * this layer to remove, alert or submit every widget sharing its groupId, and reads the registered
 * listener from here when tapped or long-pressed.
 */
package com.dorvivia.drawpanel.ui.widget.newlayers;

import android.graphics.drawable.Drawable;

import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.modules.ChoiceItem;
import com.dorvivia.drawpanel.ui.widget.gesturedetectors.ScaleGestureDetector;
import com.dorvivia.drawpanel.ui.widget.interfaces.DrawPanel;

import java.util.ArrayList;
import java.util.List;

public class ChooseLayer extends WidgetLayer<ChooseWidget> {

	/**
	 * Shared by every ChooseWidget this layer creates; its getInitialedDrawable loads the choice
	 * selector resource from the panel's resources on each call.
	 */
	private DrawableCache drawableCache;

	/**
	 * Data behind the widgets, returned as the live list by getAllChooseItems, so callers see
	 * later adds and removes.
	 */
	private final List<ChoiceItem> choiceItems = new ArrayList<ChoiceItem>();
	private OnCheckedChangedListener onCheckedChangedListener;

	OnCheckedChangedListener getOnCheckedChangedListener() {
		return onCheckedChangedListener;
	}

	public void setOnCheckedChangedListener(
			OnCheckedChangedListener onCheckedListener) {
		this.onCheckedChangedListener = onCheckedListener;
	}

	public boolean isMulti;

	public ChooseLayer(DrawPanel drawPanel) {
		super(drawPanel);
		drawableCache = new DrawableCache(drawPanel) {
			@Override
			Drawable getInitialedDrawable() {

				Drawable drawable = drawPanel.getContext().getResources()
						.getDrawable(R.drawable.selector_choices_state, null);
				return drawable;
			}
		};
	}

	protected boolean isMulti() {
		return isMulti;
	}

	protected void setMulti(boolean isMulti) {
		this.isMulti = isMulti;
	}

	/**
	 * Each item is appended to choiceItems and gets one widget in widgets, so passing the same
	 * list twice yields duplicate widgets. For a student, an item with hasSubmit set starts with
	 * its alert on, so its correct/wrong colouring shows right away.
	 */
	public void addChooseItems(List<ChoiceItem> chooseItems, boolean isStudent,
			boolean isEdit) {
		choiceItems.addAll(chooseItems);
		for (ChoiceItem choiceItem : chooseItems) {
			ChooseWidget chooseWidget = new ChooseWidget(choiceItem,
					drawableCache, this);
			chooseWidget.setEdit(isEdit);
			if (isStudent) {
				chooseWidget.setChecked(choiceItem.studentSelected);
				if (choiceItem.hasSubmit) {
					chooseWidget.setAlert(true);
				}
			} else {
				chooseWidget.setChecked(choiceItem.isChecked);
			}
			addOperationToWidgets(chooseWidget);
			widgets.add(chooseWidget);
		}
		invalidate();
	}

	public List<ChoiceItem> getAllChooseItems() {
		return choiceItems;
	}

	public void setTeacherMode() {
		for (ChooseWidget chooseWidget : widgets) {
			chooseWidget.setChecked(chooseWidget.getChoiceItem().isChecked);
			chooseWidget.setEdit(false);
			chooseWidget.setAlert(false);
		}
		invalidate();
	}

	/**
	 * Editing is turned off in both modes; only the source of the checked flag and the alert
	 * differ from setTeacherMode.
	 */
	public void setStudentMode() {
		for (ChooseWidget chooseWidget : widgets) {
			chooseWidget.setChecked(chooseWidget.getChoiceItem().studentSelected);
			chooseWidget.setEdit(false);
			chooseWidget.setAlert(chooseWidget.getChoiceItem().hasSubmit);
		}
		invalidate();
	}

	@Override
	void clear() {
		widgets.clear();
		currentPageWidgets.clear();
	}

	@Override
	void scroll(float distanceX, float distanceY) {
	}

	@Override
	void scale(ScaleGestureDetector detector) {
	}

	@Override
	public void onTouchEnd() {
	}

	@Override
	public void onFling() {
	}

	@Override
	public void release() {
	}

	/**
	 * ChooseWidget calls onCheckedChanged after a tap inside its bounds has already flipped its
	 * flag, and onLongClick when a long press lands inside it.
	 */
	public interface OnCheckedChangedListener {
		void onCheckedChanged(ChooseWidget chooseWidget, boolean isChecked);

		void onLongClick(ChooseWidget chooseWidget);
	}

	protected void remove(ChooseWidget chooseWidget) {
		widgets.remove(chooseWidget);
		choiceItems.remove(chooseWidget.getChoiceItem());
		invalidate();
	}

	/**
	 * Matching uses groupId.equals, so the given widget is removed as well, and every widget's
	 * item needs a non-null groupId.
	 */
	void removeGroup(ChooseWidget chooseWidget) {
		// Collect the whole group first, then remove it outside the loop
		List<ChooseWidget> willRemoveChoooseWidgets = new ArrayList<ChooseWidget>();
		List<ChoiceItem> willRemoveChoiceItems = new ArrayList<ChoiceItem>();
		for (ChooseWidget itemExist : widgets) {
			if (itemExist.getChoiceItem().groupId
					.equals(chooseWidget.getChoiceItem().groupId)) {
				willRemoveChoooseWidgets.add(itemExist);
				willRemoveChoiceItems.add(itemExist.getChoiceItem());
			}
		}
		widgets.removeAll(willRemoveChoooseWidgets);
		choiceItems.removeAll(willRemoveChoiceItems);
		invalidate();
	}

	void alertGroup(ChooseWidget clickedChooseWidget) {
		for (ChooseWidget itemExist : widgets) {
			if (clickedChooseWidget.getChoiceItem().groupId
					.equals(itemExist.getChoiceItem().groupId)) {
				itemExist.setAlert(true);
			}
		}
		invalidate();
	}

	/**
	 * Only writes hasSubmit on the group's items; ChooseWidget shows the green and red colouring
	 * only for widgets whose alert is also on, for example after alertGroup.
	 */
	void subumitGroup(ChooseWidget clickedChooseWidget, boolean hasSubmit) {
		for (ChooseWidget chooseWidget : widgets) {
			if (clickedChooseWidget.getChoiceItem().groupId
					.equals(chooseWidget.getChoiceItem().groupId)) {
				chooseWidget.getChoiceItem().hasSubmit = hasSubmit;
			}
		}
		invalidate();
	}

	public void alert() {
		for (ChooseWidget chooseWidget : widgets) {
			chooseWidget.setAlert(true);
		}
		invalidate();
	}

	@Override
	public void setDimen(int screenWidth, int screenHeight) {
	}

}
