// Stand-in for the game (Minecraft 1.20.1): BlockEntityRendererFactories, keeping the factory per type.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_5616 {
   private static final Map<class_2591<?>, class_5614<?>> factories = new HashMap<>();
   public static <T extends class_2586> void method_32144(class_2591<? extends T> type, class_5614<T> factory) { factories.put(type, factory); }
   /**
    * The Context is empty here; the game's Context holds the dispatchers and models.
    */
   @SuppressWarnings("unchecked") public static <T extends class_2586> class_827<T> renderer(T entity) { class_5614<T> factory = (class_5614<T>) factories.get(entity.type); return factory == null ? null : factory.create(new class_5614.class_5615()); }
}
