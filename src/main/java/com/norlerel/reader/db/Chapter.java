/*
 * Holds one chapter row as mapped by ChapterDao, which stores each field in the column at the same
 * position as in the six-argument constructor. The DOWNLOAD_STATE constants are the values kept in
 * downloadState, with -1 as the default for a chapter built without one.
 */
package com.norlerel.reader.db;

public class Chapter
{

	// 下载状态
	public static final int DOWNLOAD_STATE_SUCCESS = 1; // 已下载成功
	public static final int DOWNLOAD_STATE_PAUSE = 0; // 已暂停
	public static final int DOWNLOAD_STATE_FAIL = -2; // 缓存下载失败
	/**
	 * Fields start at this value only through the no-argument and id constructors; the
	 * six-argument constructor, which ChapterDao uses, stores whatever it is given, including
	 * null.
	 */
	public static final int DOWNLOAD_STATE_DEFAULT = -1; // 默认状态
	public static final int DOWNLOAD_STATE_DOWNLOADING = 2; // 缓存中
	public static final int DOWNLOAD_STATE_WAIT = 3; // 等待缓存
	public static final int DOWNLOAD_STATE_BREAK = 4; // 中断

	private Long id;
	private String mangaId;
	private Integer chapterIndex;
	private String chapterName;
	/**
	 * ChapterDao stores this as 1 or 0 in an INTEGER column, and any nonzero value reads back as
	 * true; null stays NULL.
	 */
	private Boolean isRead;
	private Integer downloadState = DOWNLOAD_STATE_DEFAULT;

	public Chapter()
	{
	}

	public Chapter(Long id)
	{
		this.id = id;
	}

	public Chapter(Long id, String mangaId, Integer chapterIndex, String chapterName, Boolean isRead, Integer downloadState)
	{
		this.id = id;
		this.mangaId = mangaId;
		this.chapterIndex = chapterIndex;
		this.chapterName = chapterName;
		this.isRead = isRead;
		this.downloadState = downloadState;
	}

	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public String getMangaId()
	{
		return mangaId;
	}

	public void setMangaId(String mangaId)
	{
		this.mangaId = mangaId;
	}

	public Integer getChapterIndex()
	{
		return chapterIndex;
	}

	public void setChapterIndex(Integer chapterIndex)
	{
		this.chapterIndex = chapterIndex;
	}

	public String getChapterName()
	{
		return chapterName;
	}

	public void setChapterName(String chapterName)
	{
		this.chapterName = chapterName;
	}

	public Boolean getIsRead()
	{
		return isRead;
	}

	public void setIsRead(Boolean isRead)
	{
		this.isRead = isRead;
	}

	public Integer getDownloadState()
	{
		return downloadState;
	}

	public void setDownloadState(Integer downloadState)
	{
		this.downloadState = downloadState;
	}

}
