/*
 * Shows reading history in a grid with pull-to-refresh turned off, backed by a
 * HistoryPresenterImpl. initViews creates and initializes the presenter, and loadDataIfReady
 * starts it only if initialize returned true; otherwise it records pendingLoad so initViews can
 * try again. Grid taps go to the presenter by position, and the HistoryView methods open a manga,
 * switch between the empty view and the grid, and set the adapter.
 */
package com.norlerel.reader.fragments.bookrack;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import butterknife.BindView;

import com.norlerel.reader.R;
import com.norlerel.reader.activities.details.DetailsActivity;
import com.norlerel.reader.adapter.HistoryAdapter;
import com.norlerel.reader.fragments.BaseFragment;
import com.norlerel.reader.utils.ToastUtils;
import com.norlerel.reader.view.DialogUtils;
import com.norlerel.reader.view.pulltorefresh.PullToRefreshBase;
import com.norlerel.reader.view.pulltorefresh.PullToRefreshGridView;

public class HistoryFragment extends BaseFragment implements HistoryView {

  @BindView(R.id.gvHistory) PullToRefreshGridView gvHistory;
  @BindView(R.id.v_empty) View vEmptyView;

  /**
   * Holds the result of presenter.initialize; while it is false, presenter.start is not called.
   */
  private boolean presenterReady = false;
  private HistoryPresenter presenter;
  /**
   * Set when a load is requested before the presenter is ready; initViews checks it after
   * initializing.
   */
  boolean pendingLoad = false;

  @Override protected int getLayoutId() {
    return R.layout.fragment_history;
  }

  @Override protected void afterViewCreated() {
    super.afterViewCreated();
    gvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        presenter.openItem(position);
      }
    });
  }

  @Override protected void initViews() {
    disableRefresh();
    presenter = new HistoryPresenterImpl(getContext(), this);
    presenterReady = presenter.initialize();

    // A load requested before the presenter was ready runs now
    if(pendingLoad) {
      // If presenterReady is still false here, this sets pendingLoad again instead of starting the
      // presenter.
      loadDataIfReady();
    }
  }

  @Override public void onFragmentShown() {

  }

  @Override public void onFragmentHidden() {

  }

  /**
   * Only scrolls the grid back to the top; no data is fetched here.
   */
  @Override public void loadData() {
    gvHistory.getRefreshableView().smoothScrollToPosition(0);
  }

  private void disableRefresh() {
    gvHistory.setMode(PullToRefreshBase.Mode.DISABLED);
  }

  public void loadDataIfReady() {
    if(presenterReady) {
      presenter.start();
    } else {
      pendingLoad = true;
    }
  }

  @Override public void setAdapter(HistoryAdapter adapter) {
    gvHistory.setAdapter(adapter);
  }

  /**
   * The toast appears as soon as clearHistory returns, without waiting for any result from it.
   */
  public void showClearHistoryDialog() {
    DialogUtils.createConfirmDialog(getContext(), getString(R.string.dlg_cancel), getString(R.string.dlg_confirm), 
            getString(R.string.dlg_history_content_delete), new DialogUtils.DialogListener() {
      @Override public void onConfirm() {
        presenter.clearHistory();
        ToastUtils.showToastRes(HistoryFragment.this.getContext(), R.string.history_clear_success);
      }

      @Override public void onCancel() {

      }
    }, true).show();
  }

  @Override public void openManga(String mangaId) {
    // The extras carry the manga id and a fixed event source value.
    startActivity(new Intent(getContext(), DetailsActivity.class)
            .putExtra("event_source", 3)
            .putExtra("manga_id", mangaId));
  }

  @Override public void showEmpty() {
    vEmptyView.setVisibility(View.VISIBLE);
    gvHistory.setVisibility(View.GONE);
  }

  @Override public void showList() {
    vEmptyView.setVisibility(View.GONE);
    gvHistory.setVisibility(View.VISIBLE);
  }

  @Override public void releaseResources() {
    presenter.release();
  }
}
