/*
 * Binds the mall fragment's views from a source view. It stores the pager and the tab strip on the
 * target and wires two click targets: the search field calls turnToSearch() and the source icon
 * calls turnToSelectSource(). unbind() nulls the fields, detaches both listeners and throws if
 * called again.
 */
package com.norlerel.reader.fragments.mall;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.reader.R;
import com.norlerel.reader.view.util.PagerSlidingTabStrip;

public class MallFragment_ViewBinding implements Unbinder {
    private MallFragment target;

    /**
     * One field per clickable view, so unbind() can detach each listener.
     */
    private View view;
    private View view2;

    public MallFragment_ViewBinding(final MallFragment target, View source) {
        this.target = target;

        View view;
        target.vpMall = Utils.findRequiredViewAsType(source, R.id.vpMall, "field 'vpMall'", ViewPager.class);
        target.tbMallTop = Utils.findRequiredViewAsType(source, R.id.tbMallTop, "field 'tbMallTop'", PagerSlidingTabStrip.class);
        view = Utils.findRequiredView(source, R.id.tvMallSearch, "method 'turnToSearch'");
        this.view = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.turnToSearch();
            }
        });
        // The local variable is reused for the second lookup, and the search view stays reachable
        // only through the field set before it.
        view = Utils.findRequiredView(source, R.id.ivSource, "method 'turnToSelectSource'");
        this.view2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.turnToSelectSource();
            }
        });
    }

    @Override
    public void unbind() {
        MallFragment target = this.target;
        // Nulling target on the first call makes this one-shot, and a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.vpMall = null;
        target.tbMallTop = null;

        view.setOnClickListener(null);
        view = null;
        // Both click listeners are removed, so neither can call the fragment after unbinding.
        view2.setOnClickListener(null);
        view2 = null;
    }
}
