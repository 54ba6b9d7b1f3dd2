/*
 * Checks the server side and shared pieces through the Game harness. Covered are registration,
 * placing panels and joining them into one TV, the refusals when they cannot form one, and the
 * UPDATE checks. It also tests the relay's handling of uploaded MEDIA parts, its budget, idle
 * timeout and viewer range, END ownership, breaking and loading panels, and the client config
 * file. upload and ended write packets as the client would, and update comes from GameTest, so
 * each test drives the real receivers.
 */
package dev.evrevik;

import static org.junit.jupiter.api.Assertions.*;

import dev.evrevik.client.ClientConfig;
import dev.evrevik.media.WireCodec;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.*;

import org.junit.jupiter.api.Test;

class ServerTest extends GameTest {
   /**
    * Where wall puts its first panel at x = 0, which becomes the controller of any TV built from
    * there.
    */
   final class_2338 root = new class_2338(0, 64, 0);

   @Test void theModLoads() {
      assertSame(EvreVik.PANEL, class_7923.field_41175.method_10223(EvreVik.id("panel"))); assertNotNull(item);
      assertSame(EvreVik.PANEL_ENTITY, class_7923.field_41181.method_10223(EvreVik.id("panel")));
      assertTrue(class_7706.entries(class_7706.field_40197).stream().anyMatch(stack -> stack.item == EvreVik.PANEL));
      // Every channel the server handles and every channel the client handles must have a
      // receiver.
      assertTrue(ServerPlayNetworking.getGlobalReceivers().containsAll(Set.of(EvreVik.UPDATE, EvreVik.MEDIA, EvreVik.END, EvreVik.CLOCK)));
      assertTrue(ClientPlayNetworking.getGlobalReceivers().containsAll(Set.of(EvreVik.OPEN, EvreVik.HOST, EvreVik.MEDIA, EvreVik.END, EvreVik.CLOCK)));
   }

   @Test void placingFacesTheClickedSideOrThePlayerAndKeepsTheOwner() {
      wall(0, 1, 1); game.tick();
      // Panels placed against the wall face north, and each records the placing player as owner.
      assertEquals(class_2350.field_11043, game.world.method_8320(root).method_11654(PanelBlock.FACING));
      assertEquals(game.player.method_5667(), panel(game.client.field_1687, 0, 64).owner);
      // On a floor the screen turns toward the player, who looks west.
      game.player.method_5808(5.5, 65, 5.5, 90, 0); game.place(item, new class_2338(5, 63, 5), class_2350.field_11036);
      // The floor panel ends up facing the direction checked here because the player looks west.
      assertEquals(class_2350.field_11034, game.world.method_8320(new class_2338(5, 64, 5)).method_11654(PanelBlock.FACING));
   }

   @Test void rightClickJoinsTheWallAndOpensTheScreen() {
      wall(0, 3, 2); Screen screen = open(1, 65);
      // Every panel of the 3 by 2 wall names the root as controller, knows the full size and holds
      // its own tile offset.
      for (int x = 0; x < 3; x++) for (int y = 0; y < 2; y++) { PanelEntity p = panel(game.world, x, 64 + y); assertEquals(root, p.controller); assertEquals(3, p.width); assertEquals(2, p.height); assertEquals(x, p.tileX); assertEquals(y, p.tileY); }
      // 3 by 2 blocks at 16 pixels per block is 48 by 32 pixels.
      assertTrue(screen.shown().contains("3 × 2 blocks, 48 × 32 pixels"), screen.shown().toString());
   }

   @Test void rightClickRefusesWhatCannotBeOneTv() {
      class_3222 other = new class_3222(game.server, game.world, UUID.randomUUID(), "Other");
      // Another player places the panel at the root, so the TV joined from x = 1 belongs to them.
      item.method_7712(new class_1750(other, class_1268.field_5808, new class_1799(item), new class_3965(root.method_46558(), class_2350.field_11043, new class_2338(0, 64, 1), false)));
      wall(1, 1, 1);
      // The owner check is refused at first but passes once this player has permission level 2.
      assertNull(open(1, 64)); assertEquals("[Player, action bar] This TV belongs to another player", last(game.player));
      game.player.permissionLevel = 2; assertNotNull(open(1, 64));
      // Removing the panel at (5, 65) leaves a hole, so the 3 by 2 wall is not a filled rectangle.
      wall(4, 3, 2); game.world.method_8650(new class_2338(5, 65, 0), false); game.player.method_5808(5.5, 64, -3, 0, 0);
      assertNull(open(4, 64)); assertTrue(last(game.player).endsWith("Build a filled rectangle, up to 16 by 16 panels"));
      // The chunk holding the panel at x = 16 is marked unloaded, so the two-panel TV cannot be
      // checked.
      wall(15, 2, 1); game.world.unloadedChunks.add(class_1937.chunkOf(new class_2338(16, 64, 0))); game.player.method_5808(15.5, 64, -3, 0, 0);
      assertNull(open(15, 64)); assertTrue(last(game.player).endsWith("All TV panels must be loaded"));
      // 17 panels wide is one more than the 16-block limit.
      wall(40, 17, 16); game.player.method_5808(40.5, 64, -3, 0, 0);
      assertNull(open(40, 64)); assertTrue(last(game.player).endsWith("Maximum TV size is 16 by 16 blocks"));
   }

   @Test void updateChecksThePlayerAndTheResolutionThenStoresAndPlays() {
      wall(0, 5, 4); PanelEntity tv = panel(game.world, 0, 64); class_2338 clicked = new class_2338(2, 65, 0);
      // A spectator, and then a player standing at z = -9, are both refused; the test moves back
      // to z = -3 before the next step.
      game.player.spectator = true; update(clicked, 16, true); assertFalse(tv.playing); game.player.spectator = false;
      game.player.method_5808(2.5, 64, -9, 0, 0); update(clicked, 16, true); assertFalse(tv.playing); game.player.method_5808(2.5, 64, -3, 0, 0);
      // 5 by 4 blocks at 64 pixels per block is 320 by 256 = 81,920 pixels, over 65,536; at 32 it
      // is 160 by 128 = 20,480, which passes.
      update(clicked, 64, true); assertFalse(tv.playing); assertEquals("[Player] Maximum total resolution is 65,536 pixels; reduce pixels per block", last(game.player));
      long revision = tv.revision; update(clicked, 32, true);
      // Each accepted play raises the revision and makes this player the host.
      assertTrue(tv.playing); assertEquals(game.player.method_5667(), tv.host); assertEquals(32, tv.settings.pixelsPerBlock()); assertTrue(tv.revision > revision);
      // One more tick carries the stored settings to the client's copy of the panel.
      game.tick(); assertEquals(32, panel(game.client.field_1687, 0, 64).settings.pixelsPerBlock());
      update(clicked, 32, false); assertFalse(tv.playing); assertNull(tv.host);
   }

   /** MEDIA as the host's client uploads it. */
   static void upload(class_2338 root, long revision, boolean video, long micros, byte[] data, int part, int count) {
      // Same field order as PlaybackManager.upload, so the relay reads it as a real host's upload.
      class_2540 buf = PacketByteBufs.create(); buf.method_10807(root); buf.writeLong(revision); buf.writeBoolean(video); buf.writeLong(micros); buf.method_10804(part); buf.method_10804(count); buf.method_10813(data);
      ClientPlayNetworking.send(EvreVik.MEDIA, buf);
   }
   /**
    * A 1 by 1 TV at the root, playing at 16 pixels per block and hosted by this player.
    */
   PanelEntity playing() { wall(0, 1, 1); update(root, 16, true); return panel(game.world, 0, 64); }

   @Test void relayJoinsFramePartsAndDropsOlderStamps() throws Exception {
      // Blue, then red in two parts, then an older green that the relay drops: had it passed, it would be due with red and shown instead.
      // A white frame stamped 10 s ahead goes first; dropped, it must not make the rest look stale.
      long revision = playing().revision; byte[] red = frame(0xFF0000); upload(root, revision, true, 10_000_000, frame(0xFFFFFF), 0, 1);
      upload(root, revision, true, 0, frame(0x0000FF), 0, 1);
      upload(root, revision, true, 100_000, Arrays.copyOf(red, 10), 0, 2); upload(root, revision, true, 100_000, Arrays.copyOfRange(red, 10, red.length), 1, 2);
      upload(root, revision, true, 50_000, frame(0x00FF00), 0, 1);
      // Red is the last frame the relay forwards, so the first pixel must end up red.
      assertTrue(until(3, () -> texture(0) != null && pixel(texture(0), 0) == 0xFF0000));
   }

   @Test void relayStopsAStreamOverItsBudget() {
      // 9,600 bytes of silent PCM are encoded once and reused for every packet.
      PanelEntity tv = playing(); byte[] pcm = WireCodec.encodeAudio(new byte[9600]);
      // 41 audio packets stamped 100 ms apart are all sent at once.
      for (int i = 0; i <= 40; i++) upload(root, tv.revision, false, i * 100_000L, pcm, 0, 1);
      game.tick(); assertFalse(tv.playing);
      assertEquals("[Player] TV stopped: audio packets arrived too quickly for the relay buffer. Restart playback; reducing resolution will not fix this limit.", last(game.player));
   }

   @Test void relayDropsAStreamIdleFor30Seconds() throws Exception {
      // One audio packet and then nothing more.
      PanelEntity tv = playing(); long start = System.nanoTime(); upload(root, tv.revision, false, 0, WireCodec.encodeAudio(new byte[9600]), 0, 1);
      // The stop must come no sooner than 30 s after the last upload.
      assertTrue(until(35, () -> !tv.playing)); assertTrue(System.nanoTime() - start >= 30_000_000_000L);
   }

   @Test void relayReachesOnlyViewersWithin80Blocks() throws Exception {
      // The client's player moves to z = -81, 81 blocks from the root.
      long revision = playing().revision; game.client.field_1724.method_5808(0.5, 64, -81, 0, 0);
      // No texture may appear within 1.5 s.
      upload(root, revision, true, 0, frame(0xFF0000), 0, 1); assertFalse(until(1.5, () -> texture(0) != null));
   }

   @Test void endStopsOnlyTheHostsCurrentPlayback() {
      PanelEntity tv = playing(); class_3222 other = new class_3222(game.server, game.world, UUID.randomUUID(), "Other");
      // END for an older revision leaves the playback running.
      ended(tv.revision - 1); assertTrue(tv.playing);
      // END from a player who is not the host is ignored; only the host's own END stops it.
      class_310.connect(other); ended(tv.revision); assertTrue(tv.playing);
      class_310.connect(game.player); ended(tv.revision); assertFalse(tv.playing);
   }
   /**
    * Ticks only the server, which is enough for the END receiver to act.
    */
   void ended(long revision) { class_2540 buf = PacketByteBufs.create(); buf.method_10807(root); buf.writeLong(revision); ClientPlayNetworking.send(EvreVik.END, buf); game.server.tick(); }

   @Test void aHostRunsOneSessionAtATime() {
      // Starting a second TV as the same host stops the first.
      PanelEntity first = playing(); wall(3, 1, 1); game.player.method_5808(2, 64, -3, 0, 0); update(new class_2338(3, 64, 0), 16, true);
      assertFalse(first.playing); assertTrue(panel(game.world, 3, 64).playing);
   }

   @Test void breakingAPanelDissolvesTheTv() {
      // Breaking one panel of a 2 by 2 TV leaves each of the other three as its own 1 by 1 TV, on
      // both server and client.
      wall(0, 2, 2); open(0, 64); game.world.method_8650(new class_2338(1, 65, 0), false); game.tick();
      for (class_1937 world : new class_1937[]{game.world, game.client.field_1687}) for (int[] xy : new int[][]{{0, 64}, {1, 64}, {0, 65}}) {
         PanelEntity p = panel(world, xy[0], xy[1]); assertEquals(p.method_11016(), p.controller); assertEquals(1, p.width * p.height);
      }
   }

   @Test void savedPanelsLoadClampedAndBadSettingsFallBack() {
      wall(0, 1, 1); PanelEntity p = panel(game.world, 0, 64); class_2487 nbt = p.method_38244();
      // Width 40 is clamped to 16 and TileX 30 to 15, while Fps 7 makes the whole settings fall
      // back to DEFAULT.
      nbt.method_10569("Width", 40); nbt.method_10569("TileX", 30); nbt.method_10569("Fps", 7); p.method_11014(nbt);
      assertEquals(16, p.width); assertEquals(15, p.tileX); assertEquals(TvSettings.DEFAULT, p.settings);
   }

   @Test void clientConfigIsWrittenOnFirstRunThenRead() throws IOException {
      // With no file, load returns the defaults and writes them out.
      assertEquals(new ClientConfig("ffmpeg", "yt-dlp", "deno", 2), ClientConfig.load());
      assertTrue(Files.readString(CONFIG.resolve("client.properties")).contains("maxActiveTvs=2"));
      // A file at tools/ffmpeg is used as ffmpeg by its absolute path in place of the configured
      // name.
      Path bundled = CONFIG.resolve("tools/ffmpeg"); Files.createDirectories(bundled.getParent()); Files.writeString(bundled, "");
      try {
         config("maxActiveTvs=10\nyt-dlp=/opt/yt-dlp\n"); ClientConfig read = ClientConfig.load();
         // maxActiveTvs 10 is capped at 4, and an explicit yt-dlp path is kept as written.
         assertEquals(bundled.toAbsolutePath().toString(), read.ffmpeg()); assertEquals("/opt/yt-dlp", read.ytDlp()); assertEquals(4, read.maxActiveTvs());
         // A value that is not a number falls back to 2.
         config("maxActiveTvs=many\n"); assertEquals(2, ClientConfig.load().maxActiveTvs());
      } finally { Files.delete(bundled); }
   }
}
