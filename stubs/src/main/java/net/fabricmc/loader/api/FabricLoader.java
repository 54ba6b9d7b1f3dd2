// Stand-in for Fabric Loader: the config directory and the entrypoints named by fabric.mod.json on the class path.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FabricLoader {
   private static final FabricLoader INSTANCE = new FabricLoader();
   public static FabricLoader getInstance() { return INSTANCE; }
   /** config/ under the game directory, which is the working directory. */
   public Path getConfigDir() { return Path.of("config").toAbsolutePath(); }
   public <T> List<T> getEntrypoints(String key, Class<T> type) {
      List<T> found = new ArrayList<>();
      try {
         for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            JsonObject entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
            // Each entry must be a plain class-name string with a no-argument constructor; Fabric
            // also accepts object entries and "::" member references, which make this loop throw.
            if (entrypoints != null && entrypoints.has(key)) for (JsonElement name : entrypoints.getAsJsonArray(key)) found.add(type.cast(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()));
         }
      } catch (Exception e) { throw new RuntimeException("Could not create entrypoint " + key, e); }
      return found;
   }
}
