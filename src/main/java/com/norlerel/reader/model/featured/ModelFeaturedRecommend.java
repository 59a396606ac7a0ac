/*
 * Holds one recommended book: its manga id, name, author, cover and lastChaptersCount, readable
 * only through getters. It has no setters, so the values are fixed once the object is filled;
 * unset fields stay null or 0.
 */
package com.norlerel.reader.model.featured;

import com.norlerel.reader.model.BaseModel;

/**
 * A recommended book of a featured theme and of api/v2/book/recommend/list.
 */
public class ModelFeaturedRecommend extends BaseModel {
    private String mangaId;
    private String name;
    private String author;
    private String cover;
    private int lastChaptersCount;

    public String getMangaId() {
        return mangaId;
    }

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
}
