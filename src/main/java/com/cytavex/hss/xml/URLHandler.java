/*
 * Picks the trimmed text of the url and md5 elements out of the reply. Each stays null when the
 * reply lacks it.
 */
package com.cytavex.hss.xml;

import org.xml.sax.SAXException;

/**
 * A library's address reply: &lt;url&gt; and &lt;md5&gt;.
 */
public class URLHandler extends ResponseStatusHandler
{
	public String url;
	public String md5;

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		super.endElement(uri, localName, qName);
		if (localName.equals(URL))
			url = mSb.toString().trim();
		else if (localName.equals(MD5))
			md5 = mSb.toString().trim();
	}

	public String getUrl()
	{
		return url;
	}

	public String getMD5()
	{
		return md5;
	}
}
