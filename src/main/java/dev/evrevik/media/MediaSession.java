/*
 * Plays a video link by turning it into direct media URLs and running FFmpeg, which streams raw
 * RGB frames and mono 16-bit PCM to two loopback sockets. start runs resolve and then decode on
 * one background thread. resolve passes plain http(s) links through and asks yt-dlp for JSON
 * metadata on YouTube links; decode launches FFmpeg and reads each socket on its own thread. Every
 * process and socket is registered under the instance lock, so release can tear them all down, and
 * the volatile closed flag ends each loop and refuses new launches once set.
 */
package dev.evrevik.media;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.evrevik.TvSettings;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class MediaSession implements AutoCloseable {
    /**
     * Commands used to launch each tool; the Deno path is handed to yt-dlp through --js-runtimes
     * rather than run directly.
     */
    public record Tools(String ffmpeg, String ytDlp, String deno) {}
    /**
     * A null audio means FFmpeg takes sound from the video input; live stops input from adding a
     * seek, and both header values have CR and LF removed before use.
     */
    public record Source(String video, String audio, boolean live, String userAgent, String referer) {}
    /**
     * Called on the decoder threads with times in microseconds from decoding start: video gets
     * width*height*3 RGB bytes, audio gets mono little-endian 16-bit PCM at 48 kHz.
     */
    public interface Sink { void video(long micros, byte[] rgb); void audio(long micros, byte[] pcm); }

    public final int width, height;
    private final TvSettings settings; private final Tools tools; private final long startedAt;
    /**
     * A single slot holding the latest frame when no Sink is set: a new frame overwrites an
     * untaken one, so a slow reader skips frames instead of queueing them.
     */
    private final AtomicReference<byte[]> newest = new AtomicReference<>();
    /**
     * Guarded by this; release closes everything registered here.
     */
    private final List<Process> processes = new ArrayList<>(); private final List<Closeable> sockets = new ArrayList<>();
    /**
     * Audio is only delivered through sink and is dropped when none is set; terminal becomes true
     * once playback has finished or failed.
     */
    private volatile boolean closed; private volatile String status = "Opening video link…"; private volatile Sink sink; private volatile boolean terminal;

    /**
     * Output size is blocks times pixelsPerBlock, e.g. 4 by 3 blocks at 16 pixels per block gives
     * a 64x48 frame.
     */
    public MediaSession(Tools tools, TvSettings settings, int blocksWide, int blocksHigh, long startedAt) { this.tools = tools; this.settings = settings; this.width = blocksWide * settings.pixelsPerBlock(); this.height = blocksHigh * settings.pixelsPerBlock(); this.startedAt = startedAt; }
    /**
     * Any exception from resolving or decoding goes to fail, which reports it in status and
     * releases every process and socket.
     */
    public void start() { spawn("resolve", () -> { try { decode(resolve()); } catch (Exception e) { fail(e); } }); }
    /**
     * Returns null if no frame arrived since the last call; clearing the slot means each frame is
     * returned at most once.
     */
    public byte[] takeFrame() { return newest.getAndSet(null); }
    public String status() { return status; }
    public boolean terminal() { return terminal; }
    public void setSink(Sink sink) { this.sink = sink; }

    private Source resolve() throws Exception {
        // A link that is not YouTube is only validated and used as-is, and counts as live when its
        // path ends in .m3u8, which disables seeking.
        if (!TvSettings.isYouTube(settings.url())) { validateMediaUrl(settings.url()); String path = URI.create(settings.url()).getPath().toLowerCase(Locale.ROOT); return new Source(settings.url(), null, path.endsWith(".m3u8"), "Mozilla/5.0", ""); }
        status = "Resolving YouTube link…";
        // The format selector prefers one file at most 360 lines tall, then separate video and
        // audio streams within that height, then the best single file; "--" keeps the URL from
        // being read as an option.
        List<String> args = new ArrayList<>(List.of(tools.ytDlp(), "--ignore-config", "--no-playlist", "--no-progress", "--no-warnings", "--no-cache-dir", "--socket-timeout", "20", "--retries", "2", "--js-runtimes", "deno:" + tools.deno(), "-f", "b[height<=360]/bv[height<=360]+ba/b", "--dump-single-json", "--", settings.url()));
        // Standard output is read on its own thread, capped at 4 MiB, while standard error drains
        // separately, so a full pipe cannot stall yt-dlp. Past the cap yt-dlp is stopped and the
        // cap's error is reported.
        Process p = launch(args); ByteArrayOutputStream output = new ByteArrayOutputStream(); IOException[] failure = new IOException[1]; Thread reader = spawn("metadata", () -> { try { copyLimited(p.getInputStream(), output, 4 * 1024 * 1024); } catch (IOException e) { failure[0] = e; p.destroyForcibly(); } });
        // Waits at most 75 s, then joins both readers briefly; closed is checked first so a stop
        // reports "Stopped", and the exit code is read under the errors lock because a reader
        // whose join timed out may still be appending.
        StringBuilder errors = new StringBuilder(); Thread diagnostics = drainErrors(p, errors); if (!p.waitFor(75, TimeUnit.SECONDS)) { p.destroyForcibly(); throw new IOException("YouTube lookup timed out; press Play to retry"); } reader.join(3000); diagnostics.join(3000); if (closed) throw new IOException("Stopped"); if (failure[0] != null) throw failure[0]; synchronized (errors) { if (p.exitValue() != 0) throw new IOException("YouTube lookup failed. Update yt-dlp and Deno; see latest.log. " + concise(errors.toString())); }
        // A parse failure or non-object JSON throws here and reaches fail through start.
        JsonObject json = JsonParser.parseString(output.toString(StandardCharsets.UTF_8)).getAsJsonObject(); String video = null, audio = null;
        // requested_formats lists the separately chosen streams: an entry whose vcodec is not
        // "none" supplies the video URL, otherwise one with a real acodec supplies audio; absent
        // codec keys count as "none".
        if (json.has("requested_formats")) for (JsonElement element : json.getAsJsonArray("requested_formats")) { JsonObject f = element.getAsJsonObject(); if (!"none".equals(string(f, "vcodec", "none"))) video = string(f, "url", null); else if (!"none".equals(string(f, "acodec", "none"))) audio = string(f, "url", null); }
        // A single combined format carries its url at the top level.
        if (video == null) video = string(json, "url", null); if (video == null) throw new IOException("YouTube returned no playable video");
        validateMediaUrl(video); if (audio != null) validateMediaUrl(audio); JsonObject headers = json.has("http_headers") ? json.getAsJsonObject("http_headers") : new JsonObject();
        return new Source(video, audio, json.has("is_live") && json.get("is_live").getAsBoolean(), string(headers, "User-Agent", "Mozilla/5.0"), string(headers, "Referer", "https://www.youtube.com/"));
    }
    /**
     * Gives the fallback when the key is absent or JSON null, so callers never see null from a
     * present but empty field unless the fallback is null.
     */
    private static String string(JsonObject j, String key, String fallback) { return j.has(key) && !j.get(key).isJsonNull() ? j.get(key).getAsString() : fallback; }
    private static void validateMediaUrl(String value) throws IOException { URI u; try { u = URI.create(value); } catch (IllegalArgumentException e) { throw new IOException("Invalid resolved media URL"); } if (u.getScheme() == null || !Set.of("http", "https").contains(u.getScheme()) || u.getHost() == null || u.getRawUserInfo() != null) throw new IOException("Unsupported media URL"); }
    private void decode(Source source) throws Exception {
        // Each listener takes an ephemeral loopback port with a backlog of one, since FFmpeg opens
        // exactly one connection per output.
        if (closed) return; ServerSocket videoSocket = listen(), audioSocket = listen();
        List<String> args = command(tools.ffmpeg(), source, settings.fps(), width, height, 0.0, videoSocket.getLocalPort(), audioSocket.getLocalPort());
        Process p = launch(args); StringBuilder errors = new StringBuilder(); Thread diagnostics = drainErrors(p, errors); status = "Buffering…";
        // Each read must return a whole frame; a short read means the stream ended. Timestamps
        // come from the frame count, e.g. frame 45 at 30 fps is 1,500,000 µs.
        Thread video = spawn("video", () -> { try (Socket socket = accept(videoSocket); InputStream in = socket.getInputStream()) { long frame = 0; while (!closed) { byte[] data = in.readNBytes(width * height * 3); if (data.length != width * height * 3) break; if (sink != null) sink.video(frame * 1_000_000 / settings.fps(), data); else newest.set(data); frame++; } } catch (Exception e) { if (!closed) fail(new IOException("Video decoder stopped: " + e.getMessage())); } });
        // Reads 9600 bytes, which is 4800 samples or 100 ms of mono 16-bit audio at 48 kHz, except
        // a shorter final chunk. After three full chunks the next timestamp is 300,000 µs.
        Thread audio = spawn("audio", () -> { try (Socket socket = accept(audioSocket); InputStream in = socket.getInputStream()) { long samples = 0; status = "Playing"; while (!closed) { byte[] data = in.readNBytes(9600); if (data.length == 0) break; if (sink != null) sink.audio(samples * 1_000_000 / WireCodec.SAMPLE_RATE, data); samples += data.length / 2; } } catch (Exception e) { if (!closed) fail(new IOException("Audio unavailable: " + e.getMessage())); } });
        // A zero exit is a normal end: the session is marked terminal and released so resources go
        // before the next Play.
        int result = p.waitFor(); video.join(3000); audio.join(3000); diagnostics.join(3000); if (closed) return; if (result != 0) synchronized (errors) { fail(new IOException("FFmpeg could not play this stream. " + concise(errors.toString()))); } else { status = "Finished — press Play to restart"; terminal = true; release(); }
    }
    /**
     * Video is resampled to fps, fitted inside width x height keeping its aspect ratio and padded
     * black around the centre. For example, 1280x720 into 64x48 scales to 64x36 with 6 rows of
     * padding above and below. Audio is downmixed to 48 kHz mono with timestamps resampled from
     * zero.
     */
    public static List<String> command(String ffmpeg, Source source, int fps, int width, int height, double seek, int videoPort, int audioPort) {
        List<String> c = new ArrayList<>(List.of(ffmpeg, "-hide_banner", "-nostdin", "-loglevel", "warning")); input(c, source.video(), source, seek); if (source.audio() != null) input(c, source.audio(), source, seek);
        c.addAll(List.of("-map", "0:v:0", "-an", "-vf", "fps=" + fps + ",scale=" + width + ":" + height + ":force_original_aspect_ratio=decrease:flags=area,pad=" + width + ":" + height + ":(ow-iw)/2:(oh-ih)/2:black,setsar=1", "-pix_fmt", "rgb24", "-c:v", "rawvideo", "-threads", "1", "-f", "rawvideo", "tcp://127.0.0.1:" + videoPort,
                "-map", source.audio() == null ? "0:a:0" : "1:a:0", "-vn", "-ac", "1", "-ar", "48000", "-af", "aresample=async=1:first_pts=0", "-c:a", "pcm_s16le", "-f", "s16le", "tcp://127.0.0.1:" + audioPort));
        return c;
    }
    /**
     * Options before each -i apply to that input only: -rw_timeout is 20 s in microseconds and -re
     * reads at native speed. A seek under 0.5 s or on a live source is omitted, and Locale.ROOT
     * keeps a dot as the decimal separator.
     */
    private static void input(List<String> c, String url, Source s, double seek) { c.addAll(List.of("-protocol_whitelist", "http,https,tcp,tls,crypto", "-rw_timeout", "20000000", "-re", "-user_agent", s.userAgent().replace("\r", "").replace("\n", ""), "-referer", s.referer().replace("\r", "").replace("\n", ""))); if (!s.live() && seek > 0.5) c.addAll(List.of("-ss", String.format(Locale.ROOT, "%.3f", seek))); c.addAll(List.of("-i", url)); }
    /**
     * Synchronized with release so no process can start after close and escape being destroyed.
     */
    private synchronized Process launch(List<String> args) throws IOException { if (closed) throw new IOException("Stopped"); Process p = new ProcessBuilder(args).start(); processes.add(p); return p; }
    /**
     * A connection FFmpeg never makes makes accept time out after 45 s, which the decoder thread
     * reports as a failure.
     */
    private synchronized ServerSocket listen() throws IOException { if (closed) throw new IOException("Stopped"); ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")); s.setSoTimeout(45_000); sockets.add(s); return s; }
    /**
     * Rechecks closed under the lock after accepting: if release ran during the wait, this socket
     * is closed here rather than left untracked.
     */
    private Socket accept(ServerSocket server) throws IOException { Socket s = server.accept(); s.setSoTimeout(30_000); synchronized (this) { if (closed) { s.close(); throw new IOException("Stopped"); } sockets.add(s); } return s; }
    /**
     * Keeps about the first 8000 characters of standard error for the failure message. Callers
     * join the returned thread and read the buffer under its lock.
     */
    private Thread drainErrors(Process p, StringBuilder errors) { return spawn("diagnostics", () -> { try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getErrorStream(), StandardCharsets.UTF_8))) { String line; while ((line = r.readLine()) != null) synchronized (errors) { if (errors.length() < 8000) errors.append(line).append('\n'); } } catch (IOException ignored) {} }); }
    /**
     * Hides URLs, joins lines and keeps the first 200 characters, so a 500-character log shows
     * only its start.
     */
    private static String concise(String s) { String line = s.replaceAll("https?://\\S+", "[media URL]").replace('\n', ' '); return line.substring(0, Math.min(200, line.length())); }
    /**
     * Ignored once closed, so errors raised by threads during shutdown never overwrite status.
     * Launch errors containing CreateProcess or error=2 are taken as a missing executable.
     */
    private void fail(Exception e) { if (closed) return; status = e instanceof IOException && e.getMessage() != null ? concise(e.getMessage()) : "Playback failed: " + e.getClass().getSimpleName(); if (status.contains("CreateProcess") || status.contains("error=2")) status = "Missing tool. Install FFmpeg, yt-dlp and Deno in config/evrevik/tools, then press Play."; System.err.println("[Pixel TV] " + status); terminal = true; release(); }
    /**
     * Sets closed first under the lock so launch, listen and accept refuse new work; closing
     * sockets unblocks the reader threads, and each process's descendants are destroyed before the
     * process itself.
     */
    private synchronized void release() { closed = true; for (Closeable s : sockets) try { s.close(); } catch (IOException ignored) {} for (Process p : processes) { p.descendants().forEach(ProcessHandle::destroy); p.destroyForcibly(); } }
    /**
     * Also drops any untaken frame so it cannot be shown after closing.
     */
    @Override public void close() { release(); newest.set(null); }
    /**
     * Daemon threads so decoding never keeps the JVM alive on exit.
     */
    private static Thread spawn(String name, Runnable action) { Thread t = new Thread(action, "EvreVik-" + name); t.setDaemon(true); t.start(); return t; }
    /**
     * The total is checked before writing, so the chunk that crosses the limit is discarded, while
     * exactly limit bytes is still accepted.
     */
    private static void copyLimited(InputStream in, OutputStream out, int limit) throws IOException { byte[] buffer = new byte[8192]; int total = 0, read; while ((read = in.read(buffer)) != -1) { total += read; if (total > limit) throw new IOException("Metadata too large"); out.write(buffer, 0, read); } }
}
