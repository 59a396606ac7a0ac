package com.norlerel.reader.model;

import com.norlerel.reader.db.Favorite;

import java.util.List;

/**
 * Reply of api/likeBook/list: one page of the account's favorites and whether another page
 * follows. It has setters because it is read through JsonUtils.parseObject, which may be backed by
 * fastjson (fastjson fills only fields that have a setter).
 */
public class ModelFavorites extends BaseModel {
    private List<Favorite> list;
    private boolean nextPage;

    public List<Favorite> getList() {
        return list;
    }

    public void setList(List<Favorite> list) {
        this.list = list;
    }

    public boolean isNextPage() {
        return nextPage;
    }

    public void setNextPage(boolean nextPage) {
        this.nextPage = nextPage;
    }
}
