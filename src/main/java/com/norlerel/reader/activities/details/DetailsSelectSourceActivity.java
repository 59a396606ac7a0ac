/*
 * Lets the user pick another source for the current manga from a list grouped by country. initData
 * reads the manga name, id, current chapter and source id from the launching intent, and then
 * loadSources asks the server for matching sources. The callbacks hop back through the handler,
 * flatten the response into header groups and items for the sticky-header adapter, and switch
 * between the list and the empty view. Tapping an item other than the open manga ends the activity
 * with RESULT_OK, the chosen id and the source name. The reload button repeats the same request
 * with the stored arguments.
 */
package com.norlerel.reader.activities.details;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.norlerel.reader.R;
import com.norlerel.reader.activities.BaseActivity;
import com.norlerel.reader.activities.search.SearchSourceGroup;
import com.norlerel.reader.adapter.SourceDetailAdapter;
import com.norlerel.reader.model.ModelDetailSource;
import com.norlerel.reader.model.ModelDetailSourceItem;
import com.norlerel.reader.utils.JsonUtils;
import com.norlerel.reader.utils.ToastUtils;
import com.norlerel.reader.utils.network.HttpClient;
import com.norlerel.reader.utils.network.MangaApi;
import com.norlerel.reader.view.CustomTextView;
import com.norlerel.reader.view.DialogUtils;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DetailsSelectSourceActivity extends BaseActivity {

    @BindView(R.id.lv_source)
    StickyListHeadersListView lvSource;
    @BindView(R.id.tvTitle)
    CustomTextView tvTitle;
    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;
    @BindView(R.id.v_current_chapter)
    View vCurrentChapter;
    @BindView(R.id.tv_current_chapter)
    TextView tvCurrentChapter;

    /**
     * Created in initData; showLoading and hideLoading check for null, so a call made before then
     * does nothing.
     */
    private Dialog loadingDialog;

    private int sourceId;
    private String mangaName;
    private String mangaId;
    private String currentChapter = "";
    SourceDetailAdapter sourceAdapter;
    /**
     * Built on the thread that creates the activity, so the network callbacks post their UI work
     * through it; onRelease clears pending posts and sets it to null.
     */
    private Handler handler = new Handler();

    /**
     * Re-runs the request with the values captured in initData, so a reload after a failure asks
     * for exactly the same sources.
     */
    @OnClick(R.id.tv_reload)
    void refresh() {
        loadSources(mangaName, sourceId, mangaId);
    }

    void showEmptyView() {
        llEmpty.setVisibility(View.VISIBLE);
        lvSource.setVisibility(View.GONE);
    }

    void showListView() {
        llEmpty.setVisibility(View.GONE);
        lvSource.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail_select_source;
    }

    @OnClick(R.id.ivTitleLeft)
    void back() {
        finish();
    }

    /**
     * Only clears the chapter text and hides the banner; the id already passed to the adapter as
     * the selected manga stays the same.
     */
    @OnClick(R.id.iv_current_chapter_close)
    void closeCurrentChapterView() {
        currentChapter = "";
        vCurrentChapter.setVisibility(View.GONE);
    }


    private void showLoading() {
        if (loadingDialog != null)
            loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    @Override
    protected void initData() {
        // The extras keys must match the ones the launching screen puts in; a missing string extra
        // yields null, and TextUtils.isEmpty below treats null like an empty chapter and hides the
        // banner.
        mangaName = getIntent().getStringExtra("mangaName");
        mangaId = getIntent().getStringExtra("mangaID");
        currentChapter = getIntent().getStringExtra("currentChapter");
        tvTitle.setText(mangaName);
        loadingDialog = DialogUtils.createLoadingDialog(this);
        sourceAdapter = new SourceDetailAdapter(this);
        sourceAdapter.setSelectedMangaId(mangaId);
        if (TextUtils.isEmpty(currentChapter)) {
            vCurrentChapter.setVisibility(View.GONE);
        } else {
            vCurrentChapter.setVisibility(View.VISIBLE);
            tvCurrentChapter.setText(currentChapter);
        }
        lvSource.setAdapter(sourceAdapter);
        // A missing source id becomes 0 and is sent as is.
        sourceId = getIntent().getIntExtra("sourceId", 0);
        loadSources(mangaName, sourceId, mangaId);
    }

    @Override
    protected void onRelease() {
        // Dropping the queued runnables stops parsed results from touching views after release;
        // the null check keeps a second release from failing.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void afterInit() {
        super.afterInit();
        lvSource.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ModelDetailSourceItem item = sourceAdapter.getSourceItem(position);
                // Choosing the manga that is already open only shows a toast and keeps the
                // activity open, so the caller gets a result only for a real change.
                if (item.getMangaId().equals(mangaId)) {
                    ToastUtils.showToastRes(DetailsSelectSourceActivity.this, R.string.detail_select_source_currently);
                    return;
                }
                // The caller must read the new manga id and its source name back under these keys
                // when it receives RESULT_OK.
                Intent intent = new Intent();
                intent.putExtra("manga_id", item.getMangaId());
                intent.putExtra("manga_source_name", item.getSourceName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Packs the request fields into the map that findBookSource sends; loadSources passes 1 as the
     * type.
     */
    private Map<String, Object> buildParams(String name, int type, int sourceId, String mangaId) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("mangaId", mangaId);
        params.put("sourceId", sourceId);
        params.put("type", type);
        return params;
    }

    private void updateEmptyState() {
        // An adapter with no rows, as after a failed first load, shows the empty view; otherwise
        // the list stays visible, so a failed reload keeps the earlier results on screen.
        if (sourceAdapter.getCount() < 1) {
            showEmptyView();
        } else {
            showListView();
        }
    }

    private void loadSources(final String mangaName, int sourceId, String mangaId) {
        // The list is shown before the request, so a reload started from the empty view switches
        // back to the list while the loading dialog is up.
        showListView();
        showLoading();
        MangaApi.getInstance(this).findBookSource(buildParams(mangaName, 1, sourceId, mangaId), new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(final String json) {
                // Callbacks may arrive after the screen is gone; returning early keeps them from
                // posting UI work for a destroyed activity.
                if (isActivityDestroyed()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // The response is expected as an object whose "list" field holds the
                            // country groups; a missing field or bad JSON falls into the catch,
                            // which keeps the previous data and reports the failure as onError
                            // does.
                            List<ModelDetailSource> list = JsonUtils.fromJson(jsonObject.getString("list"),
                                new TypeToken<ArrayList<ModelDetailSource>>() {
                                }.getType());
                            List<SearchSourceGroup> sourceGroups = new ArrayList<>();
                            List<ModelDetailSourceItem> items = new ArrayList<>();

                            // Each country entry becomes one header group with its book count, and
                            // its items are stamped with that country before being appended, so
                            // the items keep the order of their groups: countries A with two items
                            // and B with one give groups [A, B] and items [a1, a2, b1].
                            for (ModelDetailSource item : list) {
                                SearchSourceGroup group = new SearchSourceGroup();
                                group.setSourceName(item.getCountry());
                                group.setCount(item.getBookCount());

                                int count = item.getList().size();
                                for (int index = 0; index < count; index++) {
                                    item.getList().get(index).setCountry(item.getCountry());
                                }

                                sourceGroups.add(group);
                                items.addAll(item.getList());
                            }
                            sourceAdapter.setData(sourceGroups, items);
                            updateEmptyState();
                        } catch (Exception e) {
                            e.printStackTrace();
                            updateEmptyState();
                            ToastUtils.showToastRes(DetailsSelectSourceActivity.this, R.string.error_load_data);
                        }
                    }
                });
            }

            @Override
            public void onError(int code) {
                if (isActivityDestroyed()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        updateEmptyState();
                        ToastUtils.showToastRes(DetailsSelectSourceActivity.this, R.string.error_load_data);
                    }
                });
            }

            @Override
            public void onNoNetwork() {
                // The base handling runs first, then the same cleanup as onError but with a
                // message about the network.
                super.onNoNetwork();
                if (isActivityDestroyed()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        updateEmptyState();
                        ToastUtils.showToastRes(DetailsSelectSourceActivity.this, R.string.error_load_data_network);
                    }
                });
            }
        });
    }

}
