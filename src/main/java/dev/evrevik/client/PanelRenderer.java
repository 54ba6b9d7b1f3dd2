/*
 * Draws each panel block's tile of the current playback texture as one quad set in from the block
 * face. Nothing is drawn while PlaybackManager has no texture for the panel. The tile index picks
 * the texture region, and the facing picks where the quad's corners sit inside the block.
 */
package dev.evrevik.client;

import dev.evrevik.PanelBlock;
import dev.evrevik.PanelEntity;

import net.minecraft.class_1921;
import net.minecraft.class_2350;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_827;

import org.joml.Matrix4f;

public final class PanelRenderer implements class_827<PanelEntity> {
	public PanelRenderer(class_5614.class_5615 context) {}

	@Override
	public void method_3569(PanelEntity panel, float delta, class_4587 matrices, class_4597 buffers, int light, int overlay) {
		class_2960 texture = EvreVikClient.PLAYBACK.texture(panel); if (texture == null) return;
		// Each block draws one tile of the texture. u is flipped because tileX grows toward the
		// viewer's left (the facing turned clockwise), and v so tileY 0 takes the bottom rows. For
		// example, width 4 and tileX 1 give u 0.5 to 0.75, and height 2 and tileY 0 give v 0.5 to 1.
		float u0 = 1f - (panel.tileX + 1) / (float) panel.width, u1 = 1f - panel.tileX / (float) panel.width;
		float v0 = 1f - (panel.tileY + 1) / (float) panel.height, v1 = 1f - panel.tileY / (float) panel.height;
		class_2350 facing = panel.method_11010().method_11654(PanelBlock.FACING);
		// The corners are given in panel-plane units, u along the width and v up the height, and
		// point maps them into block-local coordinates.
		float[] bottomLeft = point(facing, 0, 0), bottomRight = point(facing, 1, 0), topRight = point(facing, 1, 1), topLeft = point(facing, 0, 1);
		class_4588 consumer = buffers.getBuffer(class_1921.method_23578(texture));
		Matrix4f matrix = matrices.method_23760().method_23761();
		// The corners go bottom-left, bottom-right, top-right, top-left. Bottom corners take v1
		// and top corners take v0.
		vertex(consumer, matrix, bottomLeft, u0, v1, facing); vertex(consumer, matrix, bottomRight, u1, v1, facing);
		vertex(consumer, matrix, topRight, u1, v0, facing); vertex(consumer, matrix, topLeft, u0, v0, facing);
	}

	private static float[] point(class_2350 facing, float u, float v) {
		// Each facing puts the quad on a plane 0.9365 into the block from one side, or at 1 −
		// 0.9365 on the opposite side. u runs in whichever direction keeps the image the right way
		// round.
		float z = 0.9365f; return switch (facing) {
			case field_11043 -> new float[]{1 - u, v, z};
			case field_11035 -> new float[]{u, v, 1 - z};
			case field_11034 -> new float[]{1 - z, v, 1 - u};
			default -> new float[]{z, v, u};
		};
	}

	private static void vertex(class_4588 consumer, Matrix4f matrix, float[] point, float u, float v, class_2350 facing) {
		// Each vertex is white, fully opaque, and uses a fixed light value instead of the light
		// argument. Its normal is the facing's horizontal direction.
		consumer.method_22918(matrix, point[0], point[1], point[2]).method_1336(255, 255, 255, 255)
			.method_22913(u, v).method_22922(class_4608.field_21444).method_22916(15728880)
			.method_22914(facing.method_10148(), 0, facing.method_10165()).method_1344();
	}

	@Override public int method_33893() { return 64; }
}
