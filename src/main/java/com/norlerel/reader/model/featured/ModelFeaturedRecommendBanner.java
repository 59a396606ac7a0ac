package com.norlerel.reader.model.featured;

import com.norlerel.reader.model.BaseModel;

/**
 * The banner book of a featured theme; linkContent is the manga id it opens.
 */
public class ModelFeaturedRecommendBanner extends BaseModel {
    private String name;
    private String author;
    private String cover;
    private int lastChaptersCount;
    /**
     * Holds the manga id the banner opens. This class has no mangaId field of its own.
     */
    private String linkContent;

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getCover() {
        return cover;
    }

    public int getLastChaptersCount() {
        return lastChaptersCount;
    }

    public String getLinkContent() {
        return linkContent;
    }
}
