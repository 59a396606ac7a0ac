/*
 * Holds one content entry of a chapter: the manga and chapter it belongs to, a content URL, its
 * position within the chapter and a download state, carried through plain constructors and
 * accessors.
 */
package com.norlerel.reader.db;

public class ChapterDetail {

    /**
     * These values differ from Chapter's. Here 0 is the default, while in Chapter 0 is
     * DOWNLOAD_STATE_PAUSE and the default is -1, so a state must not be copied between the two
     * classes unchanged.
     */
    public static final int DOWNLOAD_STATE_DEFAULT = 0;
    public static final int DOWNLOAD_STATE_SUCCESS = 1;

    private Long id;
    private String mangaId;
    private Integer chapterIndex;
    private String contentUrl;
    private Integer contentIndex;
    /**
     * Unlike Chapter, this field has no initial value, so the no-argument and id constructors
     * leave it null rather than DOWNLOAD_STATE_DEFAULT.
     */
    private Integer downloadState;

    public ChapterDetail() {
    }

    public ChapterDetail(Long id) {
        this.id = id;
    }

    public ChapterDetail(Long id, String mangaId, Integer chapterIndex, String contentUrl, Integer contentIndex,
            Integer downloadState) {
        this.id = id;
        this.mangaId = mangaId;
        this.chapterIndex = chapterIndex;
        this.contentUrl = contentUrl;
        this.contentIndex = contentIndex;
        this.downloadState = downloadState;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

	public String getMangaId() {
		return mangaId;
	}

	public void setMangaId(String mangaId) {
		this.mangaId = mangaId;
	}

    public Integer getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(Integer chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public Integer getContentIndex() {
        return contentIndex;
    }

    public void setContentIndex(Integer contentIndex) {
        this.contentIndex = contentIndex;
    }

    public Integer getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(Integer downloadState) {
        this.downloadState = downloadState;
    }

}
