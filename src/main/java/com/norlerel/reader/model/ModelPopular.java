/*
 * Holds one popular book: its manga id, name, author, cover and category names, readable only
 * through getters. getCategory returns the stored list itself, not a copy, and null when none was
 * set.
 */
package com.norlerel.reader.model;

import java.util.List;

/**
 * One book of api/book/popular.
 */
public class ModelPopular extends BaseModel {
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
