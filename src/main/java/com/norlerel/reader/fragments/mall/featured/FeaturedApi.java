/*
 * Requests behind the featured screen: the home page, and a theme list by timestamp in two types.
 */
package com.norlerel.reader.fragments.mall.featured;

import com.norlerel.reader.utils.network.HttpClient;

interface FeaturedApi {
    void loadHome(HttpClient.ResultCallback callback);

    void loadThemeList(String timestamp, HttpClient.ResultCallback callback);

    void loadThemeListByType(String timestamp, HttpClient.ResultCallback callback);
}
