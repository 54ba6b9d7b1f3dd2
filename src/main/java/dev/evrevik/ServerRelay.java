/*
 * Relays one host player's media packets to players near a TV panel, tracking at most one session
 * per host, keyed by world and panel root position. start registers a session and sends the HOST
 * packet to the host. The host's MEDIA packets pass through relay, which checks ownership,
 * ordering and the RelayBudget before forwarding each packet with a shared start time. Sessions
 * end through stop, which is called on a matching END packet, a budget breach or a failed tick
 * check, and which resets the panel and broadcasts END. CLOCK replies pair the client's send time
 * with server nanoTime.
 */
package dev.evrevik;

import dev.evrevik.media.WireCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class ServerRelay {
	/**
	 * Record equality lets each lookup build a fresh Key from a world and position.
	 */
	private record Key(class_3218 world, class_2338 pos) {}
	private static final class Session {
		final UUID host; final long revision; final int fps; final class_243 center;
		/**
		 * All times are System.nanoTime readings; -1 marks startNanos and the last media stamps as
		 * unset. lastPacket starts at creation, so the idle timeout counts from then.
		 */
		long startNanos = -1, createdNanos = System.nanoTime(), lastPacket = createdNanos, lastVideo = -1, lastAudio = -1;
		/**
		 * For the video frame in progress, these hold the next part index expected and the part
		 * count announced by part 0.
		 */
		int nextFragment, fragmentCount; final RelayBudget budget;
		Session(class_3222 player, PanelEntity root) {
			host = player.method_5667(); revision = root.revision; fps = root.settings.fps();
			budget = new RelayBudget(fps, createdNanos);
			class_2350 right = root.method_11010().method_11654(PanelBlock.FACING).method_10160();
			// The center is offset from the root by half the panel extent along the right axis
			// (the facing turned clockwise) and upward. For example, width 5 gives 2.0 blocks.
			center = root.method_11016().method_46558().method_1031(right.method_10148() * (root.width - 1) / 2.0,
				(root.height - 1) / 2.0, right.method_10165() * (root.width - 1) / 2.0);
		}
	}
	/**
	 * The receivers below read their buffers, then pass only plain values to server.execute, so
	 * this map is used from the server thread.
	 */
	private static final Map<Key, Session> sessions = new HashMap<>();

	public static void register() {
		// Echoes the client's own send time together with the server's nanoTime, giving the client
		// one round-trip sample.
		ServerPlayNetworking.registerGlobalReceiver(EvreVik.CLOCK, (server, player, handler, buf, response) -> {
			long sent = buf.readLong();
			server.execute(() -> { class_2540 out = PacketByteBufs.create(); out.writeLong(sent); out.writeLong(System.nanoTime());
				ServerPlayNetworking.send(player, EvreVik.CLOCK, out); });
		});
		ServerPlayNetworking.registerGlobalReceiver(EvreVik.MEDIA, (server, player, handler, buf, response) -> {
			class_2338 pos = buf.method_10811(); long revision = buf.readLong(); boolean video = buf.readBoolean();
			long micros = buf.readLong(); int part = buf.method_10816(), count = buf.method_10816();
			// Reads are capped at 24,000 bytes for a video part and WireCodec.MAX_AUDIO_BYTES for
			// audio.
			byte[] data = buf.method_10803(video ? 24_000 : WireCodec.MAX_AUDIO_BYTES);
			server.execute(() -> relay(player, pos, revision, video, micros, part, count, data));
		});
		ServerPlayNetworking.registerGlobalReceiver(EvreVik.END, (server, player, handler, buf, response) -> {
			class_2338 pos = buf.method_10811(); long revision = buf.readLong();
			// END is honoured only from the session's host with the current revision, so a stale
			// or foreign END is ignored.
			server.execute(() -> { Session session = sessions.get(new Key(player.method_51469(), pos));
				if (session != null && session.host.equals(player.method_5667()) && session.revision == revision)
					stop(player.method_51469(), pos); });
		});
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			// The entries are copied because stop removes from sessions while the loop is running.
			for (var entry : new ArrayList<>(sessions.entrySet())) { Key key = entry.getKey(); Session session = entry.getValue();
				// The host is looked up by UUID on every tick, so a host who is offline or in
				// another world ends the session.
				class_3222 host = server.method_3760().method_14602(session.host);
				// Sessions that have not relayed anything yet get a longer grace period.
				boolean valid = key.world.method_22340(key.pos) && key.world.method_8321(key.pos) instanceof PanelEntity root
					&& root.playing && root.revision == session.revision && host != null && host.method_51469() == key.world
					&& System.nanoTime() - session.lastPacket <= (session.startNanos < 0 ? 120_000_000_000L : 30_000_000_000L);
				if (!valid) stop(key.world, key.pos);
			}
		});
		// Keys hold world objects, so every session is dropped when the server stops.
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> sessions.clear());
	}

	/**
	 * Stops any other session by the same player first, which keeps one session per host, then
	 * stores this one and sends the host the root, revision, size and settings.
	 */
	public static void start(class_3222 player, PanelEntity root) {
		for (var e : new ArrayList<>(sessions.entrySet())) if (e.getValue().host.equals(player.method_5667())) stop(e.getKey().world, e.getKey().pos);
		sessions.put(new Key(player.method_51469(), root.method_11016()), new Session(player, root));
		class_2540 out = PacketByteBufs.create(); out.method_10807(root.method_11016()); out.writeLong(root.revision);
		out.method_10804(root.width); out.method_10804(root.height); EvreVik.writeSettings(out, root.settings);
		ServerPlayNetworking.send(player, EvreVik.HOST, out);
	}

	private static void relay(class_3222 host, class_2338 pos, long revision, boolean video, long micros,
							  int part, int count, byte[] data) {
		Session session = sessions.get(new Key(host.method_51469(), pos));
		// Rejects an unknown session, a sender other than the host, an old revision, a stamp
		// outside 0 to 24 hours, a count outside 1 to 9, or a part out of range. Audio must be a
		// single part 0.
		if (session == null || !session.host.equals(host.method_5667()) || session.revision != revision || micros < 0 || micros > 86_400_000_000L
			|| count < 1 || count > 9 || part < 0 || part >= count || !video && count != 1 || part != 0 && !video) return;
		long now = System.nanoTime();
		// Drop media stamped too far ahead of the session's real elapsed time, before it can move
		// the stamps, the budget or the idle timer.
		long elapsed = Math.max(0L, (now - session.createdNanos) / 1_000L);
		// For example, 2 s after creation elapsed is 2,000,000 µs, so any stamp above 7,000,000 is
		// dropped.
		if (micros > elapsed + 5_000_000L) return;
		if (video) {
			// Part 0 opens a frame only if its stamp is newer than the last one. Later parts must
			// match that stamp, the next index and the count, so with count 3 only 0, 1, 2 in
			// order pass, and a gap drops the rest of the frame.
			if (part == 0) { if (micros <= session.lastVideo) return; session.lastVideo = micros; session.nextFragment = 0; session.fragmentCount = count; }
			if (micros != session.lastVideo || part != session.nextFragment || count != session.fragmentCount) return;
			session.nextFragment++;
		} else {
			// Audio stamps must rise strictly, so duplicates and late packets are dropped.
			if (micros <= session.lastAudio) return; session.lastAudio = micros;
		}
		// The budget runs after the ordering checks, so dropped packets are never charged. Passing
		// part == 0 tells it that a frame starts here.
		RelayBudget.Limit limit = session.budget.accept(now, data.length, video, part == 0);
		if (limit != RelayBudget.Limit.NONE) {
			String reason = switch (limit) {
				case BYTES -> "stream exceeded the sustained relay bandwidth limit. Reduce resolution or FPS.";
				case VIDEO -> "video packets arrived too quickly for the relay buffer. Restart playback; check client/server stalls if this repeats.";
				case AUDIO -> "audio packets arrived too quickly for the relay buffer. Restart playback; reducing resolution will not fix this limit.";
				default -> "relay limit exceeded.";
			};
			// stop removes the session and broadcasts END before the host is told why.
			stop(host.method_51469(), pos); host.method_7353(class_2561.method_43470("TV stopped: " + reason), false); return;
		}
		// Only accepted packets reset the idle timer that the tick check reads.
		session.lastPacket = now;
		// On the first accepted packet, startNanos is set 0.6 s later, and every viewer receives
		// this same value.
		if (session.startNanos < 0) session.startNanos = now + 600_000_000L;
		// Each packet goes to every player within 80 blocks of the panel center (squared distance
		// 6400) who can receive MEDIA, including the host.
		for (class_3222 viewer : host.method_51469().method_18456()) if (viewer.method_5707(session.center) <= 80 * 80
			&& ServerPlayNetworking.canSend(viewer, EvreVik.MEDIA)) {
			class_2540 out = PacketByteBufs.create(); out.method_10807(pos); out.writeLong(revision); out.writeBoolean(video);
			out.writeLong(session.startNanos); out.writeLong(now); out.writeLong(micros);
			out.method_10804(part); out.method_10804(count); out.method_10813(data);
			ServerPlayNetworking.send(viewer, EvreVik.MEDIA, out);
		}
	}

	public static void stop(class_3218 world, class_2338 pos) {
		// Does nothing if no session exists. Otherwise clears the panel's playing flag and host if
		// the panel is still there, then sends END with the session's revision to every player in
		// the world.
		Session session = sessions.remove(new Key(world, pos)); if (session == null) return;
		if (world.method_22340(pos) && world.method_8321(pos) instanceof PanelEntity root) { root.playing = false; root.host = null; root.sync(); }
		for (class_3222 viewer : world.method_18456()) if (ServerPlayNetworking.canSend(viewer, EvreVik.END)) {
			class_2540 out = PacketByteBufs.create(); out.method_10807(pos); out.writeLong(session.revision); ServerPlayNetworking.send(viewer, EvreVik.END, out);
		}
	}

	private ServerRelay() {}
}
