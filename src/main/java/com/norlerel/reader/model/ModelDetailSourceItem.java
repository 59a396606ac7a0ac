package com.norlerel.reader.model;

/**
 * One book of a ModelDetailSource group. The country is not sent per item; the caller copies it
 * from the group.
 */
public class ModelDetailSourceItem extends BaseModel {
    private String mangaId;
    private String sourceName;
    private String cover;
    private String name;
    private String author;
    private int chapterCount;
    /**
     * The only field with a setter. It is copied from the enclosing ModelDetailSource group.
     */
    private String country;

    public String getMangaId() {
        return mangaId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getCover() {
        return cover;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
