/*
 * Works as a SAX handler. startElement opens playlists, templates and timelines and records
 * protection types, characters gathers element text, and endElement stores BaseURL and protection
 * headers and, when a Representation closes, turns its template or base url into segments. State
 * passes between these callbacks through the public fields, so it depends on document order: the
 * duration from MPD or Period, and the AdaptationSet's type and template, must come before the
 * Representations that use them. The last BaseURL closed, wherever it sat, is the base for every
 * later segment url.
 */
package com.cytavex.hss;

import android.net.Uri;

import com.cytavex.tools.security.utils.Base64;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads a DASH manifest into one playlist per representation, each with its segments (the
 * initialization segment first), and the DRM headers of its content protections by protection
 * type (2 PlayReady, 5 Widevine). Segments come from a SegmentTemplate (with $Number$ or a
 * SegmentTimeline's $Time$), a SegmentList, or the representation's BaseURL as one file; their
 * uris are the paths of their addresses, resolved against the manifest's.
 */
public class DashManifestHandler extends DefaultHandler
{
	public final ArrayList<HSSDownloadPlaylist> playlists = new ArrayList<HSSDownloadPlaylist>();
	/**
	 * Headers of one type keep document order, and duplicates are kept.
	 */
	public final HashMap<Integer, ArrayList<byte[]>> drm_headers = new HashMap<Integer, ArrayList<byte[]>>();
	/**
	 * Set by any ContentProtection, even one whose scheme gives type 0.
	 */
	public boolean protectedContent = false;

	public final Uri manifestUri;
	/**
	 * A Period with a duration replaces the MPD's value, so with several periods the last such
	 * Period wins.
	 */
	public double presentationSeconds = 0;
	public String baseUrl = "";
	public String adaptationType = null;
	/**
	 * Null outside a Representation, which makes Initialization and SegmentURL there be ignored.
	 */
	public HSSDownloadPlaylist current = null;
	public String representationId = null;
	public long bandwidth = 0;
	public HashMap<String, String> template = null;
	/**
	 * Each entry is {t, or -1 when absent; d; r} from one S element.
	 */
	public ArrayList<long[]> timeline = null;
	public int protectionType = 0;
	/**
	 * Cleared at every start and end tag, so endElement sees only the text after the element's
	 * last child tag.
	 */
	public StringBuilder text = new StringBuilder();

	public DashManifestHandler(String manifestUrl)
	{
		manifestUri = Uri.parse(manifestUrl);
	}

	public boolean isProtected()
	{
		return protectedContent;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		// A parser without namespaces gives an empty localName, so the prefix is cut from qName:
		// cenc:pssh gives pssh, and a name with no colon stays whole because indexOf returns -1.
		String name = localName != null && localName.length() > 0 ? localName : qName.substring(qName.indexOf(':') + 1);
		text.setLength(0);
		if (name.equals("MPD")) {
			presentationSeconds = parseDuration(attributes.getValue("mediaPresentationDuration"));
		} else if (name.equals("Period") && attributes.getValue("duration") != null) {
			presentationSeconds = parseDuration(attributes.getValue("duration"));
		} else if (name.equals("AdaptationSet")) {
			adaptationType = type(attributes.getValue("contentType"), attributes.getValue("mimeType"));
			template = null;
		} else if (name.equals("Representation")) {
			current = new HSSDownloadPlaylist();
			current.download = true;
			current.url = manifestUri.getPath();
			// Indexes follow document order: the first Representation gets index 0 and globalIndex
			// and qualityIndex 1.
			current.globalIndex = current.qualityIndex = playlists.size() + 1;
			current.index = playlists.size();
			// The AdaptationSet's type wins when known; otherwise the Representation's mimeType
			// decides.
			current.type = type(adaptationType, attributes.getValue("mimeType"));
			current.bitrate = parseLong(attributes.getValue("bandwidth"));
			// A missing or malformed width or height gives 0, as for audio.
			current.width = (int) parseLong(attributes.getValue("width"));
			current.height = (int) parseLong(attributes.getValue("height"));
			current.segments = new ArrayList<HSSDownloadSegment>();
			representationId = attributes.getValue("id");
			bandwidth = current.bitrate;
			playlists.add(current);
		} else if (name.equals("SegmentTemplate")) {
			template = new HashMap<String, String>();
			for (int i = 0; i < attributes.getLength(); i++)
				template.put(attributes.getLocalName(i).length() > 0 ? attributes.getLocalName(i) : attributes.getQName(i), attributes.getValue(i));
			// A new template drops the previous timeline; a SegmentTimeline inside it builds a
			// fresh one.
			timeline = null;
		} else if (name.equals("SegmentTimeline")) {
			timeline = new ArrayList<long[]>();
		} else if (name.equals("S") && timeline != null) {
			String t = attributes.getValue("t");
			// A missing d or r counts as 0; r of 0 means a single segment.
			timeline.add(new long[] { t != null ? Long.parseLong(t) : -1, parseLong(attributes.getValue("d")), parseLong(attributes.getValue("r")) });
		} else if (name.equals("Initialization") && current != null && attributes.getValue("sourceURL") != null) {
			// Segments added here are resolved at once against the current baseUrl.
			addSegment(attributes.getValue("sourceURL"), 0);
		} else if (name.equals("SegmentURL") && current != null) {
			addSegment(attributes.getValue("media"), 0);
		} else if (name.equals("ContentProtection")) {
			protectedContent = true;
			String scheme = attributes.getValue("schemeIdUri");
			// Any other scheme gives 0, which still marks the content protected but keeps its
			// headers out of drm_headers.
			protectionType = scheme == null ? 0 : scheme.toLowerCase().contains("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed") ? 5
					: scheme.toLowerCase().contains("9a04f079-9840-4286-ab92-e65be0885f95") ? 2 : 0;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		String name = localName != null && localName.length() > 0 ? localName : qName.substring(qName.indexOf(':') + 1);
		String value = text.toString().trim();
		if (name.equals("BaseURL")) {
			// A later BaseURL replaces the earlier value rather than resolving against it.
			baseUrl = value;
		} else if ((name.equals("pssh") || name.equals("pro")) && protectionType != 0 && value.length() > 0) {
			try {
				ArrayList<byte[]> headers = drm_headers.get(protectionType);
				if (headers == null) {
					headers = new ArrayList<byte[]>();
					drm_headers.put(protectionType, headers);
				}
				// A header that fails to decode is logged and skipped, and the other headers of
				// that type are kept.
				headers.add(Base64.decode(value));
			} catch (Exception e) {
				HSSLog.w("DashManifestHandler", "bad protection header: " + e.getMessage());
			}
		} else if (name.equals("Representation")) {
			// A template comes first; without one, a Representation that got no Initialization or
			// SegmentURL segments becomes a single segment, the base url itself.
			if (current != null && template != null)
				addTemplateSegments();
			else if (current != null && current.segments.isEmpty() && baseUrl.length() > 0)
				addSegment("", 0);
			current = null;
		} else if (name.equals("AdaptationSet")) {
			template = null;
		}
		text.setLength(0);
	}

	public void addTemplateSegments()
	{
		// The initialization segment comes first, filled with number 0 and time 0.
		if (template.get("initialization") != null)
			addSegment(fill(template.get("initialization"), 0, 0), 0);
		String media = template.get("media");
		if (media == null)
			return;
		// Without a timescale, durations count as seconds (timescale 1); startNumber defaults to
		// 1.
		long timescale = template.get("timescale") != null ? parseLong(template.get("timescale")) : 1;
		long number = template.get("startNumber") != null ? parseLong(template.get("startNumber")) : 1;
		if (timeline != null) {
			long time = 0;
			for (long[] s : timeline) {
				// An S without t continues from the end of the previous segment.
				if (s[0] >= 0)
					time = s[0];
				// An S yields r+1 segments: t=0, d=4000, r=2 at timescale 1000 gives times 0, 4000
				// and 8000, each 4000 ms long, numbered 1, 2 and 3 by default.
				for (long r = 0; r <= s[2]; r++) {
					addSegment(fill(media, number++, time), s[1] * 1000 / timescale);
					time += s[1];
				}
			}
		} else {
			// The count comes from the presentation length: 61 s at timescale 1 with duration 6
			// gives ceil(10.17) = 11 segments, each 6000 ms, with $Time$ equal to i * duration.
			long duration = parseLong(template.get("duration"));
			// A missing or zero duration adds no media segments, leaving only the initialization
			// segment.
			if (duration <= 0)
				return;
			long count = (long) Math.ceil(presentationSeconds * timescale / duration);
			for (long i = 0; i < count; i++)
				addSegment(fill(media, number + i, i * duration), duration * 1000 / timescale);
		}
	}

	public String fill(String pattern, long number, long time)
	{
		// Only these four exact identifiers are replaced; any other $…$ text stays as written.
		return pattern.replace("$RepresentationID$", representationId != null ? representationId : "")
				.replace("$Bandwidth$", String.valueOf(bandwidth)).replace("$Number$", String.valueOf(number))
				.replace("$Time$", String.valueOf(time));
	}

	public void addSegment(String relative, long durationMs)
	{
		// The base resolves against the manifest url and the segment against the base: manifest
		// /a/m.mpd, BaseURL v/ and media s1.m4s give /a/v/s1.m4s.
		java.net.URI base = java.net.URI.create(manifestUri.toString()).resolve(baseUrl);
		Uri resolved = Uri.parse((relative.length() > 0 ? base.resolve(relative) : base).toString());
		// Only path and query are kept, still encoded, so scheme and host are dropped.
		String path = resolved.getEncodedPath() + (resolved.getEncodedQuery() != null ? "?" + resolved.getEncodedQuery() : "");
		// The segment's position in its playlist is its index, so an initialization segment added
		// first gets 0.
		HSSDownloadSegment segment = new HSSDownloadSegment(path, current.segments.size());
		// The unresolved name is kept as well; an empty string marks the base url used whole.
		segment.originalUri = relative;
		segment.duration = durationMs;
		current.addSegment(segment);
	}

	public static String type(String contentType, String mimeType)
	{
		// contentType is preferred; mimeType video/mp4 gives video, and anything that is neither
		// video nor audio, such as application/mp4, counts as text.
		String t = contentType != null ? contentType : mimeType;
		if (t == null)
			return null;
		return t.startsWith("video") ? "video" : t.startsWith("audio") ? "audio" : "text";
	}

	public static long parseLong(String value)
	{
		try {
			return value == null ? 0 : Long.parseLong(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * An ISO 8601 duration such as PT1H2M3.5S, in seconds.
	 */
	public static double parseDuration(String value)
	{
		if (value == null)
			return 0;
		// Only days, hours, minutes and seconds are read: P1DT30M gives 86400 + 1800 = 88200,
		// while text with years or months does not match and gives 0.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("P(?:(\\d+)D)?T?(?:(\\d+)H)?(?:(\\d+)M)?(?:([\\d.]+)S)?").matcher(value);
		if (!m.matches())
			return 0;
		return (m.group(1) != null ? Double.parseDouble(m.group(1)) * 86400 : 0) + (m.group(2) != null ? Double.parseDouble(m.group(2)) * 3600 : 0)
				+ (m.group(3) != null ? Double.parseDouble(m.group(3)) * 60 : 0) + (m.group(4) != null ? Double.parseDouble(m.group(4)) : 0);
	}
}
