package dev.evrevik;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import dev.evrevik.client.EvreVikClient;
import dev.evrevik.client.TvScreen;
import dev.evrevik.media.WireCodec;

import host.Game;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** The game as the stand-in host runs it, with the mod loaded, a wall to build on and a media server on 127.0.0.1. */
abstract class GameTest {
   static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("evrevik"), CLIPS = Path.of("clips");
   private static HttpServer media;
   Game game; class_1747 item;

   @BeforeEach void join() throws IOException { Files.deleteIfExists(CONFIG.resolve("client.properties")); game = new Game(0.5, 64, -3, 0); item = (class_1747) class_7923.field_41178.method_10223(EvreVik.id("panel")); }
   @AfterEach void leave() { if (game.client.connection != null) game.client.disconnect(); game.server.stop(); }

   /** Panels against the north side of a wall at z = 1, so they stand at z = 0 and face north. */
   void wall(int x0, int width, int height) { for (int x = x0; x < x0 + width; x++) for (int y = 64; y < 64 + height; y++) game.place(item, new class_2338(x, y, 1), class_2350.field_11043); }
   static PanelEntity panel(class_1937 world, int x, int y) { return (PanelEntity) world.method_8321(new class_2338(x, y, 0)); }
   Screen open(int x, int y) { game.client.method_1507(null); game.use(new class_2338(x, y, 0)); game.tick(); return game.client.field_1755 instanceof TvScreen tv ? new Screen(tv) : null; }
   static String last(class_1657 player) { return player.messages.isEmpty() ? "" : player.messages.get(player.messages.size() - 1); }
   boolean told(String message) { return game.client.field_1724.messages.stream().anyMatch(m -> m.contains(message)); }
   class_2960 texture(int x) { return EvreVikClient.PLAYBACK.texture(panel(game.client.field_1687, x, 64)); }
   void config(String properties) throws IOException { Files.createDirectories(CONFIG); Files.writeString(CONFIG.resolve("client.properties"), properties); }

   /** Ticks 20 times a second until the condition holds or the time runs out. */
   boolean until(double seconds, BooleanSupplier condition) throws InterruptedException {
      for (long end = System.nanoTime() + (long) (seconds * 1e9); System.nanoTime() < end; Thread.sleep(50)) { game.tick(); if (condition.getAsBoolean()) return true; }
      return false;
   }

   /** UPDATE as the TV screen sends it, at 10 fps, volume 80 and range 24. */
   void update(class_2338 clicked, int pixels, boolean play) { class_2540 buf = PacketByteBufs.create(); buf.method_10807(clicked); EvreVik.writeSettings(buf, new TvSettings("", 10, pixels, 80, 24)); buf.writeBoolean(play); ClientPlayNetworking.send(EvreVik.UPDATE, buf); game.tick(); }
   /** A solid compressed frame for a TV of 1 by 1 blocks at 16 pixels per block. */
   static byte[] frame(int rgb) { byte[] pixels = new byte[16 * 16 * 3]; for (int i = 0; i < pixels.length; i += 3) { pixels[i] = (byte) (rgb >> 16); pixels[i + 1] = (byte) (rgb >> 8); pixels[i + 2] = (byte) rgb; } return WireCodec.compressVideo(pixels); }
   /** The RGB of a pixel that the TV's texture last uploaded. */
   int pixel(class_2960 texture, int index) { int abgr = ((class_1043) game.client.method_1531().method_4619(texture)).uploaded[index]; return (abgr & 0xFF) << 16 | abgr & 0xFF00 | abgr >> 16 & 0xFF; }
   static void assertNear(int expected, int rgb) { for (int shift = 0; shift <= 16; shift += 8) assertEquals(expected >> shift & 0xFF, rgb >> shift & 0xFF, 60, String.format("%06x", rgb)); }

   /** Makes a clip with FFmpeg from a lavfi video source and a 440 Hz tone of the given seconds, served on 127.0.0.1 as name.mp4. */
   static synchronized String clip(String name, String video, int seconds) throws Exception {
      URI base = URI.create(System.getenv("EVREVIK_MEDIA_BASE"));
      if (media == null) {
         Files.createDirectories(CLIPS); media = HttpServer.create(new InetSocketAddress("127.0.0.1", base.getPort()), 0);
         media.createContext("/", exchange -> {
            Path file = CLIPS.resolve(exchange.getRequestURI().getPath().substring(1)); boolean head = exchange.getRequestMethod().equals("HEAD");
            if (!Files.isRegularFile(file)) exchange.sendResponseHeaders(404, -1);
            else { byte[] bytes = Files.readAllBytes(file); exchange.sendResponseHeaders(200, head ? -1 : bytes.length); if (!head) exchange.getResponseBody().write(bytes); }
            exchange.close();
         });
         media.start();
      }
      Path file = CLIPS.resolve(name + ".mp4");
      if (!Files.exists(file) && new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", video, "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
            "-c:v", "mpeg4", "-c:a", "aac", "-shortest", "-movflags", "+faststart", file.toString()).inheritIO().start().waitFor() != 0) throw new IOException("FFmpeg could not make " + file);
      return base + "/" + name + ".mp4";
   }

   /** The TV screen as a person uses it: its fields and buttons by their labels, and the text it draws. */
   record Screen(TvScreen screen) {
      class_339 widget(String label) { return screen.method_25396().stream().filter(w -> w.method_25369().getString().startsWith(label)).findFirst().orElseThrow(); }
      void type(String label, String text) { ((class_342) widget(label)).method_1852(text); }
      void press(String label) { ((class_4185) widget(label)).method_25306(); }
      List<String> shown() { class_332 context = new class_332(); screen.method_25394(context, 0, 0, 0); return context.drawn; }
   }
}
