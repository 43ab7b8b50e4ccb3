/*
 * Shows a drawing panel in an untitled dialog and closes the dialog when the confirm button is
 * clicked. The dialog registers itself as the panel's data persistence observer, so the panel's
 * saveSingle and save notifications are delivered to this dialog.
 */
package com.dorvivia.drawpanel.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.modules.LayerProfile;
import com.dorvivia.drawpanel.ui.widget.layers.HandWritingLayer;

import java.util.ArrayList;

public class AnswerDialog extends Dialog implements HandWritingLayer.DataPersistantObserver {
    @BindView(R.id.draw_panel_view)
    DrawPanelView drawPanelView;

    public AnswerDialog(Context context) {
        super(context, R.style.NotitleDialog);
        setContentView(R.layout.dialog_answer_drawpanel);
        // ButterKnife.bind must run after setContentView, since it looks up draw_panel_view in the
        // inflated layout; drawPanelView stays null until then.
        ButterKnife.bind(this);
        drawPanelView.setDataPersistantObserver(this);
    }

    @OnClick(R.id.confirm)
    public void onViewClicked(View view) {
        dismiss();
    }

    @Override
    public void saveSingle(LayerProfile profile) {

    }

    @Override
    public void save(ArrayList<LayerProfile> allProfiles) {

    }
}
