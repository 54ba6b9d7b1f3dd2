/*
 * Client entry point. It registers the panel renderer and the packet receivers, each of which
 * decodes its buffer on the receiving thread and then hands plain values to the shared
 * PlaybackManager through client.execute. Tick events drive playback, and a disconnect or client
 * shutdown closes it. The MEDIA field order has to match what ServerRelay writes.
 */
package dev.evrevik.client;

import dev.evrevik.EvreVik;
import dev.evrevik.TvSettings;
import dev.evrevik.media.WireCodec;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_5616;

public class EvreVikClient implements ClientModInitializer {
	public static final PlaybackManager PLAYBACK = new PlaybackManager();

	@Override public void onInitializeClient() {
		class_5616.method_32144(EvreVik.PANEL_ENTITY, PanelRenderer::new);
		ClientPlayNetworking.registerGlobalReceiver(EvreVik.OPEN, (client, handler, buf, response) -> {
			class_2338 clicked = buf.method_10811(), root = buf.method_10811();
			int width = buf.method_10816(), height = buf.method_10816();
			// The four varints are read in record order: fps, pixel density, volume and range. The
			// URL is empty here, and the constructor's validation throws inside the handler if a
			// value is out of range.
			TvSettings settings = new TvSettings("", buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.method_10816());
			client.execute(() -> client.method_1507(new TvScreen(clicked, root, width, height, settings)));
		});
		// Begins host-side playback for the panel the server assigned to this player.
		ClientPlayNetworking.registerGlobalReceiver(EvreVik.HOST, (client, handler, buf, response) -> {
			class_2338 root = buf.method_10811(); long revision = buf.readLong();
			int w = buf.method_10816(), h = buf.method_10816();
			TvSettings settings = new TvSettings("", buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.method_10816());
			client.execute(() -> PLAYBACK.startHost(root, revision, w, h, settings));
		});
		ClientPlayNetworking.registerGlobalReceiver(EvreVik.MEDIA, (client, handler, buf, response) -> {
			class_2338 root = buf.method_10811(); long revision = buf.readLong(); boolean video = buf.readBoolean();
			// This order must match ServerRelay.relay: start time, server send time, media stamp,
			// part, count, data.
			long start = buf.readLong(), serverSent = buf.readLong(), micros = buf.readLong();
			int part = buf.method_10816(), count = buf.method_10816();
			// The read caps match the server's: 24,000 bytes for video and
			// WireCodec.MAX_AUDIO_BYTES for audio.
			byte[] data = buf.method_10803(video ? 24_000 : WireCodec.MAX_AUDIO_BYTES);
			client.execute(() -> PLAYBACK.receive(root, revision, video, start, serverSent, micros, part, count, data));
		});
		ClientPlayNetworking.registerGlobalReceiver(EvreVik.CLOCK, (client, handler, buf, response) -> {
			// The receive time is taken on arrival, before client.execute, so queueing delay on
			// the client thread does not enter the clock sample.
			long sent = buf.readLong(), server = buf.readLong(), received = System.nanoTime();
			client.execute(() -> PLAYBACK.clockSample(sent, received, server));
		});
		ClientPlayNetworking.registerGlobalReceiver(EvreVik.END, (client, handler, buf, response) -> {
			class_2338 root = buf.method_10811(); long revision = buf.readLong();
			client.execute(() -> PLAYBACK.end(root, revision));
		});
		ClientTickEvents.END_CLIENT_TICK.register(PLAYBACK::tick);
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> PLAYBACK.close());
		ClientLifecycleEvents.CLIENT_STOPPING.register(client -> PLAYBACK.close());
	}
}
