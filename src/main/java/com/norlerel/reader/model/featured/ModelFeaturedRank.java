/*
 * Holds one book of a rank list: its manga id, name, author, cover and category names, readable
 * only through getters. getCategory returns the stored list itself, not a copy, and null when none
 * was set.
 */
package com.norlerel.reader.model.featured;

import com.norlerel.reader.model.BaseModel;

import java.util.List;

/**
 * A book of a rank list (api/v4/book/recommend/list).
 */
public class ModelFeaturedRank extends BaseModel {
    private String mangaId;
    private String name;
    private String author;
    private String cover;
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

    public List<String> getCategory() {
        return category;
    }
}
