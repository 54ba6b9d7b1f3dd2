// Stand-in for the game (Minecraft 1.20.1): ItemGroups; a creative tab holds what the ItemGroupEvents listeners add.
package net.minecraft;

import java.util.List;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;

public final class class_7706 {
   public static final class_2960 field_40197 = new class_2960("minecraft", "functional_blocks");
   public static List<class_1799> entries(class_2960 group) { FabricItemGroupEntries entries = new FabricItemGroupEntries(); ItemGroupEvents.modifyEntriesEvent(group).invoker().modifyEntries(entries); return entries.stacks; }
}
