/*
 * Reads the name attribute of an action element and the integer text of a respstatus element from
 * a SAX parse, exposing both through getters. Character data gathers in mSb, which is emptied at
 * every element start, so each element end sees only the text since the latest start tag.
 */
package com.cytavex.hss.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ResponseStatusHandler extends DefaultHandler implements DTD {
	public String action;
	public int responseStatus;

	public StringBuilder mSb = new StringBuilder();
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		mSb.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if(localName.equals("respstatus")){
			// Non-numeric or empty text makes parseInt throw NumberFormatException out of the
			// parse; without a respstatus element, responseStatus keeps its initial 0.
			responseStatus = Integer.parseInt(mSb.toString().trim());
		}
	}

	public String getAction() {
		return action;
	}
	
	public int getResponseStatus() {
		return responseStatus;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		mSb.delete(0, mSb.length());
		
		if(localName.equals("action") && attributes.getValue("name") != null){
			action = attributes.getValue("name");
		}
	}
}
