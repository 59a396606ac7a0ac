/*
 * Collects feedback text and an email from two fields. On submit it checks the text, hands both to
 * MangaApi, shows a toast and closes; the back arrow closes without sending.
 */
package com.norlerel.reader.activities.account;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norlerel.reader.R;
import com.norlerel.reader.activities.BaseActivity;
import com.norlerel.reader.utils.ToastUtils;
import com.norlerel.reader.utils.network.MangaApi;

/**
 * Sends free-text feedback and an optional email (MangaApi.submitFeedback); empty text is refused.
 */
public class FeedbackActivity extends BaseActivity {

    private EditText etContent;
    private EditText etEmail;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initData() {
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.account_feedback);
        etContent = (EditText) findViewById(R.id.etFeedbackContent);
        etEmail = (EditText) findViewById(R.id.etFeedbackEmail);
        findViewById(R.id.ivTitleLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tvFeedbackSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    void submit() {
        // The text is trimmed, so text made only of spaces counts as empty and is refused with a
        // toast that keeps the screen open.
        String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showCenteredToast(this, R.string.account_feedback_empty_suggestion);
            return;
        }
        // The email is optional: it is trimmed but not checked, so an empty string is sent as it
        // is.
        String email = etEmail.getText().toString().trim();
        // The request is queued (and kept on disk when it fails), so the screen closes at once.
        MangaApi.getInstance(this).submitFeedback(content, email);
        // Success is shown right after the request is handed over, without waiting for any server
        // reply.
        ToastUtils.showCenteredToast(this, R.string.account_feedback_submit_success);
        finish();
    }

    @Override
    protected void onRelease() {

    }
}
