// Stand-in for the game (Minecraft 1.20.1): VertexConsumer, recording the position and uv of each vertex; there is no renderer.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class class_4588 {
   /** x, y, z, u, v of every finished vertex. */
   public final List<float[]> vertices = new ArrayList<>(); private final float[] next = new float[5];
   public class_4588 method_22918(Matrix4f matrix, float x, float y, float z) { Vector3f p = matrix.transformPosition(x, y, z, new Vector3f()); next[0] = p.x; next[1] = p.y; next[2] = p.z; return this; }
   public class_4588 method_1336(int r, int g, int b, int a) { return this; }
   public class_4588 method_22913(float u, float v) { next[3] = u; next[4] = v; return this; }
   public class_4588 method_22922(int overlay) { return this; }
   public class_4588 method_22916(int light) { return this; }
   public class_4588 method_22914(float x, float y, float z) { return this; }
   public void method_1344() { vertices.add(next.clone()); }
}
