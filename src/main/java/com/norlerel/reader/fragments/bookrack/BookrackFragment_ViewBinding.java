/*
 * Binds BookrackFragment's annotated view fields from the inflated layout and wires clicks on the
 * manage icon and the SAQ container to toggleManage and turnToSAQ through debouncing listeners.
 * The two click views are kept here so unbind can detach their listeners after clearing the
 * fragment's fields; unbind works once, and a second call throws.
 */
package com.norlerel.reader.fragments.bookrack;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.reader.R;
import com.norlerel.reader.view.CustomViewPager;
import com.norlerel.reader.view.util.PagerSlidingTabStrip;

public class BookrackFragment_ViewBinding implements Unbinder {
    private BookrackFragment target;

    private View manageClickView;
    private View saqClickView;

    public BookrackFragment_ViewBinding(final BookrackFragment target, View source) {
        this.target = target;

        target.vpBook = Utils.findRequiredViewAsType(source, R.id.vpBook, "field 'vpBook'", CustomViewPager.class);
        target.tbTop = Utils.findRequiredViewAsType(source, R.id.tbTop, "field 'tbTop'", PagerSlidingTabStrip.class);
        View view;
        // One lookup serves both the field and the click listener, so the error description names
        // the field and the method.
        view = Utils.findRequiredView(source, R.id.ivManage, "field 'ivManage' and method 'toggleManage'");
        target.ivManage = Utils.castView(view, R.id.ivManage, "field 'ivManage'", ImageView.class);

        manageClickView = view;
        // DebouncingOnClickListener suppresses rapid repeat clicks, so a double tap does not
        // toggle edit mode twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.toggleManage();
            }
        });

        target.ivSAQMark = Utils.findRequiredView(source, R.id.iv_saq_mark, "field 'ivSAQMark'");
        view = Utils.findRequiredView(source, R.id.fl_saq, "field 'flSAQ' and method 'turnToSAQ'");
        target.flSAQ = view;
        this.saqClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.turnToSAQ();
            }
        });
    }

    @Override
    public void unbind() {
        BookrackFragment target = this.target;
        // target doubles as the bound flag: null means unbind has already run.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.vpBook = null;
        target.tbTop = null;
        target.ivManage = null;
        target.ivSAQMark = null;
        target.flSAQ = null;

        // Listeners are removed from the views themselves, since the fragment's references were
        // cleared just above.
        this.manageClickView.setOnClickListener(null);
        this.manageClickView = null;
        this.saqClickView.setOnClickListener(null);
        this.saqClickView = null;
    }
}
