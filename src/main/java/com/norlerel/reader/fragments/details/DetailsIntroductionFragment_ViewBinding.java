/*
 * Binds the description text view by id when the fragment view is created and nulls it on unbind,
 * which throws if called twice.
 */
package com.norlerel.reader.fragments.details;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norlerel.reader.R;

public class DetailsIntroductionFragment_ViewBinding implements Unbinder {
    private DetailsIntroductionFragment target;

    public DetailsIntroductionFragment_ViewBinding(DetailsIntroductionFragment target, View source) {
        this.target = target;

        // Fails, naming the field, when the id is absent from the view or the view found is not a
        // TextView.
        target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tvDescription'", TextView.class);
    }

    @Override
    public void unbind() {
        DetailsIntroductionFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvDescription = null;
    }
}
