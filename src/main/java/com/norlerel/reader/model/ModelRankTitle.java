package com.norlerel.reader.model;

/**
 * One rank type of api/v4/book/recommend/type. lastUpdatTime is not sent by the server: it is
 * the updateTime the user last saw, kept across reloads through the "rank_title" cache (0 means
 * never seen).
 */
public class ModelRankTitle extends BaseModel {
    private String typeId;
    private String name;
    private String description;
    private long updateTime;
    /**
     * Set by the app, never by the server. Comparing it with updateTime shows whether the rank
     * changed since the user last looked.
     */
    private long lastUpdatTime;

    public String getTypeId() {
        return typeId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getLastUpdatTime() {
        return lastUpdatTime;
    }

    /**
     * Called after a reload with the value from the rank_title cache, so what the user has seen
     * survives the new reply.
     */
    public void setLastUpdatTime(long lastUpdatTime) {
        this.lastUpdatTime = lastUpdatTime;
    }
}
