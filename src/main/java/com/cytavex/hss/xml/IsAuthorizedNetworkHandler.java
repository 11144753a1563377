package com.cytavex.hss.xml;

import org.xml.sax.SAXException;

/**
 * The network confirmation reply: &lt;confirmed&gt;true|false&lt;/confirmed&gt;.
 */
public class IsAuthorizedNetworkHandler extends ResponseStatusHandler
{
	public Boolean confirmed;

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		super.endElement(uri, localName, qName);
		if (localName.equals(CONFIRMED))
			confirmed = Boolean.valueOf(mSb.toString().trim());
	}

	/** null when the reply does not say. */
	public Boolean isConfirmed()
	{
		return confirmed;
	}
}
