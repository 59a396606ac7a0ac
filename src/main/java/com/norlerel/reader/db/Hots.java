/*
 * Data holder for one hots row; every field is boxed because every column is nullable, and HotsDao
 * fills and reads it in column order.
 */
package com.norlerel.reader.db;

public class Hots
{

	private Long id;
	private String mangaId;
	private String name;
	private String cover;
	private String author;
	/**
	 * Long, to match the nullable INTEGER RANK column; it is null when no rank was stored.
	 */
	private Long rank;

	public Hots()
	{
	}

	/**
	 * Arguments follow the column order in which HotsDao.readEntity passes them.
	 */
	public Hots(Long id, String mangaId, String name, String cover, String author, Long rank)
	{
		this.id = id;
		this.mangaId = mangaId;
		this.name = name;
		this.cover = cover;
		this.author = author;
		this.rank = rank;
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

	public Long getRank()
	{
		return rank;
	}

	public void setRank(Long rank)
	{
		this.rank = rank;
	}

}
