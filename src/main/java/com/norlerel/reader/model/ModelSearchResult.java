package com.norlerel.reader.model;

import com.norlerel.reader.db.Latest;

import java.util.List;

/**
 * One group of api/book/find: the books found in one source.
 */
public class ModelSearchResult extends BaseModel {
    private String sourceName;
    /**
     * Search hits use the same Latest row type as the latest-updates list.
     */
    private List<Latest> list;

    public String getSourceName() {
        return sourceName;
    }

    public List<Latest> getList() {
        return list;
    }
}
