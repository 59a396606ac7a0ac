/*
 * Binds ReaderFeedbackActivity's four view fields and two debounced click handlers, back and
 * submit, and keeps the two clicked views so unbind can detach their listeners. unbind nulls every
 * field and throws IllegalStateException if it is called a second time.
 */
package com.norlerel.reader.activities.reader;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.reader.R;
import com.norlerel.reader.view.flowlayout.TagFlowLayout;

public class ReaderFeedbackActivity_ViewBinding implements Unbinder {
    private ReaderFeedbackActivity target;

    private View viewBack;
    private View viewSubmit;

    /**
     * Each lookup throws, naming the field or method, when its id is missing from the layout or
     * the view has another type.
     */
    public ReaderFeedbackActivity_ViewBinding(ReaderFeedbackActivity target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.etInput = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'etInput'", EditText.class);
        target.etEmail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'etEmail'", EditText.class);
        target.tflIssue = Utils.findRequiredViewAsType(source, R.id.tfl_issue, "field 'tflIssue'", TagFlowLayout.class);

        View view;
        view = Utils.findRequiredView(source, R.id.ivTitleLeft, "method 'back'");
        viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvSubmit, "method 'submit'");
        viewSubmit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.submit();
            }
        });
    }

    /**
     * Clearing target first makes any later call fail at the guard; the listeners are removed
     * before the view references are dropped.
     */
    @Override
    public void unbind() {
        ReaderFeedbackActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.etInput = null;
        target.etEmail = null;
        target.tflIssue = null;

        viewBack.setOnClickListener(null);
        viewBack = null;
        viewSubmit.setOnClickListener(null);
        viewSubmit = null;
    }
}
