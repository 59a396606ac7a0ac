package com.norlerel.reader.model;

import com.norlerel.reader.db.Latest;

import java.util.List;

/**
 * Reply of api/book/latest: one page of latest updates and whether another page follows.
 */
public class ModelLatest extends BaseModel {
    private List<Latest> list;
    /**
     * False on the last page, so paging stops once a reply says there is no next page.
     */
    private boolean nextPage;

    public List<Latest> getList() {
        return list;
    }

    public boolean isNextPage() {
        return nextPage;
    }
}
