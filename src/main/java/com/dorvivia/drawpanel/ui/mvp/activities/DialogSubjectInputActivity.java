package com.dorvivia.drawpanel.ui.mvp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvivia.drawpanel.AppBaseActivity;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.modules.Subject;

/**
 * Dialog asking for a new subject name. OK returns RESULT_OK with the Subject under
 * "answerTouchEvents"; cancel or back returns RESULT_CANCELED.
 */
public class DialogSubjectInputActivity extends AppBaseActivity {

    EditText inputView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_subject_input, true);
        inputView = findViewById(R.id.subject_name_input_view);
        ((TextView) findViewById(R.id.textView)).setText("添加科目");
        inputView.setHint("请输入科目名称");
        findViewById(R.id.cancle).setOnClickListener(v -> finish());
        findViewById(R.id.ok).setOnClickListener(v -> {
            String name = inputView.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                showShortToast("科目名称不能为空");
                return;
            }
            // The id is left unset: HomeFragment stores the subject through SubjectManager, and
            // the database gives it its id on insert.
            Subject subject = new Subject();
            subject.setSubjectName(name);
            Intent data = new Intent();
            data.putExtra("answerTouchEvents", (Parcelable) subject);
            setResult(RESULT_OK, data);
            finish();
        });
    }
}
