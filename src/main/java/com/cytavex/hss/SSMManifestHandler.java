/*
 * Parses a Smooth Streaming manifest with SAX into download playlists. Each QualityLevel becomes a
 * playlist, added both to playlists and to the current stream's streamLevels. The stream's c
 * elements expand into fragments, each a start time and a duration. When the StreamIndex closes,
 * every level of that stream gets one segment per fragment. Element text gathers in text between a
 * start tag and an end tag, and it is read only for ProtectionHeader, whose Base64 body becomes
 * drmHeader.
 */
package com.cytavex.hss;

import android.net.Uri;

import com.cytavex.tools.security.utils.Base64;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * Reads a Smooth Streaming manifest into one playlist per quality level of each stream, with a
 * segment per fragment (its uri the path of the stream's Url, with the level's bitrate and the
 * fragment's start time filled in), and the protection header with its system id.
 */
public class SSMManifestHandler extends DefaultHandler
{
	public final ArrayList<HSSDownloadPlaylist> playlists = new ArrayList<HSSDownloadPlaylist>();
	public byte[] drmHeader = null;
	public String systemId = null;

	public final String basePath;
	public String streamType = null;
	/**
	 * This is the stream's Url template. While it is null, closing the stream gives its levels no
	 * segments.
	 */
	public String urlPattern = null;
	public ArrayList<HSSDownloadPlaylist> streamLevels = new ArrayList<HSSDownloadPlaylist>();
	public ArrayList<long[]> fragments = new ArrayList<long[]>();
	/**
	 * This is where the next fragment starts when its c element has no t: the end of the previous
	 * fragment. So t=0, d=20000000 followed by a bare c starts at 20000000.
	 */
	public long nextTime = 0;
	public StringBuilder text = new StringBuilder();

	public SSMManifestHandler(String manifestUrl)
	{
		String path = Uri.parse(manifestUrl).getPath();
		// Keeps the path up to and including the last slash, so "/v/a.ism/Manifest" gives
		// "/v/a.ism/". The host is not kept.
		basePath = path.substring(0, path.lastIndexOf('/') + 1);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		String name = localName != null && localName.length() > 0 ? localName : qName;
		text.setLength(0);
		if (name.equals("StreamIndex")) {
			streamType = attributes.getValue("Type");
			urlPattern = attributes.getValue("Url");
			streamLevels.clear();
			fragments.clear();
			nextTime = 0;
		} else if (name.equals("QualityLevel")) {
			HSSDownloadPlaylist level = new HSSDownloadPlaylist();
			level.download = true;
			level.type = streamType;
			level.bitrate = DashManifestHandler.parseLong(attributes.getValue("Bitrate"));
			level.width = (int) DashManifestHandler.parseLong(attributes.getValue("MaxWidth"));
			level.height = (int) DashManifestHandler.parseLong(attributes.getValue("MaxHeight"));
			// index counts from 0, while globalIndex and qualityIndex count from 1, all across
			// every stream. The third level read gets index 2 and globalIndex 3.
			level.index = playlists.size();
			level.globalIndex = level.qualityIndex = playlists.size() + 1;
			level.url = basePath;
			streamLevels.add(level);
			playlists.add(level);
		} else if (name.equals("c")) {
			String t = attributes.getValue("t");
			long time = t != null ? Long.parseLong(t) : nextTime;
			long duration = DashManifestHandler.parseLong(attributes.getValue("d"));
			// A repeat count below 1 still adds one fragment.
			long repeat = Math.max(1, DashManifestHandler.parseLong(attributes.getValue("r")));
			for (long i = 0; i < repeat; i++) {
				fragments.add(new long[] { time, duration });
				time += duration;
			}
			nextTime = time;
		} else if (name.equals("ProtectionHeader")) {
			systemId = attributes.getValue("SystemID");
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
		String name = localName != null && localName.length() > 0 ? localName : qName;
		if (name.equals("ProtectionHeader")) {
			try {
				drmHeader = Base64.decode(text.toString().trim());
			} catch (Exception e) {
				HSSLog.w("SSMManifestHandler", "bad protection header: " + e.getMessage());
			}
		} else if (name.equals("StreamIndex") && urlPattern != null) {
			for (HSSDownloadPlaylist level : streamLevels) {
				level.segments = new ArrayList<HSSDownloadSegment>();
				for (long[] fragment : fragments) {
					// With bitrate 500000 and start 20000000,
					// "QualityLevels({bitrate})/Fragments(video={start time})" becomes
					// "QualityLevels(500000)/Fragments(video=20000000)". A duration of 20000000
					// gives 2000 ms.
					String relative = urlPattern.replace("{bitrate}", String.valueOf(level.bitrate))
							.replace("{Bitrate}", String.valueOf(level.bitrate)).replace("{start time}", String.valueOf(fragment[0]))
							.replace("{start_time}", String.valueOf(fragment[0]));
					HSSDownloadSegment segment = new HSSDownloadSegment(basePath + relative, level.segments.size());
					segment.originalUri = relative;
					// Smooth Streaming times are in units of 100 ns.
					segment.duration = fragment[1] / 10000;
					level.segments.add(segment);
				}
			}
		}
		text.setLength(0);
	}
}
