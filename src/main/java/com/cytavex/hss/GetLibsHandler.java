/*
 * Builds the list of libs, in reply order, while the SAX parse of the library list runs; getLibs
 * returns the same list the parse fills.
 */
package com.cytavex.hss;

import com.cytavex.hss.data.Lib;
import com.cytavex.hss.xml.ResponseStatusHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import java.util.ArrayList;
import java.util.List;

/**
 * The library list reply: &lt;lib id="" name="" type="" url="" md5=""/&gt; each.
 */
public class GetLibsHandler extends ResponseStatusHandler
{
	public final List<Lib> libs = new ArrayList<Lib>();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		// Every element goes to the superclass first.
		super.startElement(uri, localName, qName, attributes);
		if (localName.equals(LIB))
		{
			// A missing type gives 0; a type that is not an integer makes Integer.parseInt throw
			// NumberFormatException out of startElement.
			String type = attributes.getValue("type");
			libs.add(new Lib(attributes.getValue("id"), attributes.getValue(NAME), type == null ? 0 : Integer.parseInt(type),
					attributes.getValue(URL), attributes.getValue(MD5)));
		}
	}

	public List<Lib> getLibs()
	{
		return libs;
	}
}
