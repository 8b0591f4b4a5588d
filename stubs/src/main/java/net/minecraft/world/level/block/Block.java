// Stand-in for Minecraft's Block: a block kind, whether it collides and is seen, and whether it
// holds a block entity; each block has one state here.
package net.minecraft.world.level.block;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;

public class Block implements ItemLike {
    private final String id;
    private final boolean solid;
    private final boolean hasBlockEntity;
    private final BlockState defaultState;
    private final Item item;

    public Block(String id, boolean solid, boolean hasBlockEntity) {
        this.id = id;
        this.solid = solid;
        this.hasBlockEntity = hasBlockEntity;
        this.defaultState = new BlockState(this);
        // Here each block owns a 64-stack item; Minecraft registers block items separately.
        this.item = new Item(id, 64);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public boolean isSolid() {
        return solid;
    }

    public boolean hasBlockEntity() {
        return hasBlockEntity;
    }

    @Override
    public Item asItem() {
        return item;
    }

    @Override
    public String toString() {
        return id;
    }
}
