package com.norlerel.reader.model;

/**
 * Reply of api/likeBook/add (and its offline variant): the timestamp the favorite was stored
 * under, used as the favorites paging cursor.
 */
public class ModelCollect extends BaseModel {
    /**
     * No setter; it stays 0 until a reply sets it.
     */
    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }
}
