// The example start, doing the host's part only: loads the mod, places a 4 by 2 wall of TV panels, right-clicks one,
// types the link into the TV screen and presses Play, runs the game at 20 ticks a second, then prints the screen and the
// quads drawn and writes the TV texture to a PNG file. Messages are printed as the player gets them.
package host;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.*;

public final class Example {
   public static void main(String[] args) throws Exception {
      if (args.length < 1) { System.err.println("Usage: Example <video link> [seconds, default 10] [PNG file, default tv.png]"); System.exit(2); }
      int seconds = args.length > 1 ? Integer.parseInt(args[1]) : 10; Path png = Path.of(args.length > 2 ? args[2] : "tv.png");
      Game game = new Game(2, 64, -4, 0);
      class_1747 panel = (class_1747) class_7923.field_41178.method_10223(new class_2960("evrevik", "panel"));
      // Against the north side of a wall at z = 1, so the screen faces north, toward the player.
      for (int x = 0; x < 4; x++) for (int y = 64; y < 66; y++) game.place(panel, new class_2338(x, y, 1), class_2350.field_11043);
      game.use(new class_2338(1, 64, 0)); game.tick();
      class_437 screen = game.client.field_1755; if (screen == null) { game.stop(); return; }
      for (class_339 child : screen.method_25396()) if (child instanceof class_342 field) { field.method_1852(args[0]); break; }
      for (class_339 child : screen.method_25396()) if (child instanceof class_4185 button && button.method_25369().getString().equals("Play")) button.method_25306();
      Map<class_2960, class_4588> drawn = Map.of(); BufferedImage picture = null;
      for (int tick = 1; tick <= seconds * 20; tick++) {
         game.tick(); Thread.sleep(50);
         // Drawn once a second, keeping the last picture: the TV closes when the stream ends.
         Map<class_2960, class_4588> now = tick % 20 == 0 ? game.render() : Map.of();
         if (!now.isEmpty() && game.client.method_1531().method_4619(now.keySet().iterator().next()) instanceof class_1043 texture) { drawn = now; picture = picture(texture.method_4525()); }
      }
      class_332 context = new class_332(); if (game.client.field_1755 != null) game.client.field_1755.method_25394(context, 0, 0, 0);
      System.out.println("Screen:"); context.drawn.forEach(text -> System.out.println("  " + text));
      System.out.println("Quads drawn:"); drawn.forEach((texture, vertices) -> {
         for (int i = 0; i + 3 < vertices.vertices.size(); i += 4) {
            StringBuilder quad = new StringBuilder("  " + texture);
            for (float[] v : vertices.vertices.subList(i, i + 4)) quad.append(String.format(Locale.ROOT, "  (%.2f %.2f %.2f uv %.3f %.3f)", v[0], v[1], v[2], v[3], v[4]));
            System.out.println(quad);
         }
      });
      if (picture != null) { ImageIO.write(picture, "png", png.toFile()); System.out.println("TV texture written to " + png.toAbsolutePath()); }
      game.stop();
   }
   /** ABGR pixels to RGB. */
   private static BufferedImage picture(class_1011 image) {
      BufferedImage out = new BufferedImage(image.method_4307(), image.method_4323(), BufferedImage.TYPE_INT_RGB);
      for (int y = 0; y < image.method_4323(); y++) for (int x = 0; x < image.method_4307(); x++) { int c = image.method_4315(x, y); out.setRGB(x, y, (c & 0xFF) << 16 | c & 0xFF00 | c >> 16 & 0xFF); }
      return out;
   }
}
