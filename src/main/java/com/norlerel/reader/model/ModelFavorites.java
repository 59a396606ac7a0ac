package com.norlerel.reader.model;

import com.norlerel.reader.db.Favorite;

import java.util.List;

/**
 * Reply of api/likeBook/list: one page of the account's favorites and whether another page
 * follows.
 */
public class ModelFavorites extends BaseModel {
    private List<Favorite> list;
    /**
     * false on the last page, so no further page is to be requested.
     */
    private boolean nextPage;

    public List<Favorite> getList() {
        return list;
    }

    public boolean isNextPage() {
        return nextPage;
    }
}
