/*
 * Plain data holder for one row of the history table, filled and read back by HistoryDao; boxed
 * fields map to nullable columns and primitives to NOT NULL ones.
 */
package com.norlerel.reader.db;

public class History
{

	/**
	 * Null until insert, when HistoryDao.updateKeyAfterInsert stores the assigned row id.
	 */
	private Long id;
	private String mangaId;
	private String name;
	private String cover;
	private String author;
	private int chapterCount;
	/**
	 * Boxed, unlike Favorite's int field of the same name, so a missing value is stored as NULL in
	 * READ_SPEED and read back as null; code that unboxes it must check for null first.
	 */
	private Integer readSpeed;
	private int readSpeedPosition;
	private int sourceId;

	public History()
	{
	}

	/**
	 * Argument order follows the column order in which HistoryDao.readEntity passes the values.
	 */
	public History(Long id, String mangaId, String name, String cover, String author, int chapterCount, Integer readSpeed, int readSpeedPosition, int sourceId)
	{
		this.id = id;
		this.mangaId = mangaId;
		this.name = name;
		this.cover = cover;
		this.author = author;
		this.chapterCount = chapterCount;
		this.readSpeed = readSpeed;
		this.readSpeedPosition = readSpeedPosition;
		this.sourceId = sourceId;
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

	public Integer getReadSpeed()
	{
		return readSpeed;
	}

	public void setReadSpeed(Integer readSpeed)
	{
		this.readSpeed = readSpeed;
	}

	public int getReadSpeedPosition()
	{
		return readSpeedPosition;
	}

	public void setReadSpeedPosition(int readSpeedPosition)
	{
		this.readSpeedPosition = readSpeedPosition;
	}

	public int getSourceId()
	{
		return sourceId;
	}

	public void setSourceId(int sourceId)
	{
		this.sourceId = sourceId;
	}

}
