/*
 * Builds a small Matroska file in memory for the player tests. el wraps child bytes under an
 * element ID with an eight-byte size, and uint, dbl and text each encode a single value as such an
 * element. mkv nests these into a header element and one segment holding the info, one audio track
 * and one cluster per second.
 */
package tv.molotov.android.player;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/** A Matroska file of 16-bit PCM audio (8 kHz mono) in one language, one cluster per second. */
public final class TestMedia {
    private TestMedia() {
    }

    /**
     * Writes the ID's bytes from the highest down, leaving out zero bytes, so 0xAE takes one byte
     * and 0x1F43B675 takes four; then comes the body size in eight bytes with the top byte set to
     * 0x01, then the body.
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
     * Integer and floating values always take all eight bytes, big-endian, rather than the
     * shortest form.
     */
    private static byte[] uint(int id, long value) {
        return el(id, ByteBuffer.allocate(8).putLong(value).array());
    }

    private static byte[] dbl(int id, double value) {
        return el(id, ByteBuffer.allocate(8).putDouble(value).array());
    }

    private static byte[] text(int id, String value) {
        return el(id, value.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] mkv(int seconds, String language) {
        // The second value is seconds * 1000.0, so 30 seconds gives 30000.0.
        byte[] info = el(0x1549A966, uint(0x2AD7B1, 1000000), dbl(0x4489, seconds * 1000.0));
        // The language argument is the only value in the track that the caller chooses.
        byte[] tracks = el(0x1654AE6B, el(0xAE, uint(0xD7, 1), uint(0x73C5, 1), uint(0x83, 2),
                text(0x86, "A_PCM/INT/LIT"), text(0x22B59C, language),
                el(0xE1, dbl(0xB5, 8000), uint(0x9F, 1), uint(0x6264, 16))));
        ByteArrayOutputStream clusters = new ByteArrayOutputStream();
        for (int s = 0; s < seconds; s++) {
            ByteArrayOutputStream blocks = new ByteArrayOutputStream();
            // Ten blocks per second, at t = 0, 100, ..., 900.
            for (int t = 0; t < 1000; t += 100) {
                // Four header bytes plus 1600 bytes of samples: 800 samples of 16 bits, which at 8
                // kHz last 100 ms.
                ByteBuffer block = ByteBuffer.allocate(4 + 1600).order(ByteOrder.BIG_ENDIAN);
                block.put((byte) 0x81).putShort((short) t).put((byte) 0x80);
                // The header is written big-endian, and the order switches to little-endian for
                // the samples.
                block.order(ByteOrder.LITTLE_ENDIAN);
                // A sine of amplitude 8000, well inside the 16-bit range of ±32767.
                for (int i = 0; i < 800; i++) block.putShort((short) (Math.sin(i / 8.0) * 8000));
                blocks.writeBytes(el(0xA3, block.array()));
            }
            // Each cluster carries s * 1000 as its time, so second 3 starts at 3000.
            clusters.writeBytes(el(0x1F43B675, uint(0xE7, s * 1000L), blocks.toByteArray()));
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.writeBytes(el(0x1A45DFA3, uint(0x4286, 1), uint(0x42F7, 1), text(0x4282, "matroska"),
                uint(0x4287, 4), uint(0x4285, 2)));
        file.writeBytes(el(0x18538067, info, tracks, clusters.toByteArray()));
        return file.toByteArray();
    }
}
