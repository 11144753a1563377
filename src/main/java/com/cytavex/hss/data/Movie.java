package com.cytavex.hss.data;

import java.util.HashMap;

/**
 * One content of the back end's catalog, as its fields (the catalog's header names them).
 */
public class Movie
{
	public final HashMap<String, String> fields;

	public Movie(HashMap<String, String> fields)
	{
		this.fields = fields;
	}
}
