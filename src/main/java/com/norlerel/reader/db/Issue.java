/*
 * Plain entity for one row of the issue table. It holds a nullable row id, an integer index and
 * text content, all as nullable wrappers read and written by IssueDao.
 */
package com.norlerel.reader.db;

public class Issue
{

	private Long id;
	private Integer index;
	private String content;

	public Issue()
	{
	}

	public Issue(Long id, Integer index, String content)
	{
		this.id = id;
		this.index = index;
		this.content = content;
	}

	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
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

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

}
