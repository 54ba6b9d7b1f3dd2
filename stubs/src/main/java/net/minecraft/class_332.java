// Stand-in for the game (Minecraft 1.20.1): DrawContext, recording the text drawn so a run can print what a screen shows.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
   public final List<String> drawn = new ArrayList<>();
   public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) { drawn.add(text.getString()); }
   public void method_25303(class_327 renderer, String text, int x, int y, int color) { drawn.add(text); }
}
