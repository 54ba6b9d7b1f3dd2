package dev.evrevik.client;

import dev.evrevik.EvreVik;
import dev.evrevik.TvSettings;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Settings and Play/Stop for the TV the clicked panel belongs to. The link stays on this client; the
 * server only gets the clicked position and the numbers.
 */
public final class TvScreen extends class_437 {
	private static final int[] FPS = {5, 10, 15}, PIXELS = {16, 32, 64};
	private final class_2338 clicked, root; private final int blocksWide, blocksHigh; private final TvSettings settings;
	private int fps, pixels; private class_342 link, volume, range; private String message;

	public TvScreen(class_2338 clicked, class_2338 root, int width, int height, TvSettings settings) {
		super(class_2561.method_43470("TV")); this.clicked = clicked; this.root = root; blocksWide = width; blocksHigh = height; this.settings = settings;
		fps = settings.fps(); pixels = settings.pixelsPerBlock();
	}

	@Override protected void method_25426() {
		int x = field_22789 / 2 - 100;
		link = method_37063(new class_342(field_22793, x, 44, 200, 20, class_2561.method_43470("Video link"))); link.method_1880(2048);
		// FPS and pixels per block cycle through the only values TvSettings accepts.
		method_37063(class_4185.method_46430(class_2561.method_43470("FPS: " + fps), b -> { fps = next(FPS, fps); b.method_25355(class_2561.method_43470("FPS: " + fps)); }).method_46434(x, 70, 98, 20).method_46431());
		method_37063(class_4185.method_46430(class_2561.method_43470("Pixels per block: " + pixels), b -> { pixels = next(PIXELS, pixels); b.method_25355(class_2561.method_43470("Pixels per block: " + pixels)); }).method_46434(x + 102, 70, 98, 20).method_46431());
		volume = method_37063(new class_342(field_22793, x + 50, 96, 48, 20, class_2561.method_43470("Volume"))); volume.method_1852(Integer.toString(settings.volume()));
		range = method_37063(new class_342(field_22793, x + 152, 96, 48, 20, class_2561.method_43470("Range"))); range.method_1852(Integer.toString(settings.range()));
		method_37063(class_4185.method_46430(class_2561.method_43470("Play"), b -> send(true)).method_46434(x, 122, 98, 20).method_46431());
		method_37063(class_4185.method_46430(class_2561.method_43470("Stop"), b -> send(false)).method_46434(x + 102, 122, 98, 20).method_46431());
	}

	@Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		int x = field_22789 / 2 - 100;
		context.method_27534(field_22793, field_22785, field_22789 / 2, 10, 0xFFFFFF);
		context.method_27534(field_22793, class_2561.method_43470(blocksWide + " × " + blocksHigh + " blocks, " + blocksWide * pixels + " × " + blocksHigh * pixels + " pixels"), field_22789 / 2, 26, 0xA0A0A0);
		context.method_25303(field_22793, "Volume", x, 102, 0xA0A0A0); context.method_25303(field_22793, "Range", x + 102, 102, 0xA0A0A0);
		// A refused value wins over the playback status of the TV this client hosts.
		String status = message != null ? message : EvreVikClient.PLAYBACK.status(root);
		if (status != null) context.method_27534(field_22793, class_2561.method_43470(status), field_22789 / 2, 150, message != null ? 0xFF5555 : 0xFFFFFF);
		super.method_25394(context, mouseX, mouseY, delta);
	}

	/**
	 * Fields in the order the UPDATE receiver reads them: clicked, fps, pixels, volume, range, play.
	 * A refused link or value shows its message and sends nothing.
	 */
	private void send(boolean play) {
		try {
			String url = link.method_1882();
			if (play) TvSettings.validateUrl(url);
			TvSettings chosen = new TvSettings("", fps, pixels, number(volume), number(range));
			if (play) EvreVikClient.PLAYBACK.setLink(root, url);
			class_2540 buf = PacketByteBufs.create(); buf.method_10807(clicked); EvreVik.writeSettings(buf, chosen); buf.writeBoolean(play);
			ClientPlayNetworking.send(EvreVik.UPDATE, buf); message = null;
		} catch (IllegalArgumentException e) { message = e.getMessage(); }
	}

	// Text that is not a number becomes -1, which TvSettings refuses with its own message.
	private static int number(class_342 field) { try { return Integer.parseInt(field.method_1882().trim()); } catch (NumberFormatException e) { return -1; } }

	private static int next(int[] values, int current) { for (int i = 0; i < values.length; i++) if (values[i] == current) return values[(i + 1) % values.length]; return values[0]; }
}
