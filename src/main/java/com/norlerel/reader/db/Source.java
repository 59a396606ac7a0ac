/*
 * Plain entity for one row of the source table, read and written by SourceDao through its
 * all-field constructor and setters. The boxed fields may be null and map to nullable columns.
 * bookCount is a primitive because its column is NOT NULL.
 */
package com.norlerel.reader.db;

public class Source
{

	/**
	 * Held as an Integer, while SourceDao keys on Long: getKey widens it and updateKeyAfterInsert
	 * narrows the row id back into it.
	 */
	private Integer id;
	private Integer index;
	private String name;
	private String country;
	private String description;
	private String webSite;
	/**
	 * Being a primitive, a new Source holds 0 here unless it is set.
	 */
	private long bookCount;
	private Integer homeType;

	public Source()
	{
	}

	public Source(Integer id, Integer index, String name, String country, String description, String webSite, long bookCount, Integer homeType)
	{
		this.id = id;
		this.index = index;
		this.name = name;
		this.country = country;
		this.description = description;
		this.webSite = webSite;
		this.bookCount = bookCount;
		this.homeType = homeType;
	}

	public Integer getId()
	{
		return id;
	}

	public void setId(Integer id)
	{
		this.id = id;
	}

	public Integer getIndex()
	{
		return index;
	}

	public void setIndex(Integer index)
	{
		this.index = index;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getCountry()
	{
		return country;
	}

	public void setCountry(String country)
	{
		this.country = country;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getWebSite()
	{
		return webSite;
	}

	public void setWebSite(String webSite)
	{
		this.webSite = webSite;
	}

	public long getBookCount()
	{
		return bookCount;
	}

	public void setBookCount(long bookCount)
	{
		this.bookCount = bookCount;
	}

	public Integer getHomeType()
	{
		return homeType;
	}

	public void setHomeType(Integer homeType)
	{
		this.homeType = homeType;
	}

}
