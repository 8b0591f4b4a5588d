// Stand-in for Minecraft's Blocks: the blocks the stand-in world has.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block("minecraft:air", false, false);
    public static final Block STONE = new Block("minecraft:stone", true, false);
    public static final Block COBBLESTONE = new Block("minecraft:cobblestone", true, false);
    public static final Block SAND = new Block("minecraft:sand", true, false);
    public static final Block TURTLE_EGG = new Block("minecraft:turtle_egg", true, false);
    public static final Block CHEST = new Block("minecraft:chest", true, true);

    private Blocks() {}
}
