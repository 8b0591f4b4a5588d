// Stand-in for Minecraft's Items: the items the stand-in world uses.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = Blocks.AIR.asItem();
    public static final Item STONE = Blocks.STONE.asItem();
    public static final Item COBBLESTONE = Blocks.COBBLESTONE.asItem();
    public static final Item SAND = Blocks.SAND.asItem();
    public static final Item ARROW = new Item("minecraft:arrow", 64);

    private Items() {}
}
