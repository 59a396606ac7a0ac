/*
 * Plain entity for one row of the tags table, filled and read by TagsDao. id is a Long, matching
 * the DAO key. type and sourceId are primitives because their columns are NOT NULL, so they
 * default to 0 when unset.
 */
package com.norlerel.reader.db;

public class Tags
{

	private Long id;
	private String name;
	private String cover;
	private int type;
	private int sourceId;

	public Tags()
	{
	}

	public Tags(Long id, String name, String cover, int type, int sourceId)
	{
		this.id = id;
		this.name = name;
		this.cover = cover;
		this.type = type;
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

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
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
