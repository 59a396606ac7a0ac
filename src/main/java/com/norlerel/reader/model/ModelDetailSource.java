package com.norlerel.reader.model;

import java.util.List;

/**
 * One country group of api/v3/book/source/find: the country, its book count and the matching
 * books in that country's sources.
 */
public class ModelDetailSource extends BaseModel {
    private String country;
    private int bookCount;
    /**
     * Items in this list carry no country of their own. Copy getCountry() into each with
     * setCountry.
     */
    private List<ModelDetailSourceItem> list;

    public String getCountry() {
        return country;
    }

    public int getBookCount() {
        return bookCount;
    }

    public List<ModelDetailSourceItem> getList() {
        return list;
    }
}
