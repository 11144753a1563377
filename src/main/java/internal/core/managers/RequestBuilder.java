package internal.core.managers;

import java.util.Map;

/**
 * Writes the XML body of a request to the HSS back end: one action with its name, an optional
 * item name and its parameters.
 * <pre>&lt;request&gt;&lt;action name="login"&gt;&lt;param name="login"&gt;...&lt;/param&gt;&lt;/action&gt;&lt;/request&gt;</pre>
 */
public class RequestBuilder
{
	public byte[] build(String action, String name, Map<String, String> params)
	{
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><request><action name=\"");
		xml.append(escape(action)).append('"');
		if (name != null)
			xml.append(" item=\"").append(escape(name)).append('"');
		xml.append('>');
		if (params != null)
			for (Map.Entry<String, String> p : params.entrySet())
				if (p.getValue() != null)
					xml.append("<param name=\"").append(escape(p.getKey())).append("\">").append(escape(p.getValue())).append("</param>");
		xml.append("</action></request>");
		return xml.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	public static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
