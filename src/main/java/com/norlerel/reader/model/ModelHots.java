package com.norlerel.reader.model;

import com.norlerel.reader.db.Hots;

import java.util.List;

/**
 * Reply of api/book/recommend: one page of hot books and whether another page follows.
 */
public class ModelHots extends BaseModel {
    private List<Hots> list;
    /**
     * false on the last page, so no further page is to be requested.
     */
    private boolean nextPage;

    public List<Hots> getList() {
        return list;
    }

    public boolean isNextPage() {
        return nextPage;
    }
}
