package com.norlerel.reader.model;

/**
 * One row of the reader lists. type: 1 chapter end (ad) page, 2 image page, 3 header, 4 footer.
 * An image page carries its manga id, chapter name and index, its image url, its 0-based index in
 * the chapter and the chapter's page count.
 */
public class ChapterPage {
    /**
     * Values 1 to 4 as listed above. The other fields are filled for image pages (type 2).
     */
    private int type;
    private String mangaId;
    private String name;
    private int chapterIndex;
    private String url;
    /**
     * 0-based, so it runs from 0 to totalPages - 1; a 20-page chapter has pages 0 to 19.
     */
    private int pageIndex;
    private int totalPages;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMangaId() {
        return mangaId;
    }

    public void setMangaId(String mangaId) {
        this.mangaId = mangaId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }
}
