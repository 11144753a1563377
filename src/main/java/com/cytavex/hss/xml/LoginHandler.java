/*
 * Collects the login reply's external id and its named keys as SAX events arrive, on top of the
 * status handling of its parent.
 */
package com.cytavex.hss.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import java.util.HashMap;

/**
 * The login reply: the account's external id and its keys (&lt;key name="..."&gt;value&lt;/key&gt;).
 */
public class LoginHandler extends ResponseStatusHandler
{
	public String externalId;
	public HashMap<String, String> keys = new HashMap<String, String>();
	/**
	 * Holds the name from the last key start tag. It is null when that tag had no name attribute,
	 * and such a key is skipped.
	 */
	public String keyName;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);
		if (localName.equals(KEY))
			keyName = attributes.getValue(NAME);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		super.endElement(uri, localName, qName);
		// A repeated key name replaces the earlier value.
		if (localName.equals(EXTERNAL_ID))
			externalId = mSb.toString().trim();
		else if (localName.equals(KEY) && keyName != null)
			keys.put(keyName, mSb.toString().trim());
	}

	public String getExternalId()
	{
		return externalId;
	}

	public HashMap<String, String> getKeys()
	{
		return keys;
	}
}
