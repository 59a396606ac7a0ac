package com.norlerel.reader.model.featured;

import com.norlerel.reader.model.BaseModel;

import java.util.List;

/**
 * A theme of the featured screen (api/v3/home/theme/list): its id, title, banner book and
 * recommended books. The server must send recommendList (not null); callers add to it.
 */
public class ModelFeaturedSecond extends BaseModel {
    private String id;
    private String title;
    private ModelFeaturedRecommendBanner banner;
    /**
     * Must not be null. Callers add to this list directly, so a reply without it fails where they
     * do.
     */
    private List<ModelFeaturedRecommend> recommendList;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public ModelFeaturedRecommendBanner getBanner() {
        return banner;
    }

    public List<ModelFeaturedRecommend> getRecommendList() {
        return recommendList;
    }
}
