/*
 * Entity for one row of the manga_detail_base table: identity and display text for a manga, a
 * favorites flag, a read speed and download task fields. MangaDetailBaseDao maps every field
 * except storage to a column. storage is set and read only in memory.
 */
package com.norlerel.reader.db;

public class MangaDetailBase
{

	private Long id;
	private String mangaId;
	private String name;
	private String author;
	private String cover;
	private String description;
	private String category;
	private String state;
	/**
	 * This is a Boolean wrapper, so it has three states: null when unset, and otherwise stored by
	 * the DAO as 1 or 0.
	 */
	private Boolean favorites;
	private Integer readSpeed;
	private Long taskTime;
	/**
	 * Starts at -1 (none) rather than null: callers compare it with int states, which would throw
	 * on a new row.
	 */
	private Integer downloadState = Chapter.DOWNLOAD_STATE_DEFAULT;
	private Integer taskDetailNumber;
	private Integer successNumber;
	/** Cache size on disk, filled in by the download list; not a column. */
	private transient long storage;

	/**
	 * The no-argument constructor keeps the downloadState field default, so a new object has a
	 * non-null state until a setter changes it.
	 */
	public MangaDetailBase()
	{
	}

	/**
	 * MangaDetailBaseDao.readEntity builds objects with this constructor. A null downloadState
	 * passed here replaces the field default, so a row with NULL DOWNLOAD_STATE loads as null.
	 */
	public MangaDetailBase(Long id, String mangaId, String name, String author, String cover, String description, String category, String state, Boolean favorites, Integer readSpeed, Long taskTime, Integer downloadState, Integer taskDetailNumber, Integer successNumber)
	{
		this.id = id;
		this.mangaId = mangaId;
		this.name = name;
		this.author = author;
		this.cover = cover;
		this.description = description;
		this.category = category;
		this.state = state;
		this.favorites = favorites;
		this.readSpeed = readSpeed;
		this.taskTime = taskTime;
		this.downloadState = downloadState;
		this.taskDetailNumber = taskDetailNumber;
		this.successNumber = successNumber;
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

	public String getAuthor()
	{
		return author;
	}

	public void setAuthor(String author)
	{
		this.author = author;
	}

	public String getCover()
	{
		return cover;
	}

	public void setCover(String cover)
	{
		this.cover = cover;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getCategory()
	{
		return category;
	}

	public void setCategory(String category)
	{
		this.category = category;
	}

	public String getState()
	{
		return state;
	}

	public void setState(String state)
	{
		this.state = state;
	}

	public Boolean getFavorites()
	{
		return favorites;
	}

	public void setFavorites(Boolean favorites)
	{
		this.favorites = favorites;
	}

	public Integer getReadSpeed()
	{
		return readSpeed;
	}

	public void setReadSpeed(Integer readSpeed)
	{
		this.readSpeed = readSpeed;
	}

	public Long getTaskTime()
	{
		return taskTime;
	}

	public void setTaskTime(Long taskTime)
	{
		this.taskTime = taskTime;
	}

	public Integer getDownloadState()
	{
		return downloadState;
	}

	public void setDownloadState(Integer downloadState)
	{
		this.downloadState = downloadState;
	}

	public Integer getTaskDetailNumber()
	{
		return taskDetailNumber;
	}

	public void setTaskDetailNumber(Integer taskDetailNumber)
	{
		this.taskDetailNumber = taskDetailNumber;
	}

	public Integer getSuccessNumber()
	{
		return successNumber;
	}

	public void setSuccessNumber(Integer successNumber)
	{
		this.successNumber = successNumber;
	}

	public long getStorage()
	{
		return storage;
	}

	/**
	 * Only the in-memory value changes; the DAO never binds storage, so an object freshly loaded
	 * from the table has storage 0.
	 */
	public void setStorage(long storage)
	{
		this.storage = storage;
	}

}
