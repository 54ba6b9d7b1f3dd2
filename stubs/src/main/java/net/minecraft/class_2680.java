// Stand-in for the game (Minecraft 1.20.1): BlockState, a block and its property values.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public record class_2680(class_2248 block, Map<class_2753, class_2350> values) {
   public class_2350 method_11654(class_2753 property) { class_2350 v = values.get(property); if (v == null) throw new IllegalArgumentException("Cannot get property " + property.name + " as it does not exist"); return v; }
   public class_2680 method_11657(class_2753 property, class_2350 value) {
      if (!values.containsKey(property) || !property.values.contains(value)) throw new IllegalArgumentException("Cannot set property " + property.name + " to " + value);
      // Builds a new state, equal only by value; the game returns one shared instance per
      // combination of values.
      Map<class_2753, class_2350> next = new HashMap<>(values); next.put(property, value); return new class_2680(block, Map.copyOf(next));
   }
   public boolean method_27852(class_2248 other) { return block == other; }
   public class_2248 method_26204() { return block; }
}
