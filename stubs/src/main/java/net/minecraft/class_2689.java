// Stand-in for the game (Minecraft 1.20.1): StateManager and its Builder.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Keeps only the default state; the game builds one state for each combination of property values.
 */
public class class_2689<O, S> {
   private final S defaultState;
   private class_2689(S defaultState) { this.defaultState = defaultState; }
   public S method_11664() { return defaultState; }
   public static class class_2690<O, S> {
      private final O owner; private final Map<class_2753, class_2350> values = new HashMap<>();
      public class_2690(O owner) { this.owner = owner; }
      /** Each property starts at its first value. */
      public class_2690<O, S> method_11667(class_2753... properties) { for (class_2753 p : properties) values.put(p, p.values.get(0)); return this; }
      public class_2689<O, S> build(BiFunction<O, Map<class_2753, class_2350>, S> factory) { return new class_2689<>(factory.apply(owner, Map.copyOf(values))); }
   }
}
