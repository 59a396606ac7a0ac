/*
 * Looks up the empty view, the storage label and the download grid in the inflated layout and
 * assigns them to DownloadManagerFragment's fields, failing with the given description if one is
 * missing. unbind clears those fields once and throws on a second call; no click listeners are
 * wired here, so nothing else needs detaching.
 */
package com.norlerel.reader.fragments.bookrack;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norlerel.reader.R;
import com.norlerel.reader.view.pulltorefresh.PullToRefreshGridView;

public class DownloadManagerFragment_ViewBinding implements Unbinder {
    private DownloadManagerFragment target;

    public DownloadManagerFragment_ViewBinding(DownloadManagerFragment target, View source) {
        this.target = target;

        target.vEmptyView = Utils.findRequiredView(source, R.id.v_empty, "field 'vEmptyView'");
        target.tvDownloadPhoneStorage = Utils.findRequiredViewAsType(source, R.id.tv_download_phone_storage, "field 'tvDownloadPhoneStorage'", TextView.class);

        target.gvDownload = Utils.findRequiredViewAsType(source, R.id.gv_download, "field 'gvDownload'", PullToRefreshGridView.class);
    }

    @Override
    public void unbind() {
        DownloadManagerFragment target = this.target;
        // A null target means the bindings were already cleared.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.vEmptyView = null;
        target.tvDownloadPhoneStorage = null;
        target.gvDownload = null;

    }
}
