/*
 * Turns a listener-relative offset and facing into left and right gains, then applies them to mono
 * 16-bit little-endian PCM to build interleaved stereo.
 */
package dev.evrevik.media;

/** Distance attenuation and horizontal panning for TV-local audio. */
public final class SpatialAudio {
    private SpatialAudio() {}

    public record Gains(double left, double right) {}

    public static Gains gains(double dx, double dy, double dz, double yawDegrees, double range, double volume) {
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (distance >= range || volume <= 0) return new Gains(0, 0);
        double yaw = Math.toRadians(yawDegrees);
        double horizontal = Math.hypot(dx, dz);
        // Pan runs from -1 (all left) to 1 (all right) and is zero when the source is nearly
        // straight above or below; e.g. yaw 0 and dx -1 gives pan 1.
        double pan = horizontal < 0.001 ? 0
                : Math.max(-1, Math.min(1, (-dx * Math.cos(yaw) - dz * Math.sin(yaw)) / horizontal));
        // Loudness falls quadratically with distance: halfway to range at volume 1 gives 0.25.
        double gain = Math.max(0, Math.min(1, volume)) * Math.pow(1 - distance / range, 2);
        // Equal-power split keeps left² + right² equal to gain², so a centred source gets about
        // 0.707 × gain on each side.
        return new Gains(gain * Math.sqrt((1 - pan) / 2), gain * Math.sqrt((1 + pan) / 2));
    }

    /**
     * length counts the mono bytes to use and is expected to be even; each 2-byte sample becomes 4
     * output bytes.
     */
    public static byte[] stereo(byte[] mono, int length, Gains gain) {
        byte[] out = new byte[length * 2];
        for (int i = 0; i < length; i += 2) {
            short sample = (short) ((mono[i] & 0xff) | (mono[i + 1] << 8));
            short left = (short) Math.round(sample * gain.left);
            short right = (short) Math.round(sample * gain.right);
            int j = i * 2;
            out[j] = (byte) left; out[j + 1] = (byte) (left >> 8);
            out[j + 2] = (byte) right; out[j + 3] = (byte) (right >> 8);
        }
        return out;
    }
}
