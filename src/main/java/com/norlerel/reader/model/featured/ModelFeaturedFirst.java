/*
 * Holds the first featured-page payload: a popular cover and its book count, a timestamp kept as a
 * string, a list of header banners and a most-popular list, each with a plain getter and setter.
 */
package com.norlerel.reader.model.featured;

import com.norlerel.reader.model.BaseModel;

import java.util.List;

public class ModelFeaturedFirst extends BaseModel {
    private String popularCover;
    private int popularBookCount;
    private String timestamp;
    private List<ModelFeaturedHeaderBanner> banners;
    /**
     * The setters store the list they are given, not a copy, so later changes by the caller show
     * through here. The getters return null until a value has been set.
     */
    private List<ModelFeaturedMostPopular> list;

    public String getPopularCover() {
        return popularCover;
    }

    public void setPopularCover(String popularCover) {
        this.popularCover = popularCover;
    }

    public int getPopularBookCount() {
        return popularBookCount;
    }

    public void setPopularBookCount(int popularBookCount) {
        this.popularBookCount = popularBookCount;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public List<ModelFeaturedHeaderBanner> getBanners() {
        return banners;
    }

    public void setBanners(List<ModelFeaturedHeaderBanner> banners) {
        this.banners = banners;
    }

    public List<ModelFeaturedMostPopular> getList() {
        return list;
    }

    public void setList(List<ModelFeaturedMostPopular> list) {
        this.list = list;
    }
}
