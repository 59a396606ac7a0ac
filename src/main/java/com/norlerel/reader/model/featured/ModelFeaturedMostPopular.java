/*
 * Holds one most-popular book: its manga id, name, author, cover, lastChaptersCount and category
 * names, readable only through getters. getCategory returns the stored list itself, so a caller's
 * changes show here; unset fields stay null or 0.
 */
package com.norlerel.reader.model.featured;

import com.norlerel.reader.model.BaseModel;

import java.util.List;

/**
 * A most-popular book of the featured screen and of api/v2/book/popular/list.
 */
public class ModelFeaturedMostPopular extends BaseModel {
    private String mangaId;
    private String name;
    private String author;
    private String cover;
    private int lastChaptersCount;
    private List<String> category;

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

    public List<String> getCategory() {
        return category;
    }
}
