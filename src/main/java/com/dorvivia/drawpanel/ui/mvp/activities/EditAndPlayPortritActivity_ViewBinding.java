/*
 * Connects the portrait edit-and-play activity's layout to its fields and its click handling. The
 * constructors look up each required view by id and store it in the activity's package-visible
 * fields, casting it where the field has a narrower type. They also attach a debouncing click
 * listener that forwards taps to the activity's single onViewClicked(View) method. Each clickable
 * view is also kept in a private field here so that unbind can detach its listener later. The
 * expected order is to construct once after the layout is in place and then call unbind once;
 * unbind clears the fields, removes the listeners and refuses a second call.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.ui.widget.AudioWaveView;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;
import com.dorvivia.drawpanel.ui.widget.TimerText;

public class EditAndPlayPortritActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first in unbind, so whether it is null is the only record
   * of whether unbinding has already happened.
   */
  private EditAndPlayPortritActivity target;

  /**
   * One private field per clickable view, 29 in all, each set right after its view is found.
   * Unbind needs them because some clickable views, such as the delete-page and arrow buttons,
   * have no field on the activity through which their listener could be reached.
   */
  private View viewTimeView;

  private View viewAddRecoRegion;

  private View viewAddAudio;

  private View viewAddSelectorChoice;

  private View viewMenuAddTapread;

  private View viewMenuAddSpeakScore;

  private View viewBtnInsertImg;

  private View viewEditView;

  private View viewAddPdf;

  private View viewMenuSwitcher;

  private View viewTimerText;

  private View viewBtnDeletePage;

  private View viewBtnPen;

  private View viewEnableWrinteView;

  private View viewBtnHighlightPen;

  private View viewBtnEraser;

  private View viewLeft;

  private View viewRight;

  private View viewUp;

  private View viewDown;

  private View viewZLeft;

  private View viewZRight;

  private View viewConfirm;

  private View viewSearchBtn;

  private View viewClose;

  private View viewNextResult;

  private View viewLastResult;

  private View viewAddCheckpoint;

  private View viewAddVideo;

  /**
   * Binds against the window's decor view, so it can only find the views after the activity's
   * content layout has been set; called earlier, the first required lookup throws.
   */
  @UiThread
  public EditAndPlayPortritActivity_ViewBinding(EditAndPlayPortritActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every id used here must exist in the source tree, and every typed lookup must match the stated
   * class. Otherwise construction stops with an exception whose message carries the quoted field
   * or method description.
   */
  @UiThread
  public EditAndPlayPortritActivity_ViewBinding(final EditAndPlayPortritActivity target,
      View source) {
    this.target = target;

    // Reused as scratch for each view that also gets a click listener, so the same View can be
    // cast for the field, remembered for unbind and given its listener.
    View view;
    target.penOperator = Utils.findRequiredViewAsType(source, R.id.pen_operator, "field 'penOperator'", RadioGroup.class);
    target.drawPanelView = Utils.findRequiredViewAsType(source, R.id.draw_panel_view, "field 'drawPanelView'", DrawPanelView.class);
    target.seekbar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'seekbar'", AppCompatSeekBar.class);
    // For views that are both a field and a click target, the untyped lookup comes first; castView
    // then checks the type on the line below.
    view = Utils.findRequiredView(source, R.id.time_view, "field 'timeView' and method 'onViewClicked'");
    target.timeView = Utils.castView(view, R.id.time_view, "field 'timeView'", TextView.class);
    viewTimeView = view;
    // The debouncing base class ignores further clicks until the main thread has handled the one
    // it already accepted, so a quick double tap does not run onViewClicked twice. The listener
    // captures the final target, which is why unbind has to detach it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All click targets share this one handler, so onViewClicked has to branch on the passed
        // view, for example on its id, to tell the buttons apart.
        target.onViewClicked(v);
      }
    });
    target.pageView = Utils.findRequiredViewAsType(source, R.id.page_view, "field 'pageView'", TextView.class);
    target.pageYView = Utils.findRequiredViewAsType(source, R.id.page_y_view, "field 'pageYView'", TextView.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", VideoView.class);
    target.videoParent = Utils.findRequiredView(source, R.id.video_container, "field 'videoParent'");
    target.addPageBtn = Utils.findRequiredView(source, R.id.add_page_btn, "field 'addPageBtn'");
    view = Utils.findRequiredView(source, R.id.add_reco_region, "field 'addRecoRegion' and method 'onViewClicked'");
    // The field is typed as plain View, so the found view is assigned without a castView check.
    target.addRecoRegion = view;
    viewAddRecoRegion = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_audio, "field 'addAudioView' and method 'onViewClicked'");
    target.addAudioView = view;
    viewAddAudio = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_selector_choice, "field 'addChoiceItemView' and method 'onViewClicked'");
    target.addChoiceItemView = view;
    viewAddSelectorChoice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_add_tapread, "field 'addTapReadView' and method 'onViewClicked'");
    target.addTapReadView = view;
    viewMenuAddTapread = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_add_speak_score, "field 'addSpeackScoreView' and method 'onViewClicked'");
    target.addSpeackScoreView = view;
    viewMenuAddSpeakScore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_insert_img, "field 'insertImgView' and method 'onViewClicked'");
    // castView checks the view already found against AppCompatImageView and throws if the layout
    // uses an incompatible class for this id.
    target.insertImgView = Utils.castView(view, R.id.btn_insert_img, "field 'insertImgView'", AppCompatImageView.class);
    viewBtnInsertImg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_view, "field 'editView' and method 'onViewClicked'");
    target.editView = Utils.castView(view, R.id.edit_view, "field 'editView'", ImageView.class);
    viewEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_pdf, "field 'addPDFView' and method 'onViewClicked'");
    target.addPDFView = view;
    viewAddPdf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.progressLayout = Utils.findRequiredView(source, R.id.progress_layout, "field 'progressLayout'");
    target.popuoWindowContainer = Utils.findRequiredViewAsType(source, R.id.popup_view, "field 'popuoWindowContainer'", FrameLayout.class);
    target.thumbListView = Utils.findRequiredViewAsType(source, R.id.thumb_list_view, "field 'thumbListView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.menu_switcher, "field 'menuSwitcher' and method 'onViewClicked'");
    target.menuSwitcher = Utils.castView(view, R.id.menu_switcher, "field 'menuSwitcher'", ImageView.class);
    viewMenuSwitcher = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.answerView = Utils.findRequiredViewAsType(source, R.id.answer_edit_view, "field 'answerView'", DrawPanelView.class);
    target.searchKeyView = Utils.findRequiredViewAsType(source, R.id.search_key_view, "field 'searchKeyView'", EditText.class);
    target.answerLayout = Utils.findRequiredViewAsType(source, R.id.answer_area, "field 'answerLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.timer_text, "field 'timerText' and method 'onViewClicked'");
    target.timerText = Utils.castView(view, R.id.timer_text, "field 'timerText'", TimerText.class);
    viewTimerText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.penControllSwitcher = Utils.findRequiredViewAsType(source, R.id.pen_controll_switcher, "field 'penControllSwitcher'", AppCompatCheckBox.class);
    target.audioWave = Utils.findRequiredViewAsType(source, R.id.audioWave, "field 'audioWave'", AudioWaveView.class);
    // From here on the views are click targets only. The description names just the method,
    // nothing on the activity is assigned, and the private field is the only reference kept.
    view = Utils.findRequiredView(source, R.id.btn_delete_page, "method 'onViewClicked'");
    viewBtnDeletePage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_pen, "method 'onViewClicked'");
    viewBtnPen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.enable_wrinte_view, "method 'onViewClicked'");
    viewEnableWrinteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_highlight_pen, "method 'onViewClicked'");
    viewBtnHighlightPen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_eraser, "method 'onViewClicked'");
    viewBtnEraser = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.left, "method 'onViewClicked'");
    viewLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.right, "method 'onViewClicked'");
    viewRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.up, "method 'onViewClicked'");
    viewUp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.down, "method 'onViewClicked'");
    viewDown = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.z_left, "method 'onViewClicked'");
    viewZLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.z_right, "method 'onViewClicked'");
    viewZRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.confirm, "method 'onViewClicked'");
    viewConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_btn, "method 'onViewClicked'");
    viewSearchBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.close, "method 'onViewClicked'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.next_result, "method 'onViewClicked'");
    viewNextResult = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.last_result, "method 'onViewClicked'");
    viewLastResult = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_checkpoint, "method 'onViewClicked'");
    viewAddCheckpoint = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The last of the 29 listener bindings. Adding a click target means adding a private field, a
    // block like this one, and a matching pair of lines in unbind.
    view = Utils.findRequiredView(source, R.id.add_video, "method 'onViewClicked'");
    viewAddVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the target to a local before clearing the field, so the rest of the method can still
    // reach the activity while any later call sees null.
    EditAndPlayPortritActivity target = this.target;
    // A second call throws IllegalStateException instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears each of the 27 activity fields set in the constructor, so the activity holds no view
    // references after unbinding; views bound only as click targets have no entry here.
    target.penOperator = null;
    target.drawPanelView = null;
    target.seekbar = null;
    target.timeView = null;
    target.pageView = null;
    target.pageYView = null;
    target.videoView = null;
    target.videoParent = null;
    target.addPageBtn = null;
    target.addRecoRegion = null;
    target.addAudioView = null;
    target.addChoiceItemView = null;
    target.addTapReadView = null;
    target.addSpeackScoreView = null;
    target.insertImgView = null;
    target.editView = null;
    target.addPDFView = null;
    target.progressLayout = null;
    target.popuoWindowContainer = null;
    target.thumbListView = null;
    target.menuSwitcher = null;
    target.answerView = null;
    target.searchKeyView = null;
    target.answerLayout = null;
    target.timerText = null;
    target.penControllSwitcher = null;
    target.audioWave = null;

    // Each listener is removed before its reference is dropped. The listeners capture the
    // activity, so removing them breaks the link from the view tree back to it.
    viewTimeView.setOnClickListener(null);
    viewTimeView = null;
    viewAddRecoRegion.setOnClickListener(null);
    viewAddRecoRegion = null;
    viewAddAudio.setOnClickListener(null);
    viewAddAudio = null;
    viewAddSelectorChoice.setOnClickListener(null);
    viewAddSelectorChoice = null;
    viewMenuAddTapread.setOnClickListener(null);
    viewMenuAddTapread = null;
    viewMenuAddSpeakScore.setOnClickListener(null);
    viewMenuAddSpeakScore = null;
    viewBtnInsertImg.setOnClickListener(null);
    viewBtnInsertImg = null;
    viewEditView.setOnClickListener(null);
    viewEditView = null;
    viewAddPdf.setOnClickListener(null);
    viewAddPdf = null;
    viewMenuSwitcher.setOnClickListener(null);
    viewMenuSwitcher = null;
    viewTimerText.setOnClickListener(null);
    viewTimerText = null;
    viewBtnDeletePage.setOnClickListener(null);
    viewBtnDeletePage = null;
    viewBtnPen.setOnClickListener(null);
    viewBtnPen = null;
    viewEnableWrinteView.setOnClickListener(null);
    viewEnableWrinteView = null;
    viewBtnHighlightPen.setOnClickListener(null);
    viewBtnHighlightPen = null;
    viewBtnEraser.setOnClickListener(null);
    viewBtnEraser = null;
    viewLeft.setOnClickListener(null);
    viewLeft = null;
    viewRight.setOnClickListener(null);
    viewRight = null;
    viewUp.setOnClickListener(null);
    viewUp = null;
    viewDown.setOnClickListener(null);
    viewDown = null;
    viewZLeft.setOnClickListener(null);
    viewZLeft = null;
    viewZRight.setOnClickListener(null);
    viewZRight = null;
    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
    viewSearchBtn.setOnClickListener(null);
    viewSearchBtn = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
    viewNextResult.setOnClickListener(null);
    viewNextResult = null;
    viewLastResult.setOnClickListener(null);
    viewLastResult = null;
    viewAddCheckpoint.setOnClickListener(null);
    viewAddCheckpoint = null;
    viewAddVideo.setOnClickListener(null);
    viewAddVideo = null;
  }
}
