/*
 * Entity holding only a nullable row id, mapped by MangaFlagDao.
 */
package com.norlerel.reader.db;

public class MangaFlag
{

	private Long id;

	public MangaFlag()
	{
	}

	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

}
