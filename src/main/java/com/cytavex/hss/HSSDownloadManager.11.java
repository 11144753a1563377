package com.cytavex.hss;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import com.cytavex.hss.downloads.HSSDownloadError;
import com.cytavex.hss.listeners.HSSDownloadListener;
import com.cytavex.tools.data.utils.FileUtils;
import com.cytavex.tools.requests.Request;
import com.cytavex.tools.requests.RequestManager;
import com.cytavex.tools.security.utils.CUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import sdk.core.internal.DeviceVerifier;
import sdk.core.internal.DownloadTask;
import sdk.core.internal.DrmSupport;

public class HSSDownloadManager {

    /**
     * Keyed by the id returned by requestManager.addRequest, and written under its own lock.
     */
    public HashMap<Integer, HSSDownloadRequest> requests = new HashMap<Integer, HSSDownloadRequest>();
    public List<HSSDownload> downloads = new ArrayList<HSSDownload>();
    public HashMap<HSSDownloadListener, HSSDownloadListener> listeners = new HashMap<HSSDownloadListener, HSSDownloadListener>();

    public RequestManager requestManager = null;

    public int maxDownloads = 100;

    public ThreadPoolExecutor executor = null;

    public ArrayList<Integer> protectionTypes = new ArrayList<Integer>();

    public Handler mainHandler = new Handler(Looper.getMainLooper()){
    };
    public enum QualityPresetAlgorithm
    {
        ALGORITHM_LEGACY, ALGORITHM_PIXEL_BASED,
    };

    /**
     * Used only for the medium preset (2).
     */
    public QualityPresetAlgorithm qualityAlgorithm = QualityPresetAlgorithm.ALGORITHM_PIXEL_BASED;



    /**
     * Returns the index of the first match, or -1 when there is none. An empty pattern, or a
     * pattern longer than the source, also gives -1, because the outer loop never runs.
     */
    public final int findOffset(byte[] source, byte[] find)
    {
        if (find.length == 0)
        {
            return -1;
        }
        boolean match;
        int offset = -1;
        for (int i=0; i<=source.length-find.length; i++)
        {
            match = true;
            for (int j=0; j<find.length; j++)
            {
                if (find[j] != source[i+j])
                {
                    match = false;
                    break;
                }
            }
            if (match)
            {
                offset = i;
                break;
            }
        }
        return offset;
    }

    public final byte[] extractDrmHeader(byte[] data)
    {
        byte[] result = null;
        if (null == data)
        {
            return null;
        }

        // This is "<WRMHEADER" in UTF-16LE with no closing '>', so the header still matches when
        // attributes follow the tag name.
        byte[] marker_WRMHEADER = new byte[]{'<', 0x00, 'W', 0x00, 'R', 0x00, 'M', 0x00, 'H', 0x00, 'E', 0x00, 'A', 0x00, 'D', 0x00, 'E', 0x00, 'R', 0x00};
        byte[] marker_WRMHEADER_END = new byte[]{'<', 0x00, '/', 0x00, 'W', 0x00, 'R', 0x00, 'M', 0x00, 'H', 0x00, 'E', 0x00, 'A', 0x00, 'D', 0x00, 'E', 0x00, 'R', 0x00, '>', 0x00};

        int startIndex = -1, endIndex = -1;

        startIndex = findOffset(data, marker_WRMHEADER);
        if (startIndex >= 0)
        {
            HSSLog.d("HSSDownloadManager", "found beginning of DRM header");
            endIndex = findOffset(data, marker_WRMHEADER_END);
            if (endIndex >= 0)
            {
                HSSLog.d("HSSDownloadManager", "found end of DRM header");
                // The copy runs from the start marker through the whole closing tag. For example,
                // a start at 10 and an end at 100 with the 24-byte end marker give 100 + 24 - 10 =
                // 114 bytes.
                int len = endIndex + marker_WRMHEADER_END.length - startIndex;
                result = new byte[len];
                System.arraycopy(data, startIndex, result, 0, len);
            }
        }

        return result;
    }


    public final void processSlice(HSSDownload download, String filepath, Request req)
    {
        HSSLog.d("HSSDownloadManager", "process slice for download " + download.getId() + " at path " + filepath);
        byte[] data = decryptPayload(filepath);
        // An unreadable slice is deleted, and the download fails with code 9. Neither the
        // protection flags nor the next task are touched.
        if (data == null)
        {
            HSSLog.e("HSSDownloadManager", "could not get slice data at path " + filepath);
            try
            {
                File f = new File(filepath);
                f.delete();
            }
            catch (Exception e)
            {
            }
            HSSDownloadError error = new HSSDownloadError(9, "Invalid slice received");
            error.addPayload(data);
            error.addRequest(req);
            addFailForDownload(download, 0L, error);
            return;
        }

        HSSLog.d("HSSDownloadManager", "will check if protection was checked : " + download.hasProperty(1024L) + " and current " + download.hasCurrent(8L));

        boolean checkProtection = false;
        // The check and the marking happen under one lock, so only one slice thread scans for the
        // DRM header; bit 8 marks a scan in progress and bit 1024 marks it done.
        synchronized (download) {
            if (download.hasProperty(1024L) || download.hasCurrent(8L)) {
                // protection already checked or being checked
            } else {
                checkProtection = true;
                download.setCurrent(8L);
            }
        }
        download.setProperty(4L);
        download.clearCurrent(2L);
        if (checkProtection) {
            HSSLog.d("HSSDownloadManager", "check download " + download.getId() + " piece for DRM header");
            // check if the received data is DRM header
            byte[] drmHeader = extractDrmHeader(data);
            if (drmHeader != null) {
                HSSLog.d("HSSDownloadManager", "download " + download.getId() + " is PlayReady protected");
                download.addProtectionType(2);
                download.setProperty(2048L);
            }
            download.setProperty(1024L);
            download.clearCurrent(8L);
        } else {
            HSSLog.d("HSSDownloadManager", "don't need to check protection");
        }
        // The task is queued whether or not this slice ran the header scan, so slice processing
        // never waits on another thread's check.
        executor.execute(new DownloadTask(this, download));
    }

    /**
     * Writes the value as 8 bytes, least significant first. write(int) keeps only the low 8 bits
     * of each shift. For example, 0x0102 is written as 02 01 00 00 00 00 00 00.
     */
    public final void writeLong(FileOutputStream fos, long l) throws IOException {
        fos.write((int) l);
        fos.write((int) (l >> 8));
        fos.write((int) (l >> 16));
        fos.write((int) (l >> 24));
        fos.write((int) (l >> 32));
        fos.write((int) (l >> 40));
        fos.write((int) (l >> 48));
        fos.write((int) (l >> 56));
    }


    /**
     * detect in the playlist payload the streaming format and if it has changed, correct the fragmentation type for the
     * download.
     */
    public final boolean detectStreamingFormat(HSSDownload download, byte[] data, Request req)
    {
        // A format is switched only when the detected type differs from the current one. A
        // re-entry with the type already set falls through to false, so the caller goes on
        // parsing. HLS is tested first, then DASH, then Smooth Streaming. Any exception is
        // swallowed and also yields false.
        try
        {
            if (data != null)
            {
                // All the markers searched for are ASCII, so the default charset decoding is
                // enough to find them.
                String playlistText = new String(data);
                if (playlistText.contains("#EXTM3U") && download.getFragmentationType() != 1)
                {
                    download.setFragmentationType(1);
                    HSSLog.w("HSSDownloadManager", "Detected HLS format, change fragmentation type");
                    // force parse HLS playlist from playlist URL
                    processPlaylist(download, data, 0, req);
                    return true;
                }
                if (playlistText.contains("<MPD") && download.getFragmentationType() != 4)
                {
                    download.setFragmentationType(4);
                    HSSLog.w("HSSDownloadManager", "Detected MPEG-DASH format, change fragmentation type");
                    // force parse DASH playlist from playlist URL
                    parseDashManifest(download, data, req);
                    return true;
                }
                if (playlistText.contains("<SmoothStreamingMedia") && download.getFragmentationType() != 2)
                {
                    download.setFragmentationType(2);
                    HSSLog.w("HSSDownloadManager", "Detected Smooth Streaming format, change fragmentation type");
                    processSSMManifest(download, data, req);
                    return true;
                }
            }
        }
        catch (Exception e)
        {
        }
        return false;
    }

    /**
     * Expects a non-empty list sorted by ascending bitrate: index 0 is the lowest and the last is
     * the highest. Presets 1, 2 and 3 mean low, medium and high. Any other positive preset leaves
     * the result null.
     */
    public final HSSDownloadPlaylist selectVideoQuality(HSSDownload download, ArrayList<HSSDownloadPlaylist> videoTracks)
    {
        // select with given quality profile if available
        HSSDownloadPlaylist selected = null;
        if (download.getQualityPreset() > 0)
        {
            switch (download.getQualityPreset())
            {
                case 1:
                    selected = videoTracks.get(0);
                    HSSLog.d("HSSDownloadManager", "selectVideoQuality low profile for download " + download.getId() + ", bitrate is " + selected.bitrate);
                    break;
                case 3:
                    selected = videoTracks.get(videoTracks.size() - 1);
                    HSSLog.d("HSSDownloadManager", "selectVideoQuality high profile for download " + download.getId() + ", bitrate is " + selected.bitrate);
                    break;
                case 2:
                {
                    if (qualityAlgorithm == QualityPresetAlgorithm.ALGORITHM_PIXEL_BASED)
                    {
                        // pixel-based algorithm for choosing medium quality
                        // take first and last, and find the one in between that is the closest to the average resolution
                        int lowResPixels = videoTracks.get(0).width * videoTracks.get(0).height;
                        int highResPixels = videoTracks.get(videoTracks.size() - 1).width * videoTracks.get(videoTracks.size() - 1).height;
                        // For example, 640x360 = 230400 and 1920x1080 = 2073600 average to
                        // 1151800. Then 1280x720 (921600, diff 230200) beats 1600x900 (1440000,
                        // diff 288200).
                        int averageResPixels = (lowResPixels + highResPixels) / 2;
                        long selectedDiff = Long.MAX_VALUE;
                        long currentPixels;
                        long currentDiff;
                        long currentBitrate;
                        long selectedBitrate = 0;
                        HSSLog.d("HSSDownloadManager", "average pixel number for download: " + averageResPixels);

                        // iterate through the list to find the one in the middle
                        for (HSSDownloadPlaylist tmp : videoTracks)
                        {
                            currentPixels = tmp.width * tmp.height;
                            currentDiff = Math.abs(currentPixels - averageResPixels);
                            // Using <= lets a later track with an equal distance compete. On a tie
                            // the higher bitrate wins, and the lower or equal one is skipped by
                            // the continue below.
                            if (currentDiff <= selectedDiff)
                            {
                                HSSLog.d("HSSDownloadManager", "candidate video track with bitrate " + tmp.bitrate + " and resolution " + tmp.width + "x" + tmp.height);
                                if(selectedDiff == currentDiff){
                                    HSSLog.d("HSSDownloadManager", "existing track with same resolution, compare bitrates, previous " + selectedBitrate);
                                    currentBitrate = tmp.bitrate;
                                    if(currentBitrate <= selectedBitrate){
                                       continue;
                                    }
                                    else{
                                        selectedBitrate = currentBitrate;
                                    }
                                }
                                else{
                                    selectedBitrate = tmp.bitrate;
                                }
                                selectedDiff = currentDiff;
                                selected = tmp;
                                HSSLog.d("HSSDownloadManager", "select track with bitrate " + tmp.bitrate + " for now");
                            }
                        }
                        // special handling of corner case, when the preceding algorithm gave the 100% profile
                        // in this case, take the N-1 profile
                        if (selected == videoTracks.get(videoTracks.size() - 1) && videoTracks.size() > 2)
                        {
                            HSSLog.d("HSSDownloadManager", "selected track is the highest, select N-1 for MID profile");
                            selected = videoTracks.get(videoTracks.size() - 2);
                        }
                    }
                    else
                    {
                        // naive algorithm for selecting medium quality based on list index
                        selected = videoTracks.get((videoTracks.size() - 1) / 2);
                        HSSLog.d("HSSDownloadManager", "selecting medium quality preset for download " + download.getId() + " based on index only: " + selected.bitrate);
                    }
                }
                break;
            }
        }
        // otherwise, select the highest available
        else
        {
            // Highest among the tracks that passed the ceilings, not necessarily the highest in
            // the manifest.
            selected = videoTracks.get(videoTracks.size() - 1);
            HSSLog.d("HSSDownloadManager", "selectVideoQuality no profile for download " + download.getId() + ", bitrate (highest available) is " + selected.bitrate);
        }
        return selected;
    }



    // process fetched HLS playlist
    public final void processPlaylist(HSSDownload download, byte[] playlist, int playlistIndex, Request req)
    {
        // Only the first playlist is sniffed. A true result means another parser has already taken
        // over this download.
        if (playlistIndex == 0 && detectStreamingFormat(download, playlist, req))
        {
            return;
        }

        try
        {

            HSSDownloadPlaylist dlPlaylist = download.getPlaylists().get(playlistIndex);
            String redirectUrl = dlPlaylist.redirectedUri;
            Uri uri = Uri.parse(dlPlaylist.url);

            String fname = null;
            if (playlistIndex >= 0)
            {
                fname = "pl_" + playlistIndex;
            }
            else
            {
                fname = CUtils.hssMd(uri.getPath());
            }
            String dlPath = ensureDownloadFolder(download);
            if (playlist != null)
            {
                FileUtils.saveFile(getFilePath(dlPath, fname), playlist);
            }
            HSSLog.d("HSSDownloadManager", "processing playlist " + dlPlaylist.url);
            // now process the returned playlist
            HLSParser parser = new HLSParser(dlPlaylist.url);
            // A parse failure is reported with flag 16, the same as any exception caught below.
            if (parser.parse(playlist) == false)
            {
                HSSDownloadError error = new HSSDownloadError(0, "Could not parse the HLS playlist");
                error.addRequest(req);
                error.addPayload(playlist);
                addFailForDownload(download, 16L, error);
                return;
            }


            // check for protection
            if (parser.drm_headers.size() > 0 && (download.getDRMHeaders() == null || download.getDRMHeaders().size() == 0))
            {
                download.setProperty(2048L);
                ArrayList<Integer> candidates = new ArrayList<Integer>();

                for (int type : parser.drm_headers.keySet())
                {
                    switch (type)
                    {

                        case 3:
                            HSSLog.d("HSSDownloadManager", "stream can be decoded with AES/Verimatrix");
                            candidates.add(type);
                            break;
                        case 2:
                            HSSLog.d("HSSDownloadManager", "stream can be decoded with playready");
                            candidates.add(type);
                            break;
                        default:
                            break;
                    }
                }
                // On the master playlist, earlier variants are dropped so the ones parsed below
                // are appended fresh rather than matched by index.
                if (playlistIndex == 0)
                {
                    // remove any extra playlist from the list
                    while (download.getPlaylists().size() > 1)
                    {
                        download.getPlaylists().remove(download.getPlaylists().size() - 1);
                    }
                }
                // The extra playlists have already been trimmed at this point, so a failure here
                // leaves only the master entry.
                if (candidates.size() == 0)
                {
                    // no supported DRM found, report error
                    HSSLog.e("HSSDownloadManager", "no supported DRM systems found");
                    HSSDownloadError error = new HSSDownloadError(18, "No DRM found supported by this SDK");
                    error.addString("details", "No DRM found supported by this SDK");
                    error.addPayload(playlist);
                    error.addRequest(req);
                    addFailForDownload(download, 16L, error);
                    return;
                }
                // Only the first supported candidate is used, and only its headers are stored.
                HSSLog.e("HSSDownloadManager", "using protection " + candidates.get(0));
                download.addProtectionType(candidates.get(0));
                for (byte[] header : parser.drm_headers.get(candidates.get(0)))
                {
                    download.addDRMHeader(header);
                }
                HSSLog.d("HSSDownloadManager", "nb headers: " + download.getDRMHeaders().size());
            }
            HSSLog.d("HSSDownloadManager", "playlist contains " + parser.segments.size() + " segments");
            if (dlPlaylist.segments == null)
            {
                dlPlaylist.segments = new ArrayList<HSSDownloadSegment>();
                if (parser.segments != null)
                {
                    for (HSSDownloadSegment sgmt :
                            parser.segments)
                    {
                        dlPlaylist.segments.add(sgmt);
                    }
                }
            }
            else if (parser.segments != null)
            {
                // The stored segments are refreshed in place by index. The stored list must be at
                // least as long as the parsed one; otherwise get throws and the catch below
                // reports a parse failure.
                for (int i = 0; i < parser.segments.size(); i++)
                {

                    HSSDownloadSegment sgm = dlPlaylist.segments.get(i);
                    HSSDownloadSegment new_segment = parser.segments.get(i);
                    sgm.uri = new_segment.uri;
                    sgm.originalUri = new_segment.originalUri;
                }
            }

            HSSLog.d("HSSDownloadManager", "playlist contains " + parser.playlists.size() + " variants");
            if (download.getPlaylists().size() > 1)
            {
                // the playlists are already filled in with meta-information, only need to fill in urls
                for (int i = 0; i < parser.playlists.size(); i++)
                {
                    // Offset by one because entry 0 is the master playlist itself.
                    HSSDownloadPlaylist playlist_to_check = download.getPlaylists().get(i + 1);
                    HSSDownloadPlaylist parsed_playlist = parser.playlists.get(i);
                    playlist_to_check.url = parsed_playlist.url;
                    playlist_to_check.originalUrl = parsed_playlist.originalUrl;
                }
            }
            else
            {
                for (HSSDownloadPlaylist pl : parser.playlists)
                {
                    download.addPlaylist(pl);
                }
            }
            // no matter if we have added new playlists or not, mark current as done
            dlPlaylist.redirectionChecked = true;

            // on the initial playlist, apply the quality ceilings and select the tracks to download
            if (playlistIndex == 0)
            {
                boolean skip_hd; // if true, a ceiling is applied to protected content
                // && binds tighter than ||. The root ceiling applies either when HD on root is not
                // allowed and not overridable, or when it is overridable and this download does
                // not allow it. In those cases a rooted device sets skip_hd.
                if (!HSSAgent.is_hd_root_allowed() && !HSSAgent.is_hd_root_overridable() || HSSAgent.is_hd_root_overridable() && !download.isHDRootAllowed())
                {
                    skip_hd = DeviceVerifier.instance.isRooted((ParameterRunnable) null);
                }
                else
                {
                    skip_hd = false;
                }

                // check software security as well
                if ((!HSSAgent.is_hd_sw_drm_allowed() && !HSSAgent.is_hd_root_overridable() || HSSAgent.is_hd_root_overridable() && !download.isHDSWDRMAllowed())
                        && (download.getWidevineLicenseUrl() == null || protectionTypes.size() > 0 && !protectionTypes.contains(5) || !DrmSupport.getInstance().isHardwareSecure()))
                {
                    skip_hd = true;
                }

                // check if ceilings are applied to the download, that is protection is present AND device is not trusted
                boolean apply_ceilings = skip_hd && download.hasProperty(2048L);
                long max_bitrate = Long.MAX_VALUE;
                long max_pixels = Long.MAX_VALUE;

                if (apply_ceilings)
                {
                    max_bitrate = HSSAgent.get_hd_root_max_bitrate();
                    max_pixels = HSSAgent.get_hd_root_max_pixels();
                    // some ceilings are overridable
                    if (HSSAgent.is_hd_root_overridable())
                    {
                        // Per-download limits replace the agent ceilings only when they are
                        // positive.
                        max_pixels = download.getHDPixelsLimit() > 0 ? download.getHDPixelsLimit() : max_pixels;
                        max_bitrate = download.getHDBitrateLimit() > 0 ? download.getHDBitrateLimit() : max_bitrate;
                    }
                }
                // if no quality preset is set, a per-download maximum bitrate applies as well

                if (download.getMaxVideoBitrate() > 0 && download.getQualityPreset() == 0)
                {
                    // This cap applies even when apply_ceilings is false, so it can filter
                    // unprotected content too.
                    max_bitrate = Math.min(max_bitrate, download.getMaxVideoBitrate());
                }
                DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
                // The display size caps resolution for every video track, protected or not. For
                // example, a 1080x2340 screen (2527200 px) drops a 3840x2160 track (8294400 px).
                long screen_area = (dm.widthPixels * dm.heightPixels);
                screen_area = Math.min(screen_area, max_pixels);
                // Other tracks than video are not subject to any of the above ceilings.
                ArrayList<HSSDownloadPlaylist> videoTracks = new ArrayList<HSSDownloadPlaylist>();
                ArrayList<HSSDownloadPlaylist> otherTracks = new ArrayList<HSSDownloadPlaylist>();
                for (HSSDownloadPlaylist track : download.getPlaylists())
                {
                    if ("video".equalsIgnoreCase(track.type))
                    {
                        // filter out profiles above the bitrate or resolution ceilings
                        if (track.bitrate > 0 && screen_area != Long.MAX_VALUE && apply_ceilings)
                        {

                            // This combined test drops a track only when both bitrate and
                            // resolution exceed their ceilings. The single-limit checks below
                            // still run for the tracks it keeps.
                            if (track.bitrate > max_bitrate && track.width > 0 && track.height > 0 && (track.width * track.height) > screen_area)
                            {
                                HSSLog.d("HSSDownloadManager", "MPEG-DASH manifest parsed, filter out profile, based on bitrate and resolution " + track.bitrate);
                                continue;
                            }
                        }
                        // check bitrate-only ceiling
                        if (track.bitrate > 0 && track.bitrate > max_bitrate)
                        {
                            HSSLog.d("HSSDownloadManager", "MPEG-DASH manifest parsed, filter out profile, based on bitrate " + track.bitrate);
                            continue;
                        }
                        // check resolution-only ceiling
                        if (screen_area != Long.MAX_VALUE && track.width > 0 && track.height > 0 && (track.width * track.height) > screen_area)
                        {
                            HSSLog.d("HSSDownloadManager", "MPEG-DASH manifest parsed, filter out profile, based on resolution " + track.width + "x" + track.height);
                            continue;
                        }
                        videoTracks.add(track);
                        HSSLog.d("HSSDownloadManager", "MPEG-DASH manifest parsed, keep profile " + track.bitrate);
                    }
                    else
                    {
                        otherTracks.add(track);
                    }
                }
                // sort video playlists by bitrate
                Collections.sort(videoTracks, new Comparator()
                {
                    // natural order is from lowest to highest
                    @Override
                    public int compare(Object arg0, Object arg1)
                    {
                        HSSDownloadPlaylist p1 = (HSSDownloadPlaylist) arg0;
                        HSSDownloadPlaylist p2 = (HSSDownloadPlaylist) arg1;
                        return ((int) (p1.bitrate - p2.bitrate));
                    }
                });
                double maxSlicedur = 0;
                long totalSize = 0;
                boolean success = false;
                if (videoTracks.size() > 0)
                {
                    // select with given quality profile if available
                    HSSDownloadPlaylist selected = selectVideoQuality(download, videoTracks);
                    // mark playlist for download
                    selected.download = true;
                    download.setForcedVideoLevel(selected.qualityIndex);
                    // process estimated size
                    final ArrayList<HSSDownloadSegment> segments = selected.segments;
                    if (segments != null)
                    {
                        long duration = 0;
                        for (HSSDownloadSegment seg : segments)
                        {
                            duration += seg.duration;
                            // seg.duration is in milliseconds
                            if (seg.duration != 0)
                            {
                                // maxSlicedur is kept in seconds, while the segment durations are
                                // in milliseconds.
                                double temp = seg.duration / 1000.0;
                                if (temp > maxSlicedur)
                                {
                                    maxSlicedur = temp;
                                }
                            }
                        }
                        // duration of the playlist in milliseconds, bitrate is expressed in bits per second, size is in bytes
                        if (selected.bitrate > 0)
                        {
                            // bitrate / 8 is bytes per second and duration / 1000 is seconds. For
                            // example, 2000000 bps over 600000 ms gives 250000 * 600000 / 1000 =
                            // 150000000 bytes. Dividing by 8 first truncates sub-byte bitrates.
                            totalSize += (selected.bitrate / 8) * duration / 1000;
                        }
                    }
                    success = true;
                }
                else
                {
                    HSSLog.w("HSSDownloadManager", "download " + download.getId() + " does not have a valid video track to download");
                }

                // mark all other playlists for download as well
                for (HSSDownloadPlaylist track : otherTracks)
                {
                    // mark playlist for download
                    track.download = true;
                    download.mDownloadedTracks++;
                    // process estimated size
                    final ArrayList<HSSDownloadSegment> segments = track.segments;
                    if (segments != null)
                    {
                        long duration = 0;
                        for (HSSDownloadSegment seg : segments)
                        {
                            duration += seg.duration;
                            if (seg.duration != 0)
                            {
                                double temp = seg.duration / 1000.0;
                                if (temp > maxSlicedur)
                                {
                                    maxSlicedur = temp;
                                }
                            }
                        }
                        // duration of the playlist in milliseconds, bitrate is expressed in bits per second, size is in bytes
                        if (track.bitrate > 0)
                        {
                            totalSize += (track.bitrate / 8) * duration / 1000;
                        }
                    }
                }
                download.setSize(totalSize);
                download.mSegmentMaxDuration = maxSlicedur;
                // This overwrites the count incremented for the other tracks above, leaving 1 or
                // 0.
                download.mDownloadedTracks = success ? 1 : 0;
                download.clearProperty(32L);

            }

            // Scanning resumes after the current index. Only one playlist request is queued per
            // call, and the method returns right after queuing it.
            while (++playlistIndex < download.getPlaylists().size())
            {
                if (download.getPlaylists().get(playlistIndex).download)
                {
                    HSSLog.d("HSSDownloadManager", "launching download of playlist " + playlistIndex + " for download " + download.getId() + ": " + download.getPlaylists().get(playlistIndex).url);

                    HSSDownloadRequest hreq = new HSSDownloadRequest(HSSDownloadRequest.RequestType.RequestTypePlaylist, download, playlistIndex);
                    // The request id and its mapping are created under the requests lock, so other
                    // threads using the map see the entry together with the id.
                    synchronized (requests)
                    {
                        int reqID = requestManager.addRequest("variant playlist", download.getPlaylists().get(playlistIndex).url, 0, null);
                        requests.put(reqID, hreq);
                    }
                    return;
                }
            }
            // Reached only when no later playlist is marked for download, which means every needed
            // playlist has been fetched.
            if (playlistIndex == download.getPlaylists().size())
            {
                HSSLog.d("HSSDownloadManager", "retrieved all playlists, will start download segments for HLS for download " + download.getId());
                scheduleDownloadUpdate(download);
                download.setProperty(256L);
                if (download.getProtectionCount() > 0)
                {
                    // Because bit 1024 is set here, processSlice skips scanning slices for a
                    // header.
                    download.setProperty(1024L); // protection already checked from the HLS playlist
                }
                download.clearCurrent(16L);
                download.setCurSegment(-1);
                launchStep(download);
            }
            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            HSSDownloadError error = new HSSDownloadError(0, "Could not parse the HLS playlist: " + e.getMessage());
            error.addRequest(req);
            error.addPayload(playlist);
            error.addString("nserror_description", e.getMessage());
            addFailForDownload(download, 16L, error);
        }
    }

}
