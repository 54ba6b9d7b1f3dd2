/*
 * Immutable TV settings. The compact constructor rejects an FPS, pixel density, volume or audio
 * range outside the allowed values, and validates any non-empty URL. DEFAULT uses an empty URL,
 * which skips the URL check.
 */
package dev.evrevik;

import java.net.URI;
import java.util.Locale;
import java.util.Set;

public record TvSettings(String url, int fps, int pixelsPerBlock, int volume, int range) {
	public static final TvSettings DEFAULT = new TvSettings("", 10, 16, 80, 24);

	public TvSettings {
		if (url == null || url.length() > 2048) throw new IllegalArgumentException("URL is too long");
		if (!Set.of(5, 10, 15).contains(fps)) throw new IllegalArgumentException("FPS must be 5, 10 or 15");
		if (!Set.of(16, 32, 64).contains(pixelsPerBlock)) throw new IllegalArgumentException("Pixel density must be 16, 32 or 64");
		if (volume < 0 || volume > 100 || range < 4 || range > 64) throw new IllegalArgumentException("Invalid volume or audio range");
		if (!url.isEmpty()) validateUrl(url);
	}

	/**
	 * Accepts only an http or https URL, in any letter case, that has a host, has no user info and
	 * contains no spaces or control characters. Any parse failure is rethrown with the same
	 * message.
	 */
	public static void validateUrl(String text) {
		try {
			URI uri = URI.create(text);
			String host = uri.getHost();
			if (uri.getScheme() == null || !Set.of("http", "https").contains(uri.getScheme().toLowerCase(Locale.ROOT))
				|| host == null || uri.getRawUserInfo() != null || text.chars().anyMatch(c -> c <= 32 || c == 127))
				throw new IllegalArgumentException("Use an HTTP or HTTPS video link");
		} catch (IllegalArgumentException invalid) {
			throw new IllegalArgumentException("Use an HTTP or HTTPS video link");
		}
	}

	/**
	 * Matches only the five listed hosts exactly, ignoring case, so any other subdomain is not
	 * treated as YouTube.
	 */
	public static boolean isYouTube(String text) {
		String host = URI.create(text).getHost();
		return host != null && Set.of("youtube.com", "www.youtube.com", "m.youtube.com",
			"music.youtube.com", "youtu.be").contains(host.toLowerCase(Locale.ROOT));
	}
}
