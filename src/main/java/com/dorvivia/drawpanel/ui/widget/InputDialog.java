/*
 * Presents a modal text-input dialog whose title, prefilled text, hint and callback come from
 * parameters set through Builder before the fragment is shown. onCreateDialog binds the inflated
 * layout, copies those parameters into its views and sizes the window to two thirds of the screen
 * width. It blocks back presses and outside touches, so only the two buttons close the dialog. The
 * buttons call the listener's onPositive with the current text or its onNegative, then dismiss.
 * onDestroy hides the keyboard and clears the parameters unless a newer listener has replaced them
 * or the activity is only being recreated.
 */
package com.dorvivia.drawpanel.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvivia.drawpanel.R;

/**
 * Text and listener live in a static DialogParams that every instance shares; it is cleared once
 * the dialog is destroyed for good. Each Builder call changes what any InputDialog shows on its
 * next onCreateDialog.
 */
public class InputDialog extends DialogFragment {

    @BindView(R.id.subject_name_input_view)
    TextView inputView;

    static final DialogParams dialogParams = new DialogParams();
    @BindView(R.id.textView)
    TextView titleView;
    private Dialog dialog;
    /**
     * Records which listener this instance displayed, so onDestroy clears the shared parameters
     * only if nobody has set a different listener since.
     */
    private Listener shownListener;
    private Context context;
    private Activity activity;
    private LayoutInflater inflater;
    private View view;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host context must be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(context, R.style.dialogStyle);
        inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.activity_dialog_subject_input, null);
        // Binding has to come before the setText calls below, because titleView and inputView stay
        // null until then.
        ButterKnife.bind(this, view);
        shownListener = dialogParams.onPositiveListener;
        titleView.setText(dialogParams.title);
        inputView.setText(dialogParams.inputText);
        inputView.setHint(dialogParams.hint);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The division happens first. A 1080 px wide screen gives 1080 / 3 * 2 = 720 px, and a
        // 1000 px screen gives 333 * 2 = 666 px.
        int horizontalSize = getResources().getDisplayMetrics().widthPixels;
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = horizontalSize / 3 * 2;
        attributes.gravity = Gravity.CENTER;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        // Consuming KEYCODE_BACK for every key action keeps the back key from closing the dialog.
        dialog.setOnKeyListener((dialogInterface, i, keyEvent) -> {
            if (i == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return false;
        });
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideInput();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // During a configuration change the parameters are kept, so the recreated dialog can
        // rebuild its views from them.
        if (!activity.isChangingConfigurations() && dialogParams.onPositiveListener == shownListener) {
            dialogParams.title = null;
            dialogParams.hint = null;
            dialogParams.inputText = null;
            dialogParams.onPositiveListener = null;
        }
        shownListener = null;
    }

    public void hideInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * The listener is read from the shared parameters at click time, so a listener set after this
     * dialog was shown is the one that gets called. The dialog is dismissed after either callback.
     */
    @OnClick({R.id.cancle, R.id.ok})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ok:
                if (dialogParams.onPositiveListener != null) {
                    dialogParams.onPositiveListener.onPositive(inputView.getText());
                }
                break;
            case R.id.cancle:
                if (dialogParams.onPositiveListener != null) {
                    dialogParams.onPositiveListener.onNegative();
                }
                break;
        }
        getDialog().dismiss();
    }

    /**
     * The setters write straight into the shared parameters, and create only constructs a new
     * fragment, which shows nothing until the caller shows it.
     */
    public static class Builder {
        public Builder setTitle(CharSequence title) {
            dialogParams.title = title;
            return this;
        }

        public Builder setInputText(CharSequence inputText) {
            dialogParams.inputText = inputText;
            return this;
        }

        public Builder setHint(CharSequence hint) {
            dialogParams.hint = hint;
            return this;
        }

        public Builder setListener(Listener listener) {
            dialogParams.onPositiveListener = listener;
            return this;
        }

        public InputDialog create() {
            return new InputDialog();
        }
    }

    static class DialogParams {
        CharSequence title;
        CharSequence hint;
        CharSequence inputText;
        Listener onPositiveListener;
    }

    public interface Listener {

        void onPositive(CharSequence inputText);

        void onNegative();
    }
}
