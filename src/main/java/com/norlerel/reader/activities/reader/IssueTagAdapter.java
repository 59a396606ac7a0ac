/*
 * Fills a flow layout with one tag per Issue, each showing the issue's content text. getItem and
 * getView are the untyped hooks that pass Issue objects between the layout and createItemView.
 */
package com.norlerel.reader.activities.reader;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norlerel.reader.R;
import com.norlerel.reader.db.Issue;
import com.norlerel.reader.view.flowlayout.FlowLayout;
import com.norlerel.reader.view.flowlayout.TagAdapter;

import java.util.ArrayList;
import java.util.List;

public class IssueTagAdapter extends TagAdapter {
    private Context context;
    private List<Issue> issues = new ArrayList<Issue>();

    public IssueTagAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the given issues into the adapter's own list, so later changes to the caller's list
     * are not seen; a null argument throws from addAll.
     */
    public void setIssues(List<Issue> issues) {
        this.issues.clear();
        this.issues.addAll(issues);
        notifyDataChanged();
    }

    @Override
    public int getCount() {
        return issues.size();
    }

    public Issue getIssue(int position) {
        return issues.get(position);
    }

    public View createItemView(FlowLayout parent, int position, Issue issue) {
        // The layout is inflated without a parent, so the item root's layout parameters are not
        // applied here.
        View view = View.inflate(context, R.layout.item_feedback_issue, null);
        ((TextView) view.findViewById(R.id.tv_name)).setText(issue.getContent());
        return view;
    }

    @Override
    public View getView(FlowLayout parent, int position, Object o) {
        return createItemView(parent, position, (Issue) o);
    }

    @Override
    public Object getItem(int position) {
        return getIssue(position);
    }
}
