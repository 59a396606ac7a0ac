package com.norlerel.reader.model;

import com.norlerel.reader.db.Tags;

import java.util.List;

/**
 * Reply of api/category/list: the categories (tags) of a source.
 */
public class ModelCategory extends BaseModel {
    /**
     * The element type is the Tags database entity, so each item maps straight onto a tags row.
     */
    private List<Tags> list;

    public List<Tags> getList() {
        return list;
    }
}
