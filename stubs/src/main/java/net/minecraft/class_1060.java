// Stand-in for the game (Minecraft 1.20.1): TextureManager.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1060 {
   private final Map<class_2960, class_1044> textures = new HashMap<>();
   public void method_4616(class_2960 id, class_1044 texture) { class_1044 old = textures.put(id, texture); if (old != null && old != texture) old.close(); }
   /**
    * An unknown id gives null here; the game instead loads and registers a texture from resources.
    */
   public class_1044 method_4619(class_2960 id) { return textures.get(id); }
   public void method_4615(class_2960 id) { class_1044 texture = textures.remove(id); if (texture != null) texture.close(); }
}
