/*
 * Estimates the server-minus-local clock offset in nanoseconds and turns server-timed media
 * positions into local deadlines.
 */
package dev.evrevik.media;

/** NTP-style clock estimate using the single best recent round trip. */
public final class RelayClock {
    private long offset, bestRoundTrip = Long.MAX_VALUE, lastSample; private boolean ready;
    /**
     * Drops negative or over-5-second round trips; a sample replaces the estimate when it is the
     * first, the kept one is over 30 s old, or its round trip is no worse.
     */
    public void sample(long sent, long received, long server) { long roundTrip = received - sent; if (roundTrip < 0 || roundTrip > 5_000_000_000L) return; if (!ready || received - lastSample > 30_000_000_000L || roundTrip <= bestRoundTrip) { offset = server - (sent + roundTrip / 2); bestRoundTrip = roundTrip; lastSample = received; ready = true; } }
    /**
     * Before any sample, the send-to-receive difference stands in for the offset.
     */
    public long deadline(long serverStart, long mediaMicros, long serverSent, long received) { long estimate = ready ? offset : serverSent - received; return serverStart + mediaMicros * 1_000 - estimate; }
    public void reset() { ready = false; bestRoundTrip = Long.MAX_VALUE; lastSample = 0; offset = 0; }
}
