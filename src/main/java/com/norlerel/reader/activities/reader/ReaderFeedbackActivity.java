/*
 * Collects a reader's problem report about a chapter: free text, an optional email and any number
 * of preset issue tags loaded from the local database. initData reads intent extras that identify
 * the manga and chapter, and the tag layout's selection callback keeps selectedIssueIds current.
 * submit turns the text and the selected tags into Issue objects, hands them to MangaApi, shows a
 * success toast and closes without waiting for any reply.
 */
package com.norlerel.reader.activities.reader;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.reader.R;
import com.norlerel.reader.activities.BaseActivity;
import com.norlerel.reader.db.Issue;
import com.norlerel.reader.utils.ToastUtils;
import com.norlerel.reader.utils.database.ReaderDatabase;
import com.norlerel.reader.utils.network.MangaApi;
import com.norlerel.reader.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ReaderFeedbackActivity extends BaseActivity {
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.et_input)
    EditText etInput;
    @BindView(R.id.et_email)
    EditText etEmail;
    @BindView(R.id.tfl_issue)
    TagFlowLayout tflIssue;

    private IssueTagAdapter issueAdapter;
    /**
     * Replaced in full on every selection change, never appended to.
     */
    private List<Integer> selectedIssueIds = new ArrayList<>();
    /**
     * Rebuilt from scratch on each submit.
     */
    private List<Issue> issues = new ArrayList<>();

    private String mangaId;
    private String chapterName;
    /**
     * Stays -1 when the intent has no chapter_index extra.
     */
    private int chapterIndex = -1;
    private String mangaName;
    /**
     * Defaults to 1 when the intent has no type extra; it is sent with the report unchanged.
     */
    private int feedbackType = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reader_feedback;
    }

    /**
     * Missing string extras leave mangaId, mangaName and chapterName null, and those nulls are
     * passed to the API as they are.
     */
    @Override
    protected void initData() {
        tvTitle.setText(R.string.account_feedback);
        etInput.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Helvetica Bold.ttf"));
        etEmail.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Helvetica Bold.ttf"));

        issueAdapter = new IssueTagAdapter(this);
        tflIssue.setAdapter(issueAdapter);
        issueAdapter.setIssues(ReaderDatabase.getInstance(this).getIssues());

        mangaId = getIntent().getStringExtra("manga_id");
        mangaName = getIntent().getStringExtra("manga_name");
        chapterIndex = getIntent().getIntExtra("chapter_index", -1);
        // "model_chapter" is the chapter name, put as a String by ReaderPresenter.openFeedback.
        chapterName = getIntent().getStringExtra("model_chapter");
        feedbackType = getIntent().getIntExtra("type", 1);
    }

    @Override
    protected void afterInit() {
        super.afterInit();
        tflIssue.setOnSelectListener(new TagFlowLayout.TagSelectListener() {
            @Override
            public void onSelected(Set<Integer> selected) {
                selectedIssueIds.clear();
                selectedIssueIds.addAll(selected);
            }
        });
    }

    @Override
    protected void onRelease() {

    }

    @OnClick(R.id.ivTitleLeft)
    void back() {
        finish();
    }

    /**
     * Typed text becomes an Issue with index 0, placed ahead of the selected tags. If there is
     * neither text nor a selected tag, a toast is shown and nothing is sent. For example, the text
     * "blank page" with two tags selected sends three issues.
     */
    @OnClick(R.id.tvSubmit)
    void submit() {
        issues.clear();
        String input = etInput.getText().toString().trim();
        if (!TextUtils.isEmpty(input)) {
            Issue issue = new Issue();
            issue.setIndex(0);
            issue.setContent(input);
            issues.add(issue);
        }

        // Each selected id is mapped back to its Issue through the adapter.
        for (int id : selectedIssueIds) {
            issues.add(issueAdapter.getIssue(id));
        }

        if (issues.isEmpty()) {
            ToastUtils.showCenteredToast(this, R.string.account_feedback_empty_suggestion);
            return;
        }

        // Only trimmed; an empty email is sent as it is.
        String email = etEmail.getText().toString().trim();
        // submit
        MangaApi.getInstance(this).submitReaderFeedback(mangaName, mangaId,
                chapterName, chapterIndex, feedbackType, issues, email);
        // No callback is passed to the API, so the toast and finish run whatever the outcome of
        // the request.
        ToastUtils.showCenteredToast(this, R.string.account_feedback_submit_success);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
