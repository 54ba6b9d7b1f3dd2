// Stand-in for the game's launcher: loads the mods that fabric.mod.json names, starts a server and joins it with this
// JVM's one client. The example and the tests play the game through it.
package host;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.*;
import net.minecraft.server.MinecraftServer;

public final class Game {
   private static boolean loaded;
   public final MinecraftServer server = new MinecraftServer(); public final class_3218 world = server.method_30002(); public final class_3222 player; public final class_310 client;
   /** A player at x, y, z looking along yaw (0 is south) joins with this JVM's client. */
   public Game(double x, double y, double z, float yaw) { load(); player = new class_3222(server, world, UUID.randomUUID(), "Player"); player.method_5808(x, y, z, yaw, 0); client = class_310.connect(player); }
   /** As the loader does, once a run: every main entrypoint, then every client one. */
   private static synchronized void load() {
      if (loaded) return; loaded = true; FabricLoader loader = FabricLoader.getInstance();
      loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize); loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
   }
   public void tick() { server.tick(); client.tick(); }
   /** Places the block item against the given side of pos, as the player's click does. */
   public void place(class_1747 item, class_2338 against, class_2350 side) { item.method_7712(new class_1750(player, class_1268.field_5808, new class_1799(item), new class_3965(against.method_46558(), side, against, false))); }
   /** Right-clicks the block at pos on the server, as the player's interaction does. */
   public class_1269 use(class_2338 pos) { class_2680 state = world.method_8320(pos); return state.method_26204().method_9534(state, world, pos, player, class_1268.field_5808, new class_3965(pos.method_46558(), class_2350.field_11036, pos, false)); }
   /** Draws every block entity of the client world that has a renderer, at its position; returns the vertices per texture. */
   public Map<class_2960, class_4588> render() {
      Map<class_2960, class_4588> drawn = new LinkedHashMap<>();
      for (class_2586 entity : client.field_1687.blockEntities()) {
         class_827<class_2586> renderer = class_5616.renderer(entity); if (renderer == null) continue;
         class_4587 matrices = new class_4587(); class_2338 pos = entity.method_11016(); matrices.method_22904(pos.method_10263(), pos.method_10264(), pos.method_10260());
         renderer.method_3569(entity, 0, matrices, layer -> drawn.computeIfAbsent(layer.texture, id -> new class_4588()), 15728880, class_4608.field_21444);
      }
      return drawn;
   }
   /** The client leaves, then the server stops. */
   public void stop() { client.disconnect(); server.stop(); }
}
