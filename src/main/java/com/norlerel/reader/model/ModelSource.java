package com.norlerel.reader.model;

import com.norlerel.reader.db.Source;

import java.util.List;

/**
 * Reply of api/v2/source/list: the list version and the sources offered for the country.
 */
public class ModelSource extends BaseModel {
    /**
     * The version of the source list as a whole, not of any one source.
     */
    private String version;
    private List<Source> list;

    public String getVersion() {
        return version;
    }

    public List<Source> getList() {
        return list;
    }
}
