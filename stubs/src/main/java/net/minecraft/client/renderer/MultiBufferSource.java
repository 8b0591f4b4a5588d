// Stand-in for Minecraft's MultiBufferSource: where render calls put their vertices; the stand-in
// renderer draws no pixels and only counts what is drawn.
package net.minecraft.client.renderer;

/**
 * Has no getBuffer, unlike Minecraft's.
 */
public interface MultiBufferSource {
}
