// Stand-in for Minecraft's Arrow: a plain arrow, built at a position with its pickup stack.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Arrow extends AbstractArrow {
    public Arrow(EntityType<? extends Arrow> type, Level level) {
        super(type, level);
    }

    public Arrow(Level level, double x, double y, double z, ItemStack pickupStack, ItemStack firedFromWeapon) {
        this(EntityType.ARROW, level);
        // Both stacks are ignored here; Minecraft stores them.
        setPos(x, y, z);
    }
}
