/*
 * Plain entity for one row of the latest table, mapped by LatestDao. It holds a nullable row id, a
 * manga id, name, cover, author, a chapter count and two Long time values.
 */
package com.norlerel.reader.db;

public class Latest
{

	private Long id;
	private String mangaId;
	private String name;
	private String cover;
	private String author;
	/**
	 * This is a primitive int, unlike the other fields, so it is never null. A new Latest starts
	 * at 0, and LatestDao always binds it to the NOT NULL CHAPTER_COUNT column.
	 */
	private int chapterCount;
	private Long updateTime;
	private Long timestamp;

	public Latest()
	{
	}

	public Latest(Long id, String mangaId, String name, String cover, String author, int chapterCount, Long updateTime, Long timestamp)
	{
		this.id = id;
		this.mangaId = mangaId;
		this.name = name;
		this.cover = cover;
		this.author = author;
		this.chapterCount = chapterCount;
		this.updateTime = updateTime;
		this.timestamp = timestamp;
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

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getCover()
	{
		return cover;
	}

	public void setCover(String cover)
	{
		this.cover = cover;
	}

	public String getAuthor()
	{
		return author;
	}

	public void setAuthor(String author)
	{
		this.author = author;
	}

	public int getChapterCount()
	{
		return chapterCount;
	}

	public void setChapterCount(int chapterCount)
	{
		this.chapterCount = chapterCount;
	}

	public Long getUpdateTime()
	{
		return updateTime;
	}

	public void setUpdateTime(Long updateTime)
	{
		this.updateTime = updateTime;
	}

	public Long getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(Long timestamp)
	{
		this.timestamp = timestamp;
	}

}
