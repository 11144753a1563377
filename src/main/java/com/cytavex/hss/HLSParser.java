/*
 * Parses HLS m3u8 playlist text, line by line, into variant and alternate-media playlists, media
 * segments and DRM header byte arrays. The constructor keeps the manifest's directory path, which
 * parseLine uses to resolve relative URIs. parse decodes a byte array as UTF-8 and feeds each line
 * to parseLine, which works as a small state machine: #EXTINF and #EXT-X-STREAM-INF set a flag, so
 * the next non-tag line is taken as a segment or variant URI. parseAttributes splits tag
 * attributes into a map. Results build up in the public lists and map across calls.
 */
package com.cytavex.hss;

import android.net.Uri;
import android.text.TextUtils;

import com.cytavex.tools.security.utils.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

public class HLSParser
{
    /**
     * Manifest directory with a trailing slash, prefixed to relative URIs.
     */
    public String basePath = null;
	/**
	 * Set by #EXTINF so the next URI line becomes a segment, and cleared after any non-tag line.
	 */
	public boolean inSegmentBlock = false;
	/**
	 * Set by #EXT-X-STREAM-INF. While it is set, bandwidth, width and height hold that tag's
	 * values for the next URI line, which becomes a variant playlist.
	 */
	public boolean inStreamInfBlock = false;
	public long bandwidth = 0;
	public int width = 0;
	public int height = 0;
	public Uri manifestUri = null;
	/**
	 * Counter shared by media and variant playlists for qualityIndex and globalIndex. It starts at
	 * 1 and goes up once per playlist added.
	 */
	public int nextQualityIndex = 1;

    public ArrayList< HSSDownloadPlaylist > playlists = new ArrayList<HSSDownloadPlaylist>();
	public ArrayList< HSSDownloadSegment > segments = new ArrayList<HSSDownloadSegment>();

	/**
	 * Entries under 2 come from #EXT-X-DXDRMINFO and from #EXT-X-KEY tags with the matching
	 * KEYFORMAT. Entries under 3 are other key URIs stored as bytes.
	 */
	public HashMap< Integer, ArrayList< byte[] > > drm_headers = new HashMap<Integer, ArrayList<byte[]>>(); // key is type key_systems


	public HLSParser( String path ) {
		manifestUri = Uri.parse( path );
		basePath = manifestUri.getPath();
		if ( basePath.indexOf( ".m3u8" ) < 0 ) {
			throw new IllegalArgumentException( "Manifest must have a .m3u8 in URL" );
		}
		// Keeps everything up to and including the last slash, e.g. /live/main.m3u8 becomes
		// /live/.
		basePath = basePath.substring( 0, basePath.lastIndexOf( '/' ) + 1 );
	}

    /**
     * Returns false if any exception escapes parsing or decoding, after printing its stack trace.
     * Lines parsed before the failure stay in the lists and map.
     */
    public boolean parse( byte[] data )
    {
        BufferedReader br = null;
        InputStream is = null;
        Reader r = null;
        boolean result;

        try
        {
            is = new ByteArrayInputStream( data );
            r = new InputStreamReader( is, "UTF-8" );
            br = new BufferedReader( r );
            String line;
            while ( ( line = br.readLine() ) != null )
            {
                parseLine( line );
            }
            result = true;
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            result = false;
        }
        finally
        {
            // Each stream is closed in its own try, so a failure closing one does not stop the
            // others from closing.
            try
            {
                if ( br != null )
                {
                    br.close();
                }
            }
            catch ( Throwable t )
            {
            }
            try
            {
                if ( r != null )
                {
                    r.close();
                }
            }
            catch ( Throwable t )
            {
            }
            try
            {
                if ( is != null )
                {
                    is.close();
                }
            }
            catch ( Throwable t )
            {
            }
        }

        return result;
    }

    /**
     * Empty lines and unlisted tags are ignored and leave both block flags as they are, so a URI
     * still pairs with its #EXTINF even when such lines come between them.
     */
    public final void parseLine( String line ) throws IOException
    {
        if ( TextUtils.isEmpty( line ) )
        {
            return;
        }

        if ( line.startsWith( "#EXT" ) )
        {
            if ( line.startsWith( "#EXT-X-DXDRMINFO:" ) )
            {
                HashMap< String, String > params = new HashMap< String, String >();
                if ( parseAttributes( line, params ) )
                {
                    String header = params.get( "HEADER" );
                    if ( header != null )
                    {
                        // Only the presence of HEADER is checked before its value is
                        // Base64-decoded.
                        byte[] headerBin = Base64.decode( params.get( "HEADER" ) );
                        ArrayList< byte[] > headers = drm_headers.get( 2 );
                        if ( headers == null )
                        {
                            headers = new ArrayList< byte[] >();
                            drm_headers.put( 2, headers );
                        }
                        headers.add( headerBin );
                    }
                }

            }
            else if ( line.startsWith( "#EXT-X-KEY:" ) )
            {
                HashMap< String, String > params = new HashMap< String, String >();
                if ( parseAttributes( line, params ) )
                {
                    String keyFormat =  params.get( "KEYFORMAT" );
                    // Only a KEYFORMAT containing this identifier, compared in upper case, takes
                    // the DRM-INFO path. Every other key, including one without KEYFORMAT, goes to
                    // the list under 3.
                    if (  keyFormat != null && keyFormat.toUpperCase().contains( "99D4007A-0283-4A8A-95F0-0578006354F0" ) )
                    {
                        String uri = params.get( "URI" );
                        int i = uri.indexOf( "DRM-INFO=" );
                        // A URI without DRM-INFO= stores nothing. Otherwise the Base64 text after
                        // the marker is decoded.
                        if ( i >= 0 )
                        {
                            i += "DRM-INFO=".length();
                            byte[] drmKey = Base64.decode( uri.substring( i ) );

                            // second decoding
                            String drmInfoXml = new String( drmKey, "UTF-16" );
                            // The decoded bytes are read as UTF-16 text and searched for this
                            // ProtectionHeader. The closing tag is searched for from the opening
                            // tag onward, so an earlier closing tag is not matched.
                            int headerStart = drmInfoXml.indexOf( "<Protection><ProtectionHeader SystemID=\"9a04f079-9840-4286-ab92-e65be0885f95\">" );
                            int headerEnd = drmInfoXml.indexOf( "</ProtectionHeader>", headerStart >= 0 ? headerStart : 0 );
                            // If either tag is missing, nothing is stored.
                            if ( headerStart >= 0 && headerEnd >= 0 )
                            {
                                // 78 is the length of the prefix:
                                // "<Protection><ProtectionHeader SystemID=\"9a04f079-9840-4286-ab92-e65be0885f95\">"
                                byte[] fairplayHeader = Base64.decode( drmInfoXml.substring( headerStart+78, headerEnd ).getBytes("UTF-8") );

                                ArrayList< byte[] > headers = drm_headers.get( 2 );
                                if ( headers == null )
                                {
                                    headers = new ArrayList< byte[] >();
                                    drm_headers.put( 2, headers );
                                }
                                headers.add( fairplayHeader );
                            }
                        }
                    }
                    else
                    {
                        ArrayList< byte[] > headers = drm_headers.get( 3 );
                        if ( headers == null )
                        {
                            headers = new ArrayList< byte[] >();
                            drm_headers.put( 3, headers );
                        }
                        String uri = params.get( "URI" );
                        // a key without URI (e.g. METHOD=NONE) has nothing to store
                        if ( uri != null )
                        {
                            // Relative key URIs get only basePath, so they are stored as paths
                            // with no scheme or host, unlike playlist URIs.
                            if ( uri.startsWith( "http" ) == false ) {
                                uri = basePath+uri;
                            }
                            // Encoded with the platform default charset.
                            byte[] key = uri.getBytes();
                            headers.add( key );
                        }
                    }
                }

            }
            else if ( line.startsWith( "#EXTINF:" ) )
            {
                inSegmentBlock = true;
            }
            else if ( line.startsWith( "#EXT-X-STREAM-INF:" ) )
            {
                // Values are reset first, so a tag lacking BANDWIDTH or RESOLUTION does not
                // inherit the previous variant's values.
                inStreamInfBlock = true;
                bandwidth = 0;
                width = 0;
                height = 0;
                HashMap< String, String > params = new HashMap< String, String >();
                if ( parseAttributes( line, params ) )
                {
                    String bandwidthStr = params.get( "BANDWIDTH" );
                    if ( bandwidthStr != null )
                    {
                        try
                        {
                            bandwidth = Long.parseLong( bandwidthStr );
                        }
                        catch ( NumberFormatException nfe )
                        {
                            bandwidth = 0;
                        }
                    }
                    String resolutionStr = params.get( "RESOLUTION" );
                    if ( resolutionStr != null )
                    {
                        // 1280x720 gives width 1280 and height 720. A value of 1280 alone sets
                        // width 1280, then indexing resolutions[1] throws and the swallowed
                        // exception leaves height 0.
                        String[] resolutions = resolutionStr.split( "x" );
                        try
                        {
                            width = Integer.parseInt( resolutions[ 0 ] );
                            height = Integer.parseInt( resolutions[ 1 ] );
                        }
                        catch ( Exception e )
                        {
                        }
                    }
                }
            }
            else if ( line.startsWith( "#EXT-X-MEDIA:" ) )
            {
                HashMap< String, String > params = new HashMap< String, String >();
                if ( parseAttributes( line, params ) )
                {
                    String src = params.get( "URI" );
                    if ( src != null )
                    {
                        if ( src.startsWith( "http" ) == false )
                        {
                            // Relative media URIs become absolute, using the manifest's scheme and
                            // encoded authority plus basePath.
                            src = manifestUri.getScheme()+"://"+manifestUri.getEncodedAuthority()+basePath+src;
                        }

                        HSSDownloadPlaylist item = new HSSDownloadPlaylist();
                        item.download = true;
                        // index -1 marks alternate media, while a variant's index is its position
                        // in playlists.
                        item.index = -1;
                        item.globalIndex = item.qualityIndex = nextQualityIndex;
                        item.type = params.get( "TYPE" );
                        item.url = src;

                        playlists.add( item );
                        nextQualityIndex++;
                    }
                }
            }
        }
        else
        {
            // Non-tag lines are URIs. A URI following neither #EXTINF nor #EXT-X-STREAM-INF is
            // dropped.
            if ( inSegmentBlock )
            {
                // it is a sub item
                String url = line;
                // Segment URLs get basePath only, while originalUri keeps the line as written.
                if ( line.startsWith( "http" ) == false )
                {
                    url = basePath+line;
                }
                // A segment's index is its position in segments at the time it is added.
                HSSDownloadSegment segment = new HSSDownloadSegment( url, segments.size() );
                segment.originalUri = line;
                segments.add( segment );
            }
            else if ( inStreamInfBlock )
            {
                if ( line.startsWith( "http" ) == false )
                {
                    line = manifestUri.getScheme()+"://"+manifestUri.getEncodedAuthority()+basePath+line;
                }

                HSSDownloadPlaylist item = new HSSDownloadPlaylist();
                // index counts every playlist already added, media entries included.
                item.index = playlists.size();
                item.url = line;
                item.type = "video";
                item.bitrate = bandwidth;
                item.width = width;
                item.height = height;
                item.globalIndex = item.qualityIndex = nextQualityIndex;

                playlists.add( item );
                nextQualityIndex++;
            }
            // Both flags clear after every URI line, so each tag claims only the single URI that
            // follows it.
            inSegmentBlock = false;
            inStreamInfBlock = false;
        }
    }


    /**
     * Parse a line of m3u8 and fill a map containing properties.
     */
    public final boolean parseAttributes( String line, HashMap< String, String > props )
    {
        // Text after the first colon is split on commas, then each item is split at its first
        // equals sign. For example, BANDWIDTH=800000,RESOLUTION=640x360 gives two entries.
        int startIndex = line.indexOf( ":" );
        if ( startIndex >= 0 )
        {
            startIndex += 1;
            String rest = line.substring( startIndex ).trim();
            String[] items = rest.split( "," );
            for ( String item : items )
            {
                int equalIndex = item.indexOf( "=" );
                // Items with no equals sign, or one at position 0, are skipped, and a repeated key
                // overwrites the earlier value.
                if ( equalIndex > 0 )
                {
                    String value = item.substring( equalIndex+1 );
                    if ( value.startsWith( "\"" ) )
                    {
                        // A quoted value loses its first and last characters and is URL-decoded.
                        // '+' is first escaped to %2B so it stays a plus instead of becoming a
                        // space. A bad % escape throws IllegalArgumentException, which parse
                        // catches.
                        value = URLDecoder.decode( value.substring( 1, value.length() -1 ).replace( "+", "%2B" ) );
                    }
                    props.put( item.substring( 0, equalIndex ), value );
                }
            }
        }
        else
        {
            // Returns false only when the line has no colon, and props is then left unchanged.
            return false;
        }
        return true;
    }
}
