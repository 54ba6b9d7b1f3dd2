/*
 * Drives playback end to end through the Game harness. clip makes local test videos, play builds a
 * wall and presses Play on its screen, and the tests wait with until for textures, messages or the
 * end of playback. relayed and ended send MEDIA and END from the server side directly, so the TV
 * limit, revision checks and disconnect cleanup are tested without a hosted session.
 */
package dev.evrevik;

import static org.junit.jupiter.api.Assertions.*;

import dev.evrevik.client.EvreVikClient;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.*;

import org.junit.jupiter.api.Test;

class PlaybackTest extends GameTest {
   /**
    * A 32 by 16 red picture whose right 16 columns are filled blue, at 10 fps for 3 seconds; on a
    * 2 by 1 TV at 16 pixels per block, each panel shows one colour.
    */
   static final String HALVES = "color=c=red:s=32x16:r=10:d=3,drawbox=x=16:w=16:h=16:color=blue:t=fill";

   /**
    * Builds a row of width panels from x = 0 at y = 64, plays link from the screen and returns the
    * server's panel at the root.
    */
   PanelEntity play(int width, String link) { wall(0, width, 1); Screen screen = open(0, 64); screen.type("Video link", link); screen.press("Play"); game.tick(); return panel(game.world, 0, 64); }

   @Test void playAndStopFromTheScreen() throws Exception {
      String link = clip("halves", HALVES, 3); wall(0, 1, 1); Screen screen = open(0, 64); PanelEntity tv = panel(game.world, 0, 64);
      // An empty link fails validateUrl on the client, so no UPDATE is sent and the panel stays
      // stopped.
      screen.press("Play"); game.tick(); assertTrue(screen.shown().contains("Use an HTTP or HTTPS video link")); assertFalse(tv.playing);
      screen.type("Video link", link); screen.type("Volume", "200"); screen.press("Play"); game.tick();
      // The link is now accepted, but volume 200 is refused.
      assertTrue(screen.shown().contains("Invalid volume or audio range")); assertFalse(tv.playing);
      screen.type("Volume", "50"); screen.press("Play"); game.tick();
      assertTrue(tv.playing); assertEquals(50, tv.settings.volume()); assertTrue(told("TV: Opening video link…"));
      screen.press("Stop"); game.tick(); assertFalse(tv.playing);
   }

   @Test void aHostedLinkComesBackThroughTheRelayOntoEveryPanel() throws Exception {
      PanelEntity tv = play(2, clip("halves", HALVES, 3));
      assertTrue(until(6, () -> texture(0) != null));
      // Index 8 * 32 + 4 is row 8, column 4, in the left half; 8 * 32 + 28 is column 28, in the
      // right half.
      class_2960 texture = texture(0); assertNear(0xFF0000, pixel(texture, 8 * 32 + 4)); assertNear(0x0000FF, pixel(texture, 8 * 32 + 28));
      // Seen from the north, east is on the left: the picture's left half is on the panel at x = 1, so u = 1 - x / 2.
      Map<class_2960, class_4588> drawn = game.render(); assertEquals(Map.of(texture, drawn.get(texture)), drawn); assertEquals(8, drawn.get(texture).vertices.size());
      for (float[] v : drawn.get(texture).vertices) { assertEquals(1 - v[0] / 2, v[3], 1e-4); assertEquals(65 - v[1], v[4], 1e-4); }
      // After the clip ends, END removes the TV, so its texture is gone.
      assertTrue(until(8, () -> !tv.playing)); assertTrue(told("TV: Finished — press Play to restart")); assertNull(texture(0));
   }

   @Test void aMissingFfmpegShowsItsMessage() throws Exception {
      config("ffmpeg=/nonexistent/ffmpeg\n"); PanelEntity tv = play(1, clip("halves", HALVES, 3));
      // An ffmpeg path that does not exist ends the session with the missing-tool status.
      assertTrue(until(5, () -> !tv.playing)); assertTrue(told("TV: Missing tool. Install FFmpeg, yt-dlp and Deno in config/evrevik/tools, then press Play."));
   }

   @Test void soundIsLouderOnTheSideOfTheTv() throws Exception {
      Path pcm = Path.of(System.getenv("EVREVIK_PCM_FILE")); Files.deleteIfExists(pcm);
      // Looking south with the TV 4 blocks west: it is on the player's right.
      game.client.field_1724.method_5808(4.5, 64, 0.5, 0, 0); PanelEntity tv = play(1, clip("halves", HALVES, 3));
      assertTrue(until(8, () -> !tv.playing)); game.tick();
      // The captured file is read as interleaved little-endian 16-bit left and right samples, 4
      // bytes per pair.
      ByteBuffer samples = ByteBuffer.wrap(Files.readAllBytes(pcm)).order(ByteOrder.LITTLE_ENDIAN); double left = 0, right = 0;
      while (samples.remaining() >= 4) { left += Math.abs(samples.getShort()); right += Math.abs(samples.getShort()); }
      // Right must sum past 1,000,000 while left stays under a tenth of it.
      assertTrue(right > 1_000_000 && left < right / 10, left + " " + right);
   }

   /** MEDIA as the relay sends it, due at once. */
   void relayed(int x, long revision) { class_2540 out = PacketByteBufs.create(); long now = System.nanoTime(); out.method_10807(new class_2338(x, 64, 0)); out.writeLong(revision); out.writeBoolean(true); out.writeLong(now); out.writeLong(now); out.writeLong(0); out.method_10804(0); out.method_10804(1); out.method_10813(frame(0xFF0000)); ServerPlayNetworking.send(game.player, EvreVik.MEDIA, out); game.tick(); }
   void ended(int x, long revision) { class_2540 out = PacketByteBufs.create(); out.method_10807(new class_2338(x, 64, 0)); out.writeLong(revision); ServerPlayNetworking.send(game.player, EvreVik.END, out); game.tick(); }

   @Test void tvsBeyondMaxActiveTvsAreIgnored() throws Exception {
      // With a limit of 1, the TV at x = 0 takes the only slot, and the frame for x = 3 is
      // dropped.
      config("maxActiveTvs=1\n"); wall(0, 1, 1); wall(3, 1, 1); game.tick(); relayed(0, 1); relayed(3, 1);
      assertNotNull(texture(0)); assertNull(texture(3));
   }

   @Test void aStaleEndLeavesTheNewerPlaybackAlone() {
      // END for revision 1 does not touch the TV at revision 2; END for revision 2 removes it.
      wall(0, 1, 1); game.tick(); relayed(0, 2); ended(0, 1); assertNotNull(texture(0)); ended(0, 2); assertNull(texture(0));
   }

   @Test void disconnectClosesPlayback() {
      wall(0, 1, 1); game.tick(); relayed(0, 1); class_2960 texture = texture(0); PanelEntity shown = panel(game.client.field_1687, 0, 64);
      // Disconnecting releases the registered texture as well as the TV entry.
      game.client.disconnect(); assertNull(game.client.method_1531().method_4619(texture)); assertNull(EvreVikClient.PLAYBACK.texture(shown));
   }

   @Test void aYouTubeLinkPlaysThroughYtDlp() throws Exception {
      // yt-dlp is pointed at the stubs directory under basedir, so YouTube links are resolved
      // without the network.
      clip("halves", HALVES, 3); config("yt-dlp=" + Path.of(System.getProperty("basedir"), "stubs", "yt-dlp") + "\n");
      play(1, "https://www.youtube.com/watch?v=halves"); assertTrue(until(8, () -> texture(0) != null));
      open(0, 64).press("Stop"); game.tick();
      // An unknown video id makes the lookup fail, and that failure reaches the host as a status
      // message.
      Screen screen = open(0, 64); screen.type("Video link", "https://youtu.be/unknown"); screen.press("Play");
      assertTrue(until(8, () -> told("TV: YouTube lookup failed")));
   }
}
