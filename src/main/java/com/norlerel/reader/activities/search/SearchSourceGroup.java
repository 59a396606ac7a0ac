/*
 * Holds one result source's display name and how many entries of the flat result list belong to
 * it; the defaults are an empty name and zero.
 */
package com.norlerel.reader.activities.search;

public class SearchSourceGroup {

    private String sourceName = "";
    private int count = 0;

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
