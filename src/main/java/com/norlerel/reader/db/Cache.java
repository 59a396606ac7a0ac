/*
 * Plain entity for one row of the table handled by CacheDao: an id, a name, a raw byte payload, a
 * time string and a tag. Each value is stored exactly as given, with no checks.
 */
package com.norlerel.reader.db;

public class Cache
{

	private Long id;
	private String name;
	/**
	 * The array is stored and returned by reference, so the caller and the entity share it.
	 */
	private byte[] object;
	private String time;
	private String tag;

	public Cache()
	{
	}

	public Cache(Long id, String name, byte[] object, String time, String tag)
	{
		this.id = id;
		this.name = name;
		this.object = object;
		this.time = time;
		this.tag = tag;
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

	public byte[] getObject()
	{
		return object;
	}

	public void setObject(byte[] object)
	{
		this.object = object;
	}

	public String getTime()
	{
		return time;
	}

	public void setTime(String time)
	{
		this.time = time;
	}

	public String getTag()
	{
		return tag;
	}

	public void setTag(String tag)
	{
		this.tag = tag;
	}

}
