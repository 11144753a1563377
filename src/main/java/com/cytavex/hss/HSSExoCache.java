/*
 * Serves already downloaded HLS playlists and segments to ExoPlayer through the Cache interface
 * without writing anything itself. The constructor builds cacheEntries from the download's
 * playlists, keyed by URL or by "URL:rangeStart". startReadWriteNonBlocking and getContentMetadata
 * look a requested key up in that map and map a hit to a file named pl_<globalIndex> or
 * seg_<pl_index>_<index> in downloadFolder. Most other Cache methods only log and report an empty
 * cache, so the player sees data only through those two lookups.
 */
package com.cytavex.hss;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheSpan;
import com.google.android.exoplayer2.upstream.cache.ContentMetadata;
import com.google.android.exoplayer2.upstream.cache.ContentMetadataMutations;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.NavigableSet;
import java.util.Set;

public class HSSExoCache implements Cache {

    /**
     * Maps a playlist URL, a segment URI, or "segmentURI:rangeStart" to the HSSDownloadPlaylist or
     * HSSDownloadSegment whose file holds that content; the lookups tell the two value types apart
     * with instanceof.
     */
    public HashMap<String, Object>cacheEntries = new HashMap<String, Object>();
    /**
     * The constructor replaces this with the download's own list, which can be null when loading
     * failed.
     */
    public List<HSSDownloadPlaylist>playlists = new ArrayList<HSSDownloadPlaylist>();
    public HSSDownload download;
    /**
     * Base directory of the pl_ and seg_ files; stays null when the constructor gets a null
     * download.
     */
    public String downloadFolder;
    
    
    public HSSExoCache(HSSDownload download) {
	this.download = download;
	if (this.download != null) {
	    HSSLog.d("HSSExoCache", "preload for download " + this.download.getId());
	    downloadFolder = this.download.getDownloadFolder();
	    this.download.getStreamUrl();
	    // Playlists are loaded through the manager only when the download does not hold them yet,
	    // so a second cache for the same download reuses them.
	    if (this.download.getPlaylists() == null) {
	        HSSDownloadManager.getInstance().loadPlaylists(this.download);
	    }
	    playlists = this.download.getPlaylists();
	    if (playlists == null) {
	        HSSLog.d("HSSExoCache", "preload for download failed, no playlists");
	    } else {
	        
	        // register playlists and their segments
	        for (HSSDownloadPlaylist hlsPlaylist : playlists) {
	            HSSLog.d("HSSExoCache", "one playlist has url: " + hlsPlaylist.url + ", redirected " + hlsPlaylist.redirectedUri + ", index " + hlsPlaylist.globalIndex + ", download " + hlsPlaylist.download);
	            // Playlists not flagged for download are skipped together with all their segments,
	            // so requests for them miss the map and return null.
	            if (hlsPlaylist.download) {
                        cacheEntries.put(hlsPlaylist.url, hlsPlaylist);
	            }
	            if (hlsPlaylist.download && hlsPlaylist.segments != null) {
	                ArrayList<HSSDownloadSegment>segments = hlsPlaylist.segments;
	                for (HSSDownloadSegment hlsSegment : segments) {
	                    // The segment file name is built from pl_index, so it must equal the
	                    // owning playlist's globalIndex before any lookup runs.
	                    hlsSegment.pl_index = hlsPlaylist.globalIndex;
	                    HSSLog.d("HSSExoCache", "one segment has url: " + hlsSegment.uri + ", pl_index " + hlsSegment.pl_index + ", range " + hlsSegment.rangeStart + ":" + hlsSegment.rangeEnd);
	                    if (hlsSegment.uri != null) {
	                        // A ranged segment is stored only under its range key, e.g. uri
	                        // "/v/a.ts" with rangeStart 2048 becomes "/v/a.ts:2048"; a negative
	                        // rangeStart means the segment has no byte range.
	                        if (hlsSegment.rangeStart >= 0) {
	                            cacheEntries.put(hlsSegment.uri + ":" + hlsSegment.rangeStart, hlsSegment);
	                        } else {
	                            cacheEntries.put(hlsSegment.uri, hlsSegment);
	                        }
	                    }
	                }
	            }
	        }
	    }
	}
    }
    
    @Override
    public NavigableSet<CacheSpan> addListener(String key, Listener listener) {
        HSSLog.d("HSSExoCache", "addListener for key " + key);
        return null;
    }

    @Override
    public void applyContentMetadataMutations(String key, ContentMetadataMutations mutations) throws CacheException {
        HSSLog.d("HSSExoCache", "applyContentMetadata for key " + key);
    }

    @Override
    public void commitFile(File file, long length) throws CacheException {
        HSSLog.d("HSSExoCache", "commitFile");
    }

    @Override
    public long getCacheSpace() {
        HSSLog.d("HSSExoCache", "getCacheSpace");
        return 0;
    }

    /**
     * Every length and presence query reports nothing cached, so ExoPlayer finds stored data only
     * through startReadWriteNonBlocking and the content length in getContentMetadata.
     */
    @Override
    public long getCachedLength(String key, long position, long length) {
        HSSLog.d("HSSExoCache", "getCachedLength: " + key);
        long res = 0;
        return res;
    }

    @Override
    public long getCachedBytes(String key, long position, long length) {
        return 0;
    }

    @Override
    public void removeResource(String key) {
    }

    @Override
    public NavigableSet<CacheSpan> getCachedSpans(String key) {
        HSSLog.d("HSSExoCache", "getCachedSpans for key " + key);
        return null;
    }

    @Override
    public ContentMetadata getContentMetadata(String key) {
        HSSLog.d("HSSExoCache", "getContentMetadata for key " + key);
        // A new metadata object is built on each call, so its length reflects the file size at
        // that moment.
        return new HSSExoContentMetadata(downloadFolder, cacheEntries, key);
    }

    @Override
    public Set<String> getKeys() {
        HSSLog.d("HSSExoCache", "getKeys called");
        return null;
    }

    @Override
    public long getUid() {
        HSSLog.d("HSSExoCache", "getUid");
        // Derived from the download folder path, so two caches for the same folder report the same
        // uid.
        return downloadFolder.hashCode();
    }

    @Override
    public boolean isCached(String key, long position, long length) {
        HSSLog.d("HSSExoCache", "isCached: " + key + ", " + position + " -> " + length);
        return false;
    }

    @Override
    public void release() {
        HSSLog.d("HSSExoCache", "release");
    }

    @Override
    public void releaseHoleSpan(CacheSpan holeSpan) {
        HSSLog.d("HSSExoCache", "releaseHoleSpan");
    }

    @Override
    public void removeListener(String key, Listener listener) {
        HSSLog.d("HSSExoCache", "removeListener for key " + key);
    }

    @Override
    public void removeSpan(CacheSpan span) {
        HSSLog.d("HSSExoCache", "removeSpan");
    }

    @Override
    public File startFile(String key, long position, long length) throws CacheException {
        // writing is not supported, always returns null
        HSSLog.d("HSSExoCache", "startFile for key " + key + " at position " + position + " -> " + length);
        return null;
    }

    
    /**
     * Returns null like the other write paths, so any data must come from the non-blocking
     * variant.
     */
    public CacheSpan startReadWrite(String key, long position, long length) throws InterruptedException, CacheException {
        HSSLog.d("HSSExoCache", "startReadWrite for key " + key + " at position "  + position);
        return null;
    }
    
    /**
     * The lookup tries "path:position" first, for a byte-range segment starting exactly at
     * position, then the bare path, then the whole key. Otherwise it returns null and nothing is
     * served from this cache.
     */
    public CacheSpan startReadWriteNonBlocking(String key, long position, long length) throws CacheException {
        HSSLog.d("HSSExoCache", "startReadWriteNonBlocking for key " + key + " at position "  + position);
        try {
            String file = null;
            // Only the path part of the key is used for the first two lookups, so query strings
            // and host do not affect a match; the full key is the last resort.
            Uri url = Uri.parse(key);
            String path = url.getPath();
            Object crtCache = null;
            long len = 0; 
            boolean hasRange = false;
            // A read of "/v/a.ts" at position 2048 matches "/v/a.ts:2048"; the same read at
            // position 1000 misses the range key and falls back to the bare path.
            crtCache = cacheEntries.get(path + ":" + position);
            if (crtCache != null) {
                hasRange = true;
            } else {
                crtCache = cacheEntries.get(path);
                if (crtCache == null) {
                    crtCache = cacheEntries.get(key);
                    if (crtCache == null) {
                        HSSLog.w("HSSExoCache", "startReadWriteNonBlocking, no cache ");
                        return null; // can't do better than that
                    }
                }
            }
            // The span covers the whole playlist file starting at the requested position;
            // File.length() gives 0 when the file is missing.
            if (crtCache instanceof HSSDownloadPlaylist) {
                // this is a playlist
                HSSDownloadPlaylist hlsPl = (HSSDownloadPlaylist) crtCache;
                file = "pl_" + hlsPl.globalIndex;
                File currentFile = new File(downloadFolder + "/" + file);
                len = currentFile.length();
                CacheSpan cs = new CacheSpan(key, position, len, currentFile.lastModified(), currentFile);
                HSSLog.d("HSSExoCache", "startReadWriteNonBlocking, cache is playlist");
                return cs;
            } else if (crtCache instanceof HSSDownloadSegment) {
                // this is a segment
                HSSDownloadSegment hlsSeg = (HSSDownloadSegment) crtCache;
                file = "seg_" + hlsSeg.pl_index + "_" + hlsSeg.index;
                File currentFile = new File(downloadFolder + "/" + file);
                CacheSpan cs;
                // With a range match the span starts at the requested position, e.g. 2048, because
                // the file holds only that byte range. Otherwise it starts at 0 and covers the
                // whole file.
                if (hasRange) {
                    cs = new CacheSpan(key, position, currentFile.length(), currentFile.lastModified(), currentFile);
                    HSSLog.d("HSSExoCache", "startReadWriteNonBlocking, cache is segment with range at position " 
                            + position + ", file length:  " + currentFile.length() 
                            + ", path: " + currentFile.getAbsolutePath());
                } else {
                    cs = new CacheSpan(key, 0, currentFile.length(), currentFile.lastModified(), currentFile);
                    HSSLog.d("HSSExoCache", "startReadWriteNonBlocking, cache is segment without range at position " 
                            + position + ", file length:  " + currentFile.length() 
                            + ", path: " + currentFile.getAbsolutePath());
                }
                return cs;
            }
        } catch (Exception ex) {
            HSSLog.w("HSSExoCache", "startReadWriteNonBlocking, error: " + ex.getMessage());
        }
        return null;
    }
    
    /**
     * Reports a stored file's size to ExoPlayer as content length and answers every other metadata
     * query with its default.
     */
    public static class HSSExoContentMetadata implements ContentMetadata {
       
        /**
         * Stays -1 when no entry matches or the lookup throws; a matched entry whose file is
         * missing gives 0.
         */
        public long contentLength = -1;
        
        public HSSExoContentMetadata(String downloadFolder, HashMap<String, Object> cacheEntries, String url) {
            Object crtCache = null;
            String file = null;
            try {
                Uri tmp = Uri.parse(url);
                String path = tmp.getPath();
                // Only a range starting at byte 0 is tried, because metadata is asked per key with
                // no position.
                crtCache = cacheEntries.get(path + ":" + 0);
                if (crtCache == null) {
                    crtCache = cacheEntries.get(path);
                    if (crtCache == null) {
                        crtCache = cacheEntries.get(url);
                        HSSLog.w("HSSExoCache", "HSSExoContentMetadata, no cache ");
                    }
                }
                if (crtCache instanceof HSSDownloadPlaylist) {
                    HSSDownloadPlaylist hlsPl = (HSSDownloadPlaylist) crtCache;
                    file = "pl_" + hlsPl.globalIndex;
                    contentLength = new File(downloadFolder + "/" + file).length();
                } else if (crtCache instanceof HSSDownloadSegment) {
                    HSSDownloadSegment hlsSeg = (HSSDownloadSegment) crtCache;
                    file = "seg_" + hlsSeg.pl_index + "_" + hlsSeg.index;
                    contentLength = new File(downloadFolder + "/" + file).length();
                }
            } catch (Exception ex) {
                HSSLog.w("HSSExoCache", "HSSExoContentMetadata, error: " + ex.getMessage());
            }
            HSSLog.d("HSSExoCache", "HSSExoContentMetadata len " + contentLength + " for " + url);
        }
        
        @Override
        public boolean contains(String name) {
            return false;
        }

        @Override
        public String get(String name, String defaultValue) {
            return defaultValue;
        }

        @Override
        public byte[] get(String name, byte[] defaultValue) {
            return defaultValue;
        }

        @Override
        public long get(String name, long defaultValue) {
            // "exo_len" is the key ExoPlayer's ContentMetadata uses for content length; every
            // other name gets the caller's default.
            if ("exo_len".equals(name)) {
                return contentLength;
            }
            return defaultValue;
        }
    }

}
