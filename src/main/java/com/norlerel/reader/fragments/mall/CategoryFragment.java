/*
 * Shows the category tags of the current source in a grid and opens a rank or category screen on
 * click. initViews first fills the grid from tags cached in the database, then asks the server for
 * a fresh list. A success saves that list to the database and replaces the grid, while an error
 * shows the empty view only when nothing is shown. A content observer on the source URI reloads
 * the list whenever the source data changes, and releaseResources unregisters it and drops the
 * handler's pending posts.
 */
package com.norlerel.reader.fragments.mall;

import android.app.Dialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.reader.R;
import com.norlerel.reader.activities.RankActivity;
import com.norlerel.reader.activities.category.CategoryActivity;
import com.norlerel.reader.adapter.CategoryAdapter;
import com.norlerel.reader.db.Tags;
import com.norlerel.reader.fragments.BaseFragment;
import com.norlerel.reader.model.ModelCategory;
import com.norlerel.reader.utils.JsonUtils;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.database.ReaderDatabase;
import com.norlerel.reader.utils.network.HttpClient;
import com.norlerel.reader.view.DialogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryFragment extends BaseFragment {
    @BindView(R.id.gvCategory)
    GridView gvCategory;

    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;

    private CategoryAdapter categoryAdapter;

    private Dialog loadingDialog;

    /**
     * Runs on its handler's thread. When the parent MallFragment's current tab is 2 the reload
     * shows the loading dialog; otherwise it runs silently.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {

            super.onChange(selfChange);

            if (isViewGone()) {
                return;
            }

            // Emptied first, so if the reload fails the empty view appears instead of the old
            // source's tags.
            categoryAdapter.clear();

            MallFragment mallFragment = (MallFragment) getParentFragment();

            if (mallFragment != null) {
                loadCategories(mallFragment.getCurrentTab() == 2);
            } else {
                loadCategories(false);
            }

        }

    };

    /**
     * Carries network results to the thread the fragment was created on; it is set to null in
     * releaseResources.
     */
    private Handler handler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_category;
    }

    @Override
    protected void initViews() {

        categoryAdapter = new CategoryAdapter(getContext());
        gvCategory.setAdapter(categoryAdapter);
        gvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Type 2 opens the rank screen with no extras; every other type opens the category
                // screen with the tag's name and type.
                String categoryName = categoryAdapter.getTag(position).getName();
                int categoryType = categoryAdapter.getTag(position).getType();

                if (categoryType == 2) {
                    startActivity(new Intent(getContext(), RankActivity.class));
                } else {
                    Intent intent = new Intent(getContext(), CategoryActivity.class);
                    intent.putExtra("category", categoryName);
                    intent.putExtra("type", categoryType);
                    startActivity(intent);
                }

            }
        });

        // Cached tags for the current source, shown at once so the grid is not empty while the
        // request runs.
        List<Tags> tagList = ReaderDatabase.getInstance(getContext()).getTags(PrefUtils.getSourceId(getContext()));

        // Edit mode turns on once there are ten or more recent favorites.
        if (ReaderDatabase.getInstance(getContext()).getRecentFavorites().size() >= 10) {
            categoryAdapter.setEditMode(true);
        } else {
            categoryAdapter.setEditMode(false);
        }
        categoryAdapter.setTags(tagList);

        loadingDialog = DialogUtils.createLoadingDialog(getContext());
        // notifyForDescendants is true, so changes under any child of sourceUri also trigger a
        // reload.
        getContext().getContentResolver().registerContentObserver(ReaderDatabase.sourceUri, true, contentObserver);
        // The first load runs without the dialog, since cached tags may already fill the grid.
        loadCategories(false);
    }

    @Override
    public void onFragmentShown() {

    }

    @Override
    public void onFragmentHidden() {

    }

    @Override
    public void loadData() {
        gvCategory.smoothScrollToPosition(0);
    }

    @Override
    public void releaseResources() {
        // Unregistering stops source changes from triggering loads; removing the callbacks drops
        // UI updates still queued from a finished request.
        getContext().getContentResolver().unregisterContentObserver(contentObserver);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @OnClick(R.id.tv_reload)
    void clickEmptyView() {
        // A reload from the empty view shows the loading dialog.
        loadCategories(true);
    }

    private void loadCategories(final boolean showLoading) {
        if (showLoading) {
            loadingDialog.show();
        }
        Map<String, Object> params = buildRequestParams();

        getConfigManager().getCategoryList(params, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(final String result) {
                if (isViewGone()) {
                    return;
                }
                // Parsing and the database write happen on the callback's thread; only the view
                // updates are posted to the handler.
                final ModelCategory category = JsonUtils.fromJson(result, ModelCategory.class);
                ReaderDatabase.getInstance(getContext()).saveTags(PrefUtils.getSourceId(getContext()), category.getList());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        // The server list replaces the grid contents and the empty view is hidden.
                        categoryAdapter.setTags(category.getList());
                        llEmpty.setVisibility(View.GONE);
                        gvCategory.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onError(int errorCode) {
                if (isViewGone()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        // An error keeps any tags already shown, whether cached or from an earlier
                        // load; the empty view appears only when the grid has none.
                        if (categoryAdapter.getCount() == 0) {
                            gvCategory.setVisibility(View.GONE);
                            llEmpty.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onNoNetwork() {
                // Runs the callback's default handling first, then treats a missing network like
                // an error.
                super.onNoNetwork();
                if (isViewGone()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        if (categoryAdapter.getCount() == 0) {
                            gvCategory.setVisibility(View.GONE);
                            llEmpty.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    private Map<String, Object> buildRequestParams() {
        Map<String, Object> params = new HashMap<>();
        // Both values come from preferences, so the list follows the current source and home type.
        params.put("sourceId", PrefUtils.getSourceId(getContext()));
        params.put("homeType", PrefUtils.getHomeType(getContext()));
        return params;
    }
}
