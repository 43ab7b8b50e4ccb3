/*
 * Stand-in for the Alibaba feedback SDK (not served): its feedback screen, built in code. The
 * messages sent so far are listed above an input and a send button; a message is kept in the
 * app's shared preferences "feedback" (a JSON array under "messages") instead of going to the
 * vendor's service. An empty message is refused with a toast.
 */
package com.alibaba.sdk.android.feedback.impl;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;

public class FeedbackActivity extends Activity {
    private SharedPreferences store;
    private TextView sentView;
    private EditText inputView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("意见反馈");
        store = getSharedPreferences("feedback", MODE_PRIVATE);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        sentView = new TextView(this);
        inputView = new EditText(this);
        inputView.setHint("请输入您的意见或建议");
        Button sendView = new Button(this);
        sendView.setText("发送");
        sendView.setOnClickListener(v -> send());
        root.addView(sentView);
        root.addView(inputView);
        root.addView(sendView);
        setContentView(root);
        showMessages();
    }

    private void send() {
        String message = inputView.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {
            Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
            return;
        }
        store.edit().putString("messages", messages().put(message).toString()).apply();
        inputView.setText("");
        showMessages();
        Toast.makeText(this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
    }

    private JSONArray messages() {
        try {
            return new JSONArray(store.getString("messages", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /** The kept messages, oldest first, one per line. */
    private void showMessages() {
        JSONArray messages = messages();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < messages.length(); i++) {
            text.append(i == 0 ? "" : "\n").append(messages.optString(i));
        }
        sentView.setText(text);
    }
}
