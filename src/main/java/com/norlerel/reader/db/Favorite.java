/*
 * Plain data holder for one row of the favorite table. FavoriteDao fills it through the
 * all-arguments constructor or the setters when reading a cursor, and reads it through the getters
 * when binding insert or update statements. Nullable columns map to boxed fields and NOT NULL
 * columns map to primitives.
 */
package com.norlerel.reader.db;

public class Favorite
{

	/**
	 * Null until the row is inserted; FavoriteDao.updateKeyAfterInsert then stores the assigned
	 * row id here, and getKey returns it for later key-based calls.
	 */
	private Long id;
	private String mangaId;
	private String name;
	private String cover;
	private String author;
	private String token;
	/**
	 * Stored as 0 or 1 in the NOT NULL IS_LOCAL column and read back as true for any non-zero
	 * value.
	 */
	private boolean isLocal;
	/**
	 * Boxed so a missing value round-trips as SQL NULL, while the int and long fields map to NOT
	 * NULL columns and are 0 in an entity built with the empty constructor.
	 */
	private Long timestamp;
	private int chapterCount;
	private int lastChapterCount;
	private int readSpeed;
	private int readSpeedPosition;
	private long readTime;
	private int sourceId;

	public Favorite()
	{
	}

	/**
	 * Parameter order is the table's column order, which FavoriteDao.readEntity relies on when it
	 * passes cursor columns positionally, so reordering parameters means changing that call too.
	 */
	public Favorite(Long id, String mangaId, String name, String cover, String author, String token, boolean isLocal, Long timestamp, int chapterCount, int lastChapterCount, int readSpeed, int readSpeedPosition, long readTime, int sourceId)
	{
		this.id = id;
		this.mangaId = mangaId;
		this.name = name;
		this.cover = cover;
		this.author = author;
		this.token = token;
		this.isLocal = isLocal;
		this.timestamp = timestamp;
		this.chapterCount = chapterCount;
		this.lastChapterCount = lastChapterCount;
		this.readSpeed = readSpeed;
		this.readSpeedPosition = readSpeedPosition;
		this.readTime = readTime;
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

	public String getToken()
	{
		return token;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

	public boolean getIsLocal()
	{
		return isLocal;
	}

	public void setIsLocal(boolean isLocal)
	{
		this.isLocal = isLocal;
	}

	public Long getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(Long timestamp)
	{
		this.timestamp = timestamp;
	}

	public int getChapterCount()
	{
		return chapterCount;
	}

	public void setChapterCount(int chapterCount)
	{
		this.chapterCount = chapterCount;
	}

	public int getLastChapterCount()
	{
		return lastChapterCount;
	}

	public void setLastChapterCount(int lastChapterCount)
	{
		this.lastChapterCount = lastChapterCount;
	}

	public int getReadSpeed()
	{
		return readSpeed;
	}

	public void setReadSpeed(int readSpeed)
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

	public long getReadTime()
	{
		return readTime;
	}

	public void setReadTime(long readTime)
	{
		this.readTime = readTime;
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
