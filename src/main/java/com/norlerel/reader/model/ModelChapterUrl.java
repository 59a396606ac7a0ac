package com.norlerel.reader.model;

/**
 * One page of a chapter: the absolute URL of its image.
 */
public class ModelChapterUrl extends BaseModel {
    private String src;

    /**
     * src is set only here; there is no setter.
     */
    public ModelChapterUrl(String src) {
        this.src = src;
    }

    public String getSrc() {
        return src;
    }
}
