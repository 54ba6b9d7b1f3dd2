/*
 * Packs video frames and PCM chunks with Deflate at its fastest level and unpacks them under fixed
 * size limits. Video is the bare deflated RGB stream, so the receiver must supply the frame size.
 * Audio carries a two-byte little-endian sample count before the deflated PCM, and decodeAudio
 * reuses the video inflater with twice that count as its expected length.
 */
package dev.evrevik.media;

import java.io.IOException;
import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/** Deflate-based binary wire codec for Pixel TV video and audio. */
public final class WireCodec {
    public static final int MAX_PIXELS = 256 * 256;
    public static final int SAMPLE_RATE = 48_000;
    /**
     * 4800 samples is 100 ms at SAMPLE_RATE, the same chunk size MediaSession reads from FFmpeg.
     */
    public static final int AUDIO_SAMPLES = 4_800;
    public static final int MAX_AUDIO_BYTES = 9_730;
    /**
     * The largest raw frame plus the same 1024 bytes of headroom that compressVideo allocates.
     */
    public static final int MAX_VIDEO_BYTES = MAX_PIXELS * 3 + 1024;
    private WireCodec() {}

    public static byte[] compressVideo(byte[] rgb) {
        if (rgb.length > MAX_PIXELS * 3) throw new IllegalArgumentException("Screen exceeds network resolution limit");
        Deflater deflater = new Deflater(Deflater.BEST_SPEED); deflater.setInput(rgb); deflater.finish();
        // Output that does not fit in the buffer throws instead of being sent truncated.
        try { byte[] out = new byte[rgb.length + 1024]; int size = deflater.deflate(out); if (!deflater.finished()) throw new IllegalArgumentException("Video packet too large"); return Arrays.copyOf(out, size); }
        finally { deflater.end(); }
    }
    public static byte[] decompressVideo(byte[] compressed, int expected) throws IOException {
        if (expected <= 0 || expected > MAX_PIXELS * 3 || compressed.length > MAX_VIDEO_BYTES) throw new IOException("Invalid video dimensions");
        Inflater inflater = new Inflater(); inflater.setInput(compressed);
        // The loop stops when the buffer is full, the stream ends, or inflate makes no progress;
        // the packet is accepted only with exactly expected bytes, a finished stream and no
        // trailing input, e.g. 9216 bytes for a 64x48 frame.
        try { byte[] out = new byte[expected]; int offset = 0; while (offset < expected && !inflater.finished()) { int n = inflater.inflate(out, offset, expected - offset); if (n == 0) break; offset += n; } if (offset != expected || !inflater.finished() || inflater.getRemaining() != 0) throw new IOException("Malformed video packet"); return out; }
        catch (DataFormatException e) { throw new IOException("Malformed video packet", e); }
        finally { inflater.end(); }
    }
    public static byte[] encodeAudio(byte[] pcm) {
        int samples = pcm.length / 2; if (samples < 1 || samples > AUDIO_SAMPLES || pcm.length % 2 != 0) throw new IllegalArgumentException("Invalid PCM packet");
        Deflater deflater = new Deflater(Deflater.BEST_SPEED); deflater.setInput(pcm); deflater.finish();
        // The sample count goes first, low byte then high, e.g. 4800 becomes 0xC0 0x12, and
        // Deflate may use only the remaining buffer space.
        try { byte[] out = new byte[MAX_AUDIO_BYTES]; out[0] = (byte) samples; out[1] = (byte) (samples >> 8); int size = deflater.deflate(out, 2, out.length - 2); if (!deflater.finished()) throw new IllegalArgumentException("Audio packet too large"); return Arrays.copyOf(out, size + 2); }
        finally { deflater.end(); }
    }
    public static byte[] decodeAudio(byte[] data) throws IOException {
        if (data.length < 3 || data.length > MAX_AUDIO_BYTES) throw new IOException("Invalid audio packet");
        // Rebuilds the count from the two header bytes and rejects zero or more than AUDIO_SAMPLES
        // before inflating.
        int samples = (data[0] & 255) | ((data[1] & 255) << 8); if (samples < 1 || samples > AUDIO_SAMPLES) throw new IOException("Invalid audio packet");
        return decompressVideo(Arrays.copyOfRange(data, 2, data.length), samples * 2);
    }
}
