/*
 * Loads client tool paths and the cap on active TVs from config/evrevik/client.properties, writing
 * a default file with blank paths and a cap of 2 when none exists. Each tool resolves to the
 * configured path, else a bundled executable, else its bare name.
 */
package dev.evrevik.client;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

public record ClientConfig(String ffmpeg, String ytDlp, String deno, int maxActiveTvs) {
	public static ClientConfig load() {
		Path dir = FabricLoader.getInstance().getConfigDir().resolve("evrevik");
		Path file = dir.resolve("client.properties");
		Properties properties = new Properties();
		try {
			Files.createDirectories(dir);
			// I/O failures are ignored, so a missing or unreadable file leaves the defaults in
			// force.
			if (Files.exists(file)) {
				try (Reader reader = Files.newBufferedReader(file)) { properties.load(reader); }
			} else {
				properties.setProperty("ffmpeg", "");
				properties.setProperty("yt-dlp", "");
				properties.setProperty("deno", "");
				properties.setProperty("maxActiveTvs", "2");
				try (Writer writer = Files.newBufferedWriter(file)) {
					properties.store(writer, "Blank paths use config/evrevik/tools first, then PATH. Use forward slashes in custom Windows paths.");
				}
			}
		} catch (IOException ignored) {}
		int max = 2;
		// The value is clamped to 1–4, so "7" gives 4 and "0" gives 1, while a non-number keeps 2.
		try { max = Math.max(1, Math.min(4, Integer.parseInt(properties.getProperty("maxActiveTvs", "2")))); }
		catch (NumberFormatException ignored) {}
		return new ClientConfig(tool(dir, properties, "ffmpeg"), tool(dir, properties, "yt-dlp"),
			tool(dir, properties, "deno"), max);
	}

	private static String tool(Path dir, Properties properties, String name) {
		String configured = properties.getProperty(name, "").trim();
		if (!configured.isEmpty()) return configured;
		// The .exe suffix is added when the OS name contains "win". A bundled file is returned as
		// an absolute path only if it is a regular file.
		Path bundled = dir.resolve("tools").resolve(name + (System.getProperty("os.name").toLowerCase().contains("win") ? ".exe" : ""));
		return Files.isRegularFile(bundled) ? bundled.toAbsolutePath().toString() : name;
	}
}
