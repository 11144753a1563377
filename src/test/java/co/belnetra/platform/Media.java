/*
 * Builds small Matroska files in memory as byte arrays for the playback and download tests. el is
 * the single element writer, and uint, text and block feed it payloads. mkv assembles header,
 * info, tracks, cues and one cluster per second, and the segment's size is only known once every
 * part is built. Because every size and every uint is written at a fixed width, element lengths do
 * not depend on the values inside them. That is what lets cues be built once to learn their length
 * and then rebuilt with the real cluster positions.
 */
package co.belnetra.platform;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Test media: a Matroska file of French PCM audio (a tone), one second per cluster, with cues for
 * seeking.
 */
final class Media {
    private Media() {
    }

    /**
     * Writes the ID bytes without its leading zero bytes, so 0xAE takes one byte and 0x1A45DFA3
     * takes four. The size is then always 8 bytes: a 0x01 marker byte followed by a 7-byte
     * big-endian length, e.g. a 5-byte body gives 01 00 00 00 00 00 00 05. Bodies must stay under
     * 2^56 bytes.
     */
    private static byte[] el(int id, byte[]... children) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] child : children) body.writeBytes(child);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int shift = 24; shift >= 0; shift -= 8) {
            if ((id >>> shift) != 0) out.write(id >>> shift);
        }
        out.writeBytes(ByteBuffer.allocate(8).putLong(0x0100000000000000L | body.size()).array());
        out.writeBytes(body.toByteArray());
        return out.toByteArray();
    }

    /**
     * The value is always written as 8 big-endian bytes, whatever its size, which keeps element
     * lengths independent of their values.
     */
    private static byte[] uint(int id, long value) {
        return el(id, ByteBuffer.allocate(8).putLong(value).array());
    }

    private static byte[] text(int id, String value) {
        return el(id, value.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 4-byte header, then data. The track goes in one byte as 0x80|track, so only tracks 1 to 127
     * fit. The timecode is a signed 16-bit offset within the cluster, so at most 32767.
     */
    private static byte[] block(int track, int timecode, int flags, byte[] data) {
        return ByteBuffer.allocate(4 + data.length).put((byte) (0x80 | track)).putShort((short) timecode)
                .put((byte) flags).put(data).array();
    }

    static byte[] mkv(int seconds) {
        // Four seconds of this default file are what the download and playback tests serve.
        return mkv(seconds, null, "fre");
    }

    /**
     * One PCM track per audio language and, when its language is given, a subtitle track (not a
     * default one) with a line each second ("Line 0", "Line 1", ...).
     */
    static byte[] mkv(int seconds, String subtitleLanguage, String... audioLanguages) {
        // The length is passed as the double seconds*1000.0, e.g. 4000.0 for mkv(4), matching the
        // 4000 the playback test expects from getDuration.
        byte[] info = el(0x1549A966, uint(0x2AD7B1, 1000000),
                el(0x4489, ByteBuffer.allocate(8).putDouble(seconds * 1000.0).array()));
        ByteArrayOutputStream entries = new ByteArrayOutputStream();
        // Track numbers run from 1 in argument order, with each track's number also used as its
        // second value. The 8000 written here matches the 800 16-bit samples in each 100 ms block
        // below.
        for (int a = 0; a < audioLanguages.length; a++) {
            entries.writeBytes(el(0xAE, uint(0xD7, a + 1), uint(0x73C5, a + 1), uint(0x83, 2), text(0x86, "A_PCM/INT/LIT"), text(0x22B59C, audioLanguages[a]),
                    el(0xE1, el(0xB5, ByteBuffer.allocate(8).putDouble(8000).array()), uint(0x9F, 1), uint(0x6264, 16))));
        }
        // The subtitle track numbers itself after the audio tracks, e.g. 3 with two audio
        // languages. The number is computed even when no subtitle track is written.
        int subtitleTrack = audioLanguages.length + 1;
        if (subtitleLanguage != null) {
            entries.writeBytes(el(0xAE, uint(0xD7, subtitleTrack), uint(0x73C5, subtitleTrack), uint(0x83, 0x11), uint(0x88, 0),
                    text(0x86, "S_TEXT/UTF8"), text(0x22B59C, subtitleLanguage)));
        }
        byte[] tracks = el(0x1654AE6B, entries.toByteArray());
        byte[][] clusters = new byte[seconds][];
        for (int s = 0; s < seconds; s++) {
            ByteArrayOutputStream audio = new ByteArrayOutputStream();
            // Ten blocks per second at offsets 0, 100, ..., 900. Each holds 1600 bytes, which is
            // 800 little-endian 16-bit samples of a sine, and the same bytes go to every audio
            // track.
            for (int t = 0; t < 1000; t += 100) {
                ByteBuffer pcm = ByteBuffer.allocate(1600).order(java.nio.ByteOrder.LITTLE_ENDIAN);
                for (int i = 0; i < 800; i++) pcm.putShort((short) (Math.sin(i / 8.0) * 8000));
                for (int a = 0; a < audioLanguages.length; a++) {
                    audio.writeBytes(el(0xA3, block(a + 1, t, 0x80, pcm.array())));
                }
            }
            if (subtitleLanguage != null) {
                // One subtitle block per cluster at offset 0, carrying "Line s" for second s.
                audio.writeBytes(el(0xA0, el(0xA1, block(subtitleTrack, 0, 0, ("Line " + s).getBytes(StandardCharsets.UTF_8))),
                        uint(0x9B, 1000)));
            }
            // A cluster's time is s*1000, so a block at offset t plays at s*1000 + t, e.g. second
            // 2, offset 300 gives 2300.
            clusters[s] = el(0x1F43B675, uint(0xE7, s * 1000L), audio.toByteArray());
        }
        // The cues are the same size whatever positions they hold, so they are sized first.
        byte[] cues = cues(clusters, 0, audioLanguages.length);
        // Positions count from the start of the segment's content, where info, tracks and cues
        // come before the first cluster. For example, 50 + 300 + 900 bytes puts the first cluster
        // at 1250.
        cues = cues(clusters, info.length + tracks.length + cues.length, audioLanguages.length);
        ByteArrayOutputStream segment = new ByteArrayOutputStream();
        segment.writeBytes(info);
        segment.writeBytes(tracks);
        segment.writeBytes(cues);
        for (byte[] cluster : clusters) segment.writeBytes(cluster);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.writeBytes(el(0x1A45DFA3, uint(0x4286, 1), uint(0x42F7, 1), text(0x4282, "matroska"), uint(0x4287, 4), uint(0x4285, 2)));
        // The segment wraps all the parts, and cue positions are relative to the start of its
        // content.
        file.writeBytes(el(0x18538067, segment.toByteArray()));
        return file.toByteArray();
    }

    /**
     * One point per cluster at time s*1000, with an entry for each audio track 1..audioTracks
     * pointing at that cluster. Positions add up the cluster lengths, e.g. 17000-byte clusters
     * from 1250 give 1250 and 18250. The subtitle track gets no entries.
     */
    private static byte[] cues(byte[][] clusters, long firstClusterPosition, int audioTracks) {
        ByteArrayOutputStream points = new ByteArrayOutputStream();
        long position = firstClusterPosition;
        for (int s = 0; s < clusters.length; s++) {
            ByteArrayOutputStream point = new ByteArrayOutputStream();
            point.writeBytes(uint(0xB3, s * 1000L));
            for (int a = 1; a <= audioTracks; a++) {
                point.writeBytes(el(0xB7, uint(0xF7, a), uint(0xF1, position)));
            }
            points.writeBytes(el(0xBB, point.toByteArray()));
            position += clusters[s].length;
        }
        return el(0x1C53BB6B, points.toByteArray());
    }
}
