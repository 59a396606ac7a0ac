/*
 * Lets the user pick a content source, with countries in one list and the chosen country's sources
 * in another. initData sets up a worker thread and the adapters, then loadSourcesFromDb fills the
 * lists from the database. That first pass starts a network fetch, whose success saves the new
 * list and reads the database again. Database reads run on the worker handler, and view updates
 * are posted to mainHandler. Tapping a source saves it to preferences and closes the screen,
 * opening MainActivity on first launch; onRelease cancels pending work and stops the worker.
 */
package com.norlerel.reader.activities.source;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.reader.R;
import com.norlerel.reader.adapter.CountryAdapter;
import com.norlerel.reader.adapter.SourceSelectAdapter;
import com.norlerel.reader.activities.BaseActivity;
import com.norlerel.reader.activities.main.MainActivity;
import com.norlerel.reader.db.Source;
import com.norlerel.reader.model.ModelSource;
import com.norlerel.reader.service.MangaService;
import com.norlerel.reader.utils.JsonUtils;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.ToastUtils;
import com.norlerel.reader.utils.database.ReaderDatabase;
import com.norlerel.reader.utils.network.HttpClient;
import com.norlerel.reader.utils.network.MangaApi;
import com.norlerel.reader.view.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SourceSelectActivity extends BaseActivity{
    @BindView(R.id.ivTitleLeft)
    ImageView ivTitleLeft;

    @BindView(R.id.llContainer)
    LinearLayout llContainer;

    @BindView(R.id.lvCountry)
    ListView lvCountry;

    @BindView(R.id.lvSource)
    ListView lvSource;

    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;

    @OnClick(R.id.tv_reload)
    void reload(){
        showContent();
        loadSourcesFromNetwork();
    }

    /**
     * These are static, so the grouped lists outlive this activity instance. The worker thread
     * rebuilds them and the main thread reads them, and countries keeps each country in the order
     * it was first met.
     */
    private static final Map<String, List<Source>> countrySources = new HashMap<>();
    private static final List<String> countries = new ArrayList<>();

    private ReaderDatabase sourceRepository;
    private MangaApi sourceLoader;
    private Dialog loadingDialog;
    private Dialog exitDialog;
    private CountryAdapter countryAdapter;
    private SourceSelectAdapter sourceAdapter;
    private HandlerThread loadThread;
    private Handler loadHandler;
    /**
     * True when no source id is stored. It changes the close icon, the back behavior and what
     * happens after a pick.
     */
    private boolean isFirstLaunch = false;
    private Handler mainHandler = new Handler();
    private boolean hasNavigation = false;

    @OnClick(R.id.ivTitleLeft)
    void back(){
        // On first launch, back asks for confirmation through exitDialog instead of closing.
        // exitDialog is null until the end of initData, hence the check.
        if (isFirstLaunch) {
            if (exitDialog != null) {
                exitDialog.show();
            }
        } else {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_source_select;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is routed through back and consumed, so the first-launch confirmation
        // applies to it too.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            back();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void initData() {
        // No source chosen yet
        if (PrefUtils.getSourceId(this) == -1){
            isFirstLaunch = true;
        }

        hasNavigation = PrefUtils.hasNavigation(this);

        if (isFirstLaunch){
            ivTitleLeft.setImageResource(R.mipmap.ic_close);
        }
        loadingDialog = DialogUtils.createLoadingDialog(this);

        sourceRepository = ReaderDatabase.getInstance(this);
        sourceLoader = MangaApi.getInstance(this);

        loadThread = new HandlerThread("load_source", 1);
        loadThread.start();
        // This handler is bound to the worker's looper; every database read in loadSourcesFromDb
        // is posted here.
        loadHandler = new Handler(loadThread.getLooper());

        tvTitle.setText(R.string.source_select_title);

        // The adapters must exist before loadCountries, because the posted work reads
        // countryAdapter's selected country.
        initAdapters();

        loadCountries();

        exitDialog = DialogUtils.createConfirmDialog(this , getString(R.string.dlg_cancel),
                getString(R.string.source_select_first_exit_confirm),
                getString(R.string.source_select_first_exit),
                new DialogUtils.DialogListener() {
                    @Override
                    public void onConfirm() {
                        finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                } , true);
    }

    @Override
    protected void onRelease() {
        // Pending callbacks are dropped from both handlers and the worker is quit, which ends
        // queued loads. Each field is nulled afterwards, so a repeated call skips it.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        if (loadHandler != null) {
            loadHandler.removeCallbacksAndMessages(null);
            loadHandler = null;
        }
        if (loadThread != null) {
            loadThread.quit();
            loadThread = null;
        }
    }

    @Override
    protected void afterInit() {
        super.afterInit();

        countryAdapter.setOnCountrySelectedListener(new CountryAdapter.OnCountrySelectedListener() {
            @Override
            public void onCountrySelected(String country) {
                // Switching country shows that country's sources and marks the stored source as
                // selected again.
                sourceAdapter.setSources(countrySources.get(country));
                sourceAdapter.setSelectedId(PrefUtils.getSourceId(SourceSelectActivity.this));
            }
        });

        sourceAdapter.setOnSourceClickListener(new SourceSelectAdapter.OnSourceClickListener() {
            @Override
            public void onSourceClick(Source source) {
                startActivity(SourceDetailActivity.createIntent(SourceSelectActivity.this,
                        source.getDescription(), source.getWebSite(), source.getBookCount()));
            }
        });

        lvSource.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // List positions count header views, so a tap on a header is ignored and the
                // header count is subtracted before indexing the adapter.
                int headerCount = lvSource.getHeaderViewsCount();

                if (position < headerCount) {
                    return;
                }

                Source sourceItem = sourceAdapter.getSource(position - headerCount);

                int newId = sourceItem.getId();

                int oldId = PrefUtils.getSourceId(SourceSelectActivity.this);

                // Preferences change only when a different source is picked: stored source data is
                // reset, the new id, name and country are saved, and the version is set to "0".
                // Outside first launch, MangaService is also started with flag 1.
                if (oldId != newId) {
                    PrefUtils.resetSource(SourceSelectActivity.this);
                    PrefUtils.setSourceId(SourceSelectActivity.this, newId);
                    PrefUtils.setSourceName(SourceSelectActivity.this, sourceItem.getName());
                    PrefUtils.setSourceCountry(SourceSelectActivity.this, sourceItem.getCountry());
                    PrefUtils.setSourceVersion(SourceSelectActivity.this, "0");
                    if(!isFirstLaunch){
                        startService(new Intent(SourceSelectActivity.this, MangaService.class).putExtra("flag", 1));
                    }
                }

                if (oldId != newId) {
                    // A source without a home type falls back to 1.
                    int homeType = sourceItem.getHomeType() != null ? sourceItem.getHomeType() : 1;
                    PrefUtils.setHomeType(SourceSelectActivity.this, homeType);
                    sourceAdapter.setSelectedId(newId);
                    sourceAdapter.notifyDataSetChanged();
                    if (!isFirstLaunch) {
                        ToastUtils.showToastRes(SourceSelectActivity.this, R.string.source_switched_toast);
                    }
                }

                // A pick (even of the stored default) stops StartActivity replacing it.
                PrefUtils.setSourceSelected(SourceSelectActivity.this, true);

                // Observers of the source URI are told that the selection may have changed.
                getContentResolver().notifyChange(ReaderDatabase.sourceUri, null);

                if (isFirstLaunch) {
                    //启动主页
                    startActivity(new Intent(SourceSelectActivity.this, MainActivity.class));
                }

                // Every pick ends with the screen closing; on first launch MainActivity is started
                // just before.
                finish();
            }
        });
    }

    private void initAdapters() {
        countryAdapter = new CountryAdapter(this);
        countryAdapter.setSelectedCountry(PrefUtils.getSourceCountry(this));
        lvCountry.setAdapter(countryAdapter);
        sourceAdapter = new SourceSelectAdapter(this);
        sourceAdapter.setSelectedId(PrefUtils.getSourceId(this));
        lvSource.setAdapter(sourceAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Both dialogs are dismissed so that neither stays showing once the activity leaves the
        // foreground.
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }

        if(exitDialog != null){
            exitDialog.dismiss();
        }
        super.onPause();
    }

    private void updateEmptyState() {
        // The empty view shows when no country was found, which means no stored source had a
        // non-empty country.
        if (countryAdapter.getCount() == 0 ) {
            showEmpty();
        } else {
            showContent();
        }
    }

    private void showContent(){
        llEmpty.setVisibility(View.GONE);
        llContainer.setVisibility(View.VISIBLE);
    }

    private void showEmpty(){
        llEmpty.setVisibility(View.VISIBLE);
        llContainer.setVisibility(View.GONE);
    }


    private void loadCountries() {
        loadSourcesFromDb(false);
    }

    private void loadSourcesFromNetwork(){
        // The loading dialog stays up until a callback closes it: directly on failure, or through
        // loadSourcesFromDb(true) on success.
        loadingDialog.show();
        sourceLoader.getSourceList(new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                final ModelSource result = JsonUtils.fromJson(response, ModelSource.class);
                sourceRepository.saveSources(result.getList());
                // This check runs after the save, so the database is updated even if the activity
                // is gone; the reload needs the worker, which onRelease has stopped by then.
                if (isActivityDestroyed()) {
                    return;
                }
                // Re-reading the database with dismissLoading true refreshes the lists and closes
                // the dialog without starting another fetch.
                loadSourcesFromDb(true);
                mainHandler.post(new Runnable(){
                    @Override
                    public void run() {
                        // Stores the fetched version and clears the expired and changed flags for
                        // the source list.
                        PrefUtils.setSourceVersion(SourceSelectActivity.this, result.getVersion());
                        PrefUtils.setSourceListExpired(SourceSelectActivity.this,false);
                        PrefUtils.setSourceListChanged(SourceSelectActivity.this, false);
                    }
                });
            }

            @Override
            public void onNoNetwork() {
                // The base handler runs first. Then, if the screen is still alive, the dialog
                // closes, the empty state is rechecked and a network error toast is shown.
                super.onNoNetwork();
                if (isActivityDestroyed()) {
                    return;
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        updateEmptyState();
                        ToastUtils.showToastRes(SourceSelectActivity.this, R.string.error_load_data_network);
                    }
                });
            }

            @Override
            public void onError(int errorCode) {
                if (isActivityDestroyed()) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        updateEmptyState();
                        ToastUtils.showToastRes(SourceSelectActivity.this, R.string.error_load_data);
                    }
                });
            }
        });
    }

    /**
     * dismissLoading marks the pass that follows a network fetch: that pass closes the dialog and
     * updates the empty state. A pass with false starts the fetch instead, so the two passes
     * cannot loop.
     */
    private void loadSourcesFromDb(final boolean dismissLoading) {
        loadHandler.post(new Runnable() {
            @Override
            public void run() {
                List<Source> sourceItems = sourceRepository.getSources();

                // The maps are rebuilt from scratch on each pass, and sources with a null or empty
                // country are left out.
                countrySources.clear();
                countries.clear();
                for (Source source :
                        sourceItems) {
                    if (source.getCountry() == null || "".equals(source.getCountry())){
                        continue;
                    }
                    if (!countrySources.containsKey(source.getCountry())) {
                        countrySources.put(source.getCountry(), new ArrayList<Source>());
                        countries.add(source.getCountry());
                    }
                    countrySources.get(source.getCountry()).add(source);
                }

                // The grouped maps are updated even when the activity is gone; only the view
                // update is skipped.
                if (isActivityDestroyed()) {
                    return;
                }

                String country = countryAdapter.getSelectedCountry();
                // The stored country wins. Without one, the first country found is used, and with
                // no countries the selection stays empty.
                if (country == null || "".equals(country)) {
                    if (countries != null && countries.size() > 0) {
                        country = countries.get(0);
                    }
                }

                final String selectedCountry = country;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Adapter updates run here, on the main thread, using the lists just built
                        // on the worker.
                        countryAdapter.setCountries(countries);
                        countryAdapter.setSelectedCountry(selectedCountry);
                        sourceAdapter.setSources(countrySources.get(selectedCountry));
                        if (dismissLoading) {
                            loadingDialog.dismiss();
                            updateEmptyState();
                        }

                        if (!dismissLoading)
                        {
                            loadSourcesFromNetwork();
                        }
                    }
                });
            }
        });
    }
}
