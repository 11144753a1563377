package com.cytavex.hss.xml;

/**
 * The element and attribute names of the HSS back end's XML replies:
 * <pre>&lt;response&gt;&lt;action name="..."&gt;&lt;respstatus&gt;0&lt;/respstatus&gt;...&lt;/action&gt;&lt;/response&gt;</pre>
 */
public interface DTD
{
	String KEY = "key";
	String EXTERNAL_ID = "externalid";
	String CONFIRMED = "confirmed";
	String URL = "url";
	String MD5 = "md5";
	String LIB = "lib";
	String NAME = "name";
}
