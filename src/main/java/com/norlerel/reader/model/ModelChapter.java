package com.norlerel.reader.model;

/**
 * One entry of a manga's chapter list: its 1-based index and its name.
 */
public class ModelChapter extends BaseModel {
    /**
     * 1-based, unlike ChapterPage.pageIndex. The first chapter has index 1.
     */
    private int index;
    private String name;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
