package com.cytavex.hss.data;

import java.io.Serializable;

/**
 * A runtime library the back end lists: its id, name, type (2 kept in the encrypted store, 98 a
 * bundle of other libraries, else a file), where to fetch it and its MD5.
 */
public class Lib implements Serializable
{
	public String id;
	public String name;
	public int type;
	public String url;
	public String md5;
	public String path;
	public boolean retrieved;
	public boolean encrypted;
	public boolean alwaysSameUrl;
	public String[] sobNames;
	public long startTime;

	public Lib(String id, String name, int type, String url, String md5)
	{
		this.id = id;
		this.name = name;
		this.type = type;
		this.url = url;
		this.md5 = md5;
		// A library listed with its address is fetched from it; else its address is asked for.
		this.alwaysSameUrl = url != null && !url.isEmpty();
	}

	public String getId() { return id; }

	public String getName() { return name; }

	public int getType() { return type; }

	public String getUrl() { return url; }

	public void setUrl(String url) { this.url = url; }

	public String getMd5() { return md5; }

	public void setMd5(String md5) { this.md5 = md5; }

	public String getPath() { return path; }

	public void setPath(String path) { this.path = path; }

	public boolean isRetrieved() { return retrieved; }

	public void setRetrieved(boolean retrieved) { this.retrieved = retrieved; }

	public boolean isEncrypted() { return encrypted; }

	public boolean hasAlwaysSameUrl() { return alwaysSameUrl; }

	public String[] getSobNames() { return sobNames; }

	public void setStartTime(long startTime) { this.startTime = startTime; }

	/** Libraries are the same when their names are. */
	@Override
	public boolean equals(Object o)
	{
		return o instanceof Lib && name.equals(((Lib) o).name);
	}

	@Override
	public int hashCode()
	{
		return name.hashCode();
	}
}
