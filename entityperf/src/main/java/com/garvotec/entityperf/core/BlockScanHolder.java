/*
 * Declares accessors for a target block and a flag that switches a scan on or off.
 */
package com.garvotec.entityperf.core;

import net.minecraft.world.level.block.Block;

public interface BlockScanHolder {
    Block entityperf$getTargetBlock();
    void entityperf$setScanActive(boolean active);
}
