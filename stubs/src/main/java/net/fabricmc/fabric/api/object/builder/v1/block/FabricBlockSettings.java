// Stand-in for Fabric API: block settings.
package net.fabricmc.fabric.api.object.builder.v1.block;

import net.minecraft.class_4970;

public class FabricBlockSettings extends class_4970.class_2251 {
   public static FabricBlockSettings create() { return new FabricBlockSettings(); }
   public FabricBlockSettings strength(float strength) { hardness = strength; resistance = strength; return this; }
   public FabricBlockSettings nonOpaque() { opaque = false; return this; }
}
