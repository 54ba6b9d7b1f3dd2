// Stand-in for the game (Minecraft 1.20.1): World, holding block states, block entities and which chunks are loaded.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class class_1937 implements class_1922 {
   public final boolean field_9236;
   private final Map<class_2338, class_2680> states = new HashMap<>(); private final Map<class_2338, class_2586> entities = new HashMap<>();
   /** Chunks (see chunkOf) that are not loaded; every other chunk is. */
   public final Set<Long> unloadedChunks = new HashSet<>();
   protected class_1937(boolean isClient) { field_9236 = isClient; }
   public static long chunkOf(class_2338 pos) { return (long) (pos.method_10263() >> 4) & 0xFFFFFFFFL | ((long) (pos.method_10260() >> 4) & 0xFFFFFFFFL) << 32; }
   public boolean method_22340(class_2338 pos) { return !unloadedChunks.contains(chunkOf(pos)); }
   public class_2680 method_8320(class_2338 pos) { return states.getOrDefault(pos, class_2246.field_10124.method_9564()); }
   public class_2586 method_8321(class_2338 pos) { return entities.get(pos); }
   public List<class_2586> blockEntities() { return new ArrayList<>(entities.values()); }
   public boolean method_8650(class_2338 pos, boolean move) { return method_8652(pos, class_2246.field_10124.method_9564(), 3); }
   public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
      class_2680 old = method_8320(pos); if (old.equals(state)) return false;
      states.put(pos, state);
      // As in the game, the server lets the old block react; the client only drops a replaced block entity.
      if (!field_9236) old.method_26204().method_9536(old, this, pos, state, false); else if (!old.method_27852(state.method_26204())) entities.remove(pos);
      class_2586 entity = entities.get(pos);
      if (entity != null) entity.cachedState = state;
      else if (state.method_26204() instanceof class_2237 provider) { entity = provider.method_10123(pos, state); entity.field_11863 = this; entities.put(pos, entity); }
      method_8413(pos, old, state, flags); return true;
   }
   public void method_8544(class_2338 pos) { entities.remove(pos); }
   public void method_8413(class_2338 pos, class_2680 old, class_2680 state, int flags) {}
}
