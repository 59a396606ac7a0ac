/*
 * Implements the featured requests as POST calls through the shared MangaApi client. Each call
 * sends a type, a timestamp and the stored sex preference.
 */
package com.norlerel.reader.fragments.mall.featured;

import android.content.Context;

import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.network.HttpClient;
import com.norlerel.reader.utils.network.MangaApi;

import java.util.HashMap;
import java.util.Map;

public class FeaturedRemoteApi implements FeaturedApi {
    Context context;
    MangaApi apiClient;

    public FeaturedRemoteApi(Context context) {
        this.context = context;
        this.apiClient = MangaApi.getInstance(context);
    }

    @Override
    public void loadHome(HttpClient.ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", 1);
        // The home request takes its timestamp from preferences rather than from the caller.
        params.put("timestamp", PrefUtils.getTimestamp(context));
        params.put("sex", PrefUtils.getSex(context));
        apiClient.postPath("api/v2/home/part1", params, callback);
    }

    @Override
    public void loadThemeList(String timestamp, HttpClient.ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // Both theme list methods post to the same path and differ only in type: 1 here and 2
        // below.
        params.put("type", 1);
        params.put("timestamp", timestamp);
        params.put("sex", PrefUtils.getSex(context));
        apiClient.postPath("api/v3/home/theme/list", params, callback);
    }

    @Override
    public void loadThemeListByType(String timestamp, HttpClient.ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", 2);
        params.put("timestamp", timestamp);
        params.put("sex", PrefUtils.getSex(context));
        apiClient.postPath("api/v3/home/theme/list", params, callback);
    }
}
