/*
 * Runs both ends of client playback. startHost builds a MediaSession from the link kept by
 * setLink, and its sink turns each compressed frame and encoded audio chunk into MEDIA uploads for
 * the relay. receive takes relayed packets, joins frame parts per TV and queues decoded frames and
 * sound with deadlines from RelayClock. On the client thread, tick reports the hosted status,
 * sends END once the session is terminal, sends CLOCK at most once a second while anything is
 * active, and drains due frames into a texture and due sound into a positioned audio line. A
 * higher revision for a root replaces its TV, and END and close release what each TV holds.
 */
package dev.evrevik.client;

import dev.evrevik.EvreVik;
import dev.evrevik.PanelBlock;
import dev.evrevik.PanelEntity;
import dev.evrevik.TvSettings;
import dev.evrevik.media.MediaSession;
import dev.evrevik.media.RelayClock;
import dev.evrevik.media.SpatialAudio;
import dev.evrevik.media.WireCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * Hosts the session this client started (decoding here, uploading through the relay) and shows every
 * TV the server relays to it. Used from the client thread; only the sink runs on MediaSession's
 * threads, and it touches nothing here but the network.
 */
public final class PlaybackManager {
	/**
	 * Upper bound on one video part's payload in bytes: a 50,000-byte compressed frame goes out as
	 * 3 parts of 24,000, 24,000 and 2,000 bytes.
	 */
	private static final int PART = 24_000;
	/**
	 * A decoded frame or PCM chunk with the System.nanoTime value at or after which tick hands it
	 * on.
	 */
	private record Due(long deadline, byte[] data) {}
	/**
	 * The running session with the root and revision that every upload and the final END carry.
	 */
	private record Hosted(class_2338 root, long revision, MediaSession session) {}
	/**
	 * State for one relayed TV: width and height are in pixels, fixed when it is created, and
	 * frames and sound are polled from the head while due.
	 */
	private static final class Tv {
		final class_2338 root; final long revision; final int width, height;
		final ArrayDeque<Due> frames = new ArrayDeque<>(), sound = new ArrayDeque<>();
		/**
		 * parts is null when no frame is being joined; otherwise partMicros and partCount are that
		 * frame's stamp and count, and nextPart is the part index expected next.
		 */
		ByteArrayOutputStream parts; long partMicros; int nextPart, partCount;
		/**
		 * texture, id and line stay null until the first frame or sound; once silent is set, this
		 * TV's sound is still drained but never written.
		 */
		class_1043 texture; class_2960 id; SourceDataLine line; boolean silent;
		Tv(class_2338 root, long revision, int width, int height) { this.root = root; this.revision = revision; this.width = width; this.height = height; }
		/**
		 * Either resource may be null if the TV never showed a frame or played sound, so each is
		 * released only if present.
		 */
		void close() { if (id != null) class_310.method_1551().method_1531().method_4615(id); if (line != null) line.close(); }
	}

	/**
	 * links maps a root to the URL from Play; tvs holds one entry per root being shown.
	 */
	private final RelayClock clock = new RelayClock();
	private final Map<class_2338, String> links = new HashMap<>(); private final Map<class_2338, Tv> tvs = new HashMap<>();
	/**
	 * shown is the last status put in the action bar; lastClock is the nanoTime of the last CLOCK
	 * send; config is loaded lazily and nulled by close.
	 */
	private Hosted hosted; private String shown; private ClientConfig config; private long lastClock;

	/** The link Play was pressed with; it stays on this client until the server's HOST reply. */
	public void setLink(class_2338 root, String url) { links.put(root, url); }
	/**
	 * TvScreen shows this status, so only the client hosting root sees playback progress there.
	 */
	public String status(class_2338 root) { return hosted != null && hosted.root.equals(root) ? hosted.session.status() : null; }

	/**
	 * Does nothing without a link stored for root; any earlier hosted session is closed first, so
	 * this client hosts at most one at a time.
	 */
	public void startHost(class_2338 root, long revision, int width, int height, TvSettings settings) {
		// Read again each time, so tools installed since the last Play are found.
		config = ClientConfig.load(); String url = links.get(root); if (url == null) return;
		closeHost();
		// TvScreen sends settings with an empty link, so the URL kept in links is put back here
		// together with the server's numbers.
		MediaSession session = new MediaSession(new MediaSession.Tools(config.ffmpeg(), config.ytDlp(), config.deno()),
			new TvSettings(url, settings.fps(), settings.pixelsPerBlock(), settings.volume(), settings.range()), width, height, 0);
		// The sink runs on MediaSession's threads and captures only root and revision, never this
		// manager's fields.
		session.setSink(new MediaSession.Sink() {
			// A frame goes out in parts of at most 24,000 bytes, all with its stamp and count, as the relay reads them.
			@Override public void video(long micros, byte[] rgb) {
				// count is at least 1, so an empty frame still sends one empty part; 24,001 bytes
				// gives (24,001 + 23,999) / 24,000 = 2 parts.
				byte[] data = WireCodec.compressVideo(rgb); int count = Math.max(1, (data.length + PART - 1) / PART);
				// Part k covers bytes k * PART up to the smaller of the length and (k + 1) * PART,
				// so only the last part can be shorter.
				for (int part = 0; part < count; part++) upload(root, revision, true, micros, part, count, Arrays.copyOfRange(data, part * PART, Math.min(data.length, (part + 1) * PART)));
			}
			// Audio always goes out as part 0 of 1.
			@Override public void audio(long micros, byte[] pcm) { upload(root, revision, false, micros, 0, 1, WireCodec.encodeAudio(pcm)); }
		});
		// shown is cleared so the new session's first status reaches the action bar even if it
		// matches the last one shown.
		hosted = new Hosted(root, revision, session); shown = null; session.start();
	}

	/**
	 * Field order must match what the relay reads: root, revision, the video flag, the stamp in
	 * microseconds, then part, count and the payload.
	 */
	private static void upload(class_2338 root, long revision, boolean video, long micros, int part, int count, byte[] data) {
		class_2540 buf = PacketByteBufs.create(); buf.method_10807(root); buf.writeLong(revision); buf.writeBoolean(video); buf.writeLong(micros);
		buf.method_10804(part); buf.method_10804(count); buf.method_10813(data); ClientPlayNetworking.send(EvreVik.MEDIA, buf);
	}

	public void tick(class_310 client) {
		if (hosted != null) {
			// terminal is read first: once it is set, the status already holds the final word.
			boolean done = hosted.session.terminal(); String status = hosted.session.status();
			// Without a player, shown is left unchanged, so the same status is tried again on the
			// next tick.
			if (!status.equals(shown) && client.field_1724 != null) { shown = status; client.field_1724.method_7353(class_2561.method_43470("TV: " + status), true); }
			// END carries the hosted root and revision, so the server stops only this playback.
			if (done) { class_2540 buf = PacketByteBufs.create(); buf.method_10807(hosted.root); buf.writeLong(hosted.revision); ClientPlayNetworking.send(EvreVik.END, buf); hosted = null; }
		}
		long now = System.nanoTime();
		// A CLOCK sample goes out only while hosting or showing a TV, and at most once per second
		// of nanoTime.
		if ((hosted != null || !tvs.isEmpty()) && now - lastClock >= 1_000_000_000L) { lastClock = now; class_2540 buf = PacketByteBufs.create(); buf.writeLong(now); ClientPlayNetworking.send(EvreVik.CLOCK, buf); }
		for (Tv tv : tvs.values()) {
			// Only the newest due frame is shown; older due frames are skipped.
			byte[] frame = null; while (!tv.frames.isEmpty() && tv.frames.peek().deadline() <= now) frame = tv.frames.poll().data();
			if (frame != null) show(client, tv, frame);
			while (!tv.sound.isEmpty() && tv.sound.peek().deadline() <= now) play(client, tv, tv.sound.poll().data());
		}
	}

	/**
	 * The texture is made on the first frame at the TV's pixel size and registered under an id
	 * derived from the root, one per TV.
	 */
	private static void show(class_310 client, Tv tv, byte[] rgb) {
		if (tv.texture == null) { tv.texture = new class_1043(new class_1011(tv.width, tv.height, false)); tv.id = EvreVik.id("tv/" + Long.toHexString(tv.root.method_10063())); client.method_1531().method_4616(tv.id, tv.texture); }
		// RGB rows from the top become opaque ABGR pixels.
		class_1011 image = tv.texture.method_4525();
		// rgb must hold width * height * 3 bytes; in a 32-wide frame p = 36 is column 4, row 1,
		// and its R, G, B bytes are packed as 0xFF, B, G, R from high byte to low.
		for (int p = 0, i = 0; p < tv.width * tv.height; p++, i += 3) image.method_4305(p % tv.width, p / tv.width, 0xFF000000 | (rgb[i + 2] & 255) << 16 | (rgb[i + 1] & 255) << 8 | rgb[i] & 255);
		tv.texture.method_4524();
	}

	/**
	 * Drops the chunk if the TV is silent, there is no player, or the block at root is no longer a
	 * PanelEntity; the line is opened on first use as 16-bit signed little-endian stereo at
	 * WireCodec.SAMPLE_RATE.
	 */
	private static void play(class_310 client, Tv tv, byte[] pcm) {
		class_746 player = client.field_1724;
		if (tv.silent || player == null || !(client.field_1687.method_8321(tv.root) instanceof PanelEntity panel)) return;
		try {
			if (tv.line == null) { AudioFormat format = new AudioFormat(WireCodec.SAMPLE_RATE, 16, 2, true, false); tv.line = AudioSystem.getSourceDataLine(format); tv.line.open(format); tv.line.start(); }
		} catch (LineUnavailableException | IllegalArgumentException e) { tv.silent = true; tv.line = null; return; }
		// The same centre the relay measures viewers from: half the screen along its right axis and up.
		class_2350 right = panel.method_11010().method_11654(PanelBlock.FACING).method_10160();
		// Offsetting by (width - 1) / 2 along the right axis and (height - 1) / 2 up moves a
		// 3-wide, 2-high TV 1 block right and 0.5 up from root.
		class_243 center = tv.root.method_46558().method_1031(right.method_10148() * (panel.width - 1) / 2.0, (panel.height - 1) / 2.0, right.method_10165() * (panel.width - 1) / 2.0);
		// Volume is passed as a fraction, so 80 becomes 0.8; the offset is from the player to the
		// screen's centre.
		SpatialAudio.Gains gains = SpatialAudio.gains(center.field_1352 - player.method_23317(), center.field_1351 - player.method_23318(), center.field_1350 - player.method_23321(),
			player.method_36454(), panel.settings.range(), panel.settings.volume() / 100.0);
		// SourceDataLine.write blocks the client thread until the line has taken all of out.
		byte[] out = SpatialAudio.stereo(pcm, pcm.length, gains); tv.line.write(out, 0, out.length);
	}

	/**
	 * Packets for a root whose block is not a PanelEntity are dropped; a higher revision replaces
	 * the TV, and a lower one is ignored.
	 */
	public void receive(class_2338 root, long revision, boolean video, long start, long serverSent, long micros, int part, int count, byte[] data) {
		// Arrival is read before any other work, so clock.deadline sees it as close to receipt as
		// possible.
		long arrival = System.nanoTime(); class_310 client = class_310.method_1551();
		if (client.field_1687 == null || !(client.field_1687.method_8321(root) instanceof PanelEntity panel)) return;
		Tv tv = tvs.get(root);
		if (tv != null && revision > tv.revision) { tvs.remove(root).close(); tv = null; }
		if (tv == null) {
			if (config == null) config = ClientConfig.load();
			// With maxActiveTvs at 2, a third root's packets are dropped until an END or close
			// frees an entry.
			if (tvs.size() >= config.maxActiveTvs()) return;
			// A 2 by 1 block TV at 16 pixels per block gets a 32 by 16 pixel buffer.
			int pixels = panel.settings.pixelsPerBlock(); tvs.put(root, tv = new Tv(root, revision, panel.width * pixels, panel.height * pixels));
		}
		// Reached when an older revision arrives for an existing TV.
		if (revision != tv.revision) return;
		// RelayClock turns the stream start, the stamp, the server's send time and this client's
		// arrival time into a local nanoTime deadline.
		long deadline = clock.deadline(start, micros, serverSent, arrival);
		try {
			if (!video) { tv.sound.add(new Due(deadline, WireCodec.decodeAudio(data))); return; }
			// Parts join in order under one stamp and count; anything else drops the frame.
			if (part == 0) { tv.parts = new ByteArrayOutputStream(); tv.partMicros = micros; tv.nextPart = 0; tv.partCount = count; }
			// After a gap, parts is null, so the rest of that frame is ignored until the next part
			// 0.
			if (tv.parts == null || micros != tv.partMicros || part != tv.nextPart || count != tv.partCount) { tv.parts = null; return; }
			tv.parts.writeBytes(data);
			// A joined frame takes the deadline of its last part and is decompressed to exactly
			// width * height * 3 bytes, which is what show reads.
			if (++tv.nextPart == count) { byte[] joined = tv.parts.toByteArray(); tv.parts = null; tv.frames.add(new Due(deadline, WireCodec.decompressVideo(joined, tv.width * tv.height * 3))); }
		} catch (IOException malformed) { tv.parts = null; }
	}

	/**
	 * Passes one CLOCK reply's three times to RelayClock, which every later deadline in receive
	 * depends on.
	 */
	public void clockSample(long sent, long received, long server) { clock.sample(sent, received, server); }

	/**
	 * Both checks require the same revision, so a stale END for an older run leaves a newer TV or
	 * hosted session alone.
	 */
	public void end(class_2338 root, long revision) {
		Tv tv = tvs.get(root); if (tv != null && tv.revision == revision) tvs.remove(root).close();
		if (hosted != null && hosted.root.equals(root) && hosted.revision == revision) closeHost();
	}

	/** Null until the TV that panel belongs to shows a frame. */
	public class_2960 texture(PanelEntity panel) { Tv tv = tvs.get(panel.controller); return tv == null ? null : tv.id; }

	/**
	 * Clears all state, including links and the clock samples, and nulls config so it is loaded
	 * again when next needed.
	 */
	public void close() { closeHost(); tvs.values().forEach(Tv::close); tvs.clear(); links.clear(); clock.reset(); config = null; }

	/**
	 * The session is closed before hosted is dropped, so no reference to a running session is
	 * lost.
	 */
	private void closeHost() { if (hosted != null) hosted.session.close(); hosted = null; }
}
