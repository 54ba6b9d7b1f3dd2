// Stand-in for Fabric API: one entries event per creative tab.
package net.fabricmc.fabric.api.itemgroup.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2960;

public final class ItemGroupEvents {
   private static final Map<class_2960, Event<ModifyEntries>> events = new ConcurrentHashMap<>();
   /**
    * Keyed by identifier here, unlike Fabric API's registry key.
    */
   public static Event<ModifyEntries> modifyEntriesEvent(class_2960 group) { return events.computeIfAbsent(group, g -> new Event<>(all -> entries -> all.forEach(l -> l.modifyEntries(entries)))); }
   public interface ModifyEntries { void modifyEntries(FabricItemGroupEntries entries); }
}
