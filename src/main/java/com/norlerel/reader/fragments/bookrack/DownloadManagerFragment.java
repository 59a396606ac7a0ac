/*
 * Download page of the bookrack pager: it shows downloaded items in a grid with pull-to-refresh
 * disabled and hands clicks, edit actions and lifecycle calls to a DownloadListPresenter created
 * in initViews. The presenter calls back through the DownloadListView methods to switch between
 * the empty view and the list, report storage and selection counts, and enter or leave edit mode.
 * This page forwards edit mode to BookrackFragment.setManageMode and to MainActivity. The parent
 * and the activity are cast to those types, so the page has to sit inside a BookrackFragment
 * within a MainActivity.
 */
package com.norlerel.reader.fragments.bookrack;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;

import com.norlerel.reader.R;
import com.norlerel.reader.activities.main.MainActivity;
import com.norlerel.reader.adapter.DownloadAdapter;
import com.norlerel.reader.fragments.BaseFragment;
import com.norlerel.reader.view.pulltorefresh.PullToRefreshBase;
import com.norlerel.reader.view.pulltorefresh.PullToRefreshGridView;

public class DownloadManagerFragment extends BaseFragment implements DownloadListView {
    @BindView(R.id.v_empty)
    View vEmptyView;
    @BindView(R.id.tv_download_phone_storage)
    TextView tvDownloadPhoneStorage;

    @BindView(R.id.gv_download)
    PullToRefreshGridView gvDownload;

    /**
     * Set in initViews. refreshDownloads, cancelEditing and onStart check it for null; the other
     * callers expect initViews to have run first.
     */
    private DownloadListActions presenter;

    public void refreshDownloads() {
        if (presenter != null) {
            presenter.refresh();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void cancelEditing() {
        if (presenter != null) {
            presenter.exitEditMode();
        }

    }

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
        gvDownload.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.onItemClick(parent, view, position, id);
            }
        });
    }

    /** The edit bar's select-all button: selects every item, or none once all are. */
    public void toggleSelectAll() {
        presenter.toggleSelectAll();
    }

    /** The edit bar's delete button. */
    public void deleteSelected() {
        presenter.deleteSelected();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download_manager;
    }

    @Override
    protected void initViews() {
        // Pull-to-refresh is turned off, so a refresh comes only through refreshDownloads.
        gvDownload.setMode(PullToRefreshBase.Mode.DISABLED);
        presenter = new DownloadListPresenter(getContext(), this);
        presenter.init();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    public void onStop() {
        // The presenter stops before super, the reverse of onStart, where it starts after super.
        presenter.onStop();
        super.onStop();
    }

    @Override
    public void releaseResources() {
        presenter.onDestroy();
    }

    @Override
    public void loadData() {
        // Loading here only scrolls to the top; the data itself comes through the presenter.
        scrollToTop();
    }

    public void scrollToTop() {
        // Scrolls the inner grid, which is the refreshable view inside the pull-to-refresh
        // wrapper.
        gvDownload.getRefreshableView().smoothScrollToPosition(0);
    }

    /**
     * Both visibility hooks are empty; isShownOnScreen works visibility out on demand instead.
     */
    @Override
    public void onFragmentShown() {

    }

    @Override
    public void onFragmentHidden() {

    }

    @Override
    public void setAdapter(DownloadAdapter adapter) {
        gvDownload.setAdapter(adapter);
    }

    public void toggleEditing() {
        presenter.toggleEditMode();
    }

    @Override
    public void showEmptyView() {
        // If the fragment is detached or its view is gone, nothing changes.
        if (isViewDestroyed()) {
            return;
        }
        vEmptyView.setVisibility(View.VISIBLE);
        gvDownload.setVisibility(View.GONE);
        tvDownloadPhoneStorage.setVisibility(View.GONE);
    }

    @Override
    public void showListView() {
        if (isViewDestroyed()) {
            return;
        }
        vEmptyView.setVisibility(View.GONE);
        gvDownload.setVisibility(View.VISIBLE);
        tvDownloadPhoneStorage.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEditMode() {
        // Edit mode is entered in two places: the bookrack locks paging and turns its icon into a
        // close button, and the activity enters edit mode with its count starting at 0 of 0.
        Fragment parent = getParentFragment();
        if (parent != null) {
            ((BookrackFragment) parent).setManageMode(true);
            FragmentActivity activity = parent.getActivity();
            if (activity != null) {
                ((MainActivity) activity).setEditMode(true);
                ((MainActivity) activity).updateDeleteState(0, 0);
            }
        }
    }

    @Override
    public void hideEditMode() {
        Fragment parent = getParentFragment();
        // Unlike showEditMode, this leaves the activity's count as it is.
        if (parent != null) {
            ((BookrackFragment) parent).setManageMode(false);
            FragmentActivity activity = parent.getActivity();
            if (activity != null) {
                ((MainActivity) activity).setEditMode(false);
            }
        }
    }

    @Override
    public boolean isShownOnScreen() {
        Fragment parent = getParentFragment();
        boolean isDownloadTab = false;
        boolean isBookrack = false;

        if (parent != null) {
            // True only while the bookrack shows the download tab. getCurrentTabIndex
            // returns -1 when the parent has no view, which gives false.
            isDownloadTab = ((BookrackFragment) parent).getCurrentTabIndex() == 1;
            FragmentActivity activity = parent.getActivity();
            if (activity != null) {
                isBookrack = ((MainActivity) activity).isBookrackShown();
            }
        }
        // Both conditions must hold. For example, with the download tab current (index 1) while
        // the activity reports the bookrack not shown, the result is false.
        return isBookrack && isDownloadTab;
    }

    @Override
    public void updateCount(int selectedSize, int totalSize) {
        Fragment parent = getParentFragment();
        if (parent != null) {
            FragmentActivity activity = parent.getActivity();
            if (activity != null) {
                ((MainActivity) activity).updateDeleteState(selectedSize, totalSize);
            }
        }
    }

    @Override
    public void showStoragePaths(String[] storagePaths) {
        // Anything other than exactly two entries shows the literal "null". Otherwise the two
        // strings are joined with no separator, so {"a", "b"} shows "ab".
        if (storagePaths == null || storagePaths.length != 2) {
            tvDownloadPhoneStorage.setText(getString(R.string.download_sd_free_storage, "null"));
            return;
        }
        tvDownloadPhoneStorage.setText(getString(R.string.download_sd_free_storage, storagePaths[0] + storagePaths[1]));
    }

    public boolean isViewDestroyed() {
        // True when the fragment is detached, or its view is gone.
        return isDetached() || isViewGone();
    }
}
